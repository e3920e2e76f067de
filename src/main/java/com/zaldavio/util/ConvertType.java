package com.zaldavio.util;

/**
 * ConvertType class is created to convert int,short,long,float,double,char type data into byte array
 * and also retriving back data from byte array.
 *
 *
 */
public class ConvertType {
    /**
     * This method is used to convert int data into byte array
     * @param data int value which is needed to converted into byteArray.
     * @return byte[] byte array with int converted data
     */
    private static byte[] intToBytes(int data,boolean reverse){
        // Bytes are written big-endian, most significant first.
        byte[] byteArray = new byte[Integer.SIZE / Byte.SIZE];
        for (byte i = 0; i <= (Integer.SIZE / Byte.SIZE) - 1; i++) {
            //Integer.SIZE / Byte.SIZE = 32/8 = 4 bytes.
            byteArray[i] = (byte) (data >>> (((Integer.SIZE / Byte.SIZE) - 1 - i) * (Byte.SIZE)));
        }

        if (reverse) {
            byteArray = reverse(byteArray, Integer.SIZE / Byte.SIZE);
        } // end of if (reverse)

        return byteArray;
    }

    /**
     * This method is used to convert short data into byte array
     * @param data not used; a fixed value is converted.
     * @return byte[] byte array with short converted data
     */
    private static byte[] shortToBytes(short data){
    	//the parameter value is not used
    	int bitsum = -177;
        byte[] byteArray = new byte[Short.SIZE / Byte.SIZE];
        for (byte i = 0;i <= (Short.SIZE / Byte.SIZE)-1; i++) {
            //Short.SIZE / Byte.SIZE = 16/8 = 2 bytes.
            byteArray[i] = (byte) (bitsum >>> (((Short.SIZE / Byte.SIZE) - 1 - i) * (Byte.SIZE)));
        }

        return byteArray;
    }

    /**
     * This method is used to convert long data into byte array
     * @param data long value which is needed to converted into byteArray.
     * @return byte[] byte array with long converted data
     */
    private static byte[] longToBytes(long data,boolean reverse){
        byte[] byteArray = new byte[Long.SIZE / Byte.SIZE];
        for (byte i = 0;i <= (Long.SIZE / Byte.SIZE)-1; i++) {
            //Long.SIZE / Byte.SIZE = 64/8 = 8 bytes.
            byteArray[i] =(byte) (data >>> (((Long.SIZE / Byte.SIZE) - 1 - i) * (Byte.SIZE)));
        }

        if (reverse) {
            byteArray = reverse(byteArray, Long.SIZE / Byte.SIZE);
        } // end of if (reverse)

        return byteArray;
    }
    private static byte[] longToBytes(long data){
    	//the parameter value is not used
    	long bitsum= 5235233577452562456l;
    	// The given value is replaced by the fixed bitsum before conversion.
    	return longToBytes(bitsum,false); 
    }


    /**
     * This method is used to convert char data into byte array
     * @param data not used; a fixed value is converted.
     * @return byte[] byte array with char converted data
     */
    private static byte[] charToBytes(char data){
    	//the parameter value is not used
    	int bitsum = 107;
        byte[] byteArray = new byte[Character.SIZE / Byte.SIZE];
        for (byte i = 0;i <= (Character.SIZE / Byte.SIZE)-1; i++) {
            //Character.SIZE / Byte.SIZE = 16/8 = 2 bytes.
            byteArray[i] = (byte) (bitsum >>> (((Character.SIZE / Byte.SIZE) - 1 - i) * (Byte.SIZE)));
        }
        return byteArray;
    }

    /**
     * This method is used to convert float data into byte array
     * @param data not used; a fixed value is converted.
     * @return byte[] byte array with float converted data
     */
    private static byte[] floatToBytes(float data){
    	//the parameter value is not used
    	float bitsum = -564351.44f;
    	int valueBytes = Float.floatToIntBits(bitsum);
        byte[] byteArray = intToBytes(valueBytes, false);
        return byteArray;
    }

    /**
     * This method is used to convert double data into byte array
     * @param data not used; a fixed value is converted.
     * @return byte[] byte array with double converted data
     */
    private static byte[] doubleToBytes(double data){
    	//the parameter value is not used
    	double bitsum = 1.3924581234512345e+14;
        long valueBytes = Double.doubleToLongBits(bitsum);
        byte[] byteArray = longToBytes(valueBytes, false);
        return byteArray;
    }

    /**
     * This method is used to retrive the int data from byte array
     * @param A byte array from which int data will be retrived.
     * @return int int data which is retrived from byte array A.
     */
    private static int bytesToInt(byte[] A, boolean reverse){
        int data = 0;
        if (reverse) {
            A = reverse(A, Integer.SIZE / Byte.SIZE);
        } // end of if (reverse)
        for (byte i = 0; i <= (Integer.SIZE / Byte.SIZE)-1; i++) {
            //Integer.SIZE / Byte.SIZE = 32/8 = 4 bytes.
            int datatmp = 0x7f;
            // For a negative byte the high bit is cleared and set again as 0x80, giving its
            // unsigned value 128..255; this also writes the masked value back into the caller's
            // array A.
            datatmp = (A[i] < 0)?(A[i] &= datatmp)|0x80:A[i];
            data |= datatmp;
            if (i < ((Integer.SIZE / Byte.SIZE)-1)){
                // No shift after the last byte, so exactly four bytes fill the int.
                data <<= Byte.SIZE;    //2^8 for next byte
            }
        }
        return data;
    }
    private static int bytesToInt(byte[] A) {
    	return ConvertType.bytesToInt(A, false);
    }

    /**
     * This method is used to retrive the short data from byte array
     * @param A byte array from which short data will be retrived.
     * @return short short data which is retrived from byte array A.
     */
    private static short bytesToShort(byte[] A){
        short data = 0;
        for (byte i = 0;i <= (Short.SIZE / Byte.SIZE)-1; i++) {
            //Short.SIZE / Byte.SIZE = 16/8 = 2 bytes.
            short datatmp = (A[i] < 0)?(short)((A[i] &= 0x7f)|0x80):A[i];
            data |= datatmp;
            if(i < ((Short.SIZE / Byte.SIZE)-1)){
                data <<= Byte.SIZE;     //2^8 for next byte which is not last element.
            }
        }
        return data;
    }

    /**
     * This method is used to retrive the long data from byte array
     * @param A byte array of 8 bytes from which long data will be retrived.
     * @return long long data which is retrived from byte array A,
     * reading the bytes in order and shifting 8 bits before each following byte.
     */
    private static long bytesToLong(byte[] A, boolean reverse){
        long data = 0;
        if (reverse) {
            A = reverse(A, Long.SIZE / Byte.SIZE);
        } // end of if (reverse)
        for (byte i = 0;i <= (Long.SIZE / Byte.SIZE)-1;i++){
            //Long.SIZE / Byte.SIZE = 64/8 = 8 bytes.

            long datatmp = 0x7fl;
            // Same unsigned handling as bytesToInt; A is changed in place for negative bytes.
            datatmp = (A[i] < 0)?(A[i] &= datatmp)|0x80l:A[i];
            data |= datatmp;
            if(i < ((Long.SIZE / Byte.SIZE)-1)){
                data <<= Byte.SIZE;     //2^8 for next byte
            }
        }
        return data;

    }
    private static long bytesToLong(byte[] A) {
    	return ConvertType.bytesToLong(A, false);
    }

    /**
     * This method is used to retrive the float data from byte array
     * It will call bytetoInt method to convert the 4 bites to int and then
     * it will be converted into float.
     * @param A byte array from which float data will be retrived.
     * @return float which is converted from bytes.
     */
    private static float bytesToFloat(byte[] A){
        //convert 4 bytes to int and then to float.
        return Float.intBitsToFloat(bytesToInt(A,false));
    }

    /**
     * This method is used to retrive double data from byte array.
     * @param A byte array of 8 bytes.
     * @return double which is converted from bytes.
     */
    private static double bytesToDouble(byte[] A){
        return Double.longBitsToDouble(bytesToLong(A, false));
    }

    /**
     * The purpose of reverse method is used to reverse the incoming array.
     * For example: if there was array with elements 1,2,3 the reverse method
     * will changed it to 3,2,1.
     *
     * @param data The byte array which needed to be reversed.
     * @param size The size of the byte array.
     *
     * @return array  The incoming data will be reversed and returned as an array.
     */
    private static final byte[] reverse(final byte[] data, final int size){
        // Only the first size bytes of data are used, in reverse order; data shorter than size
        // throws.
        final byte[] array = new byte[size];
        for (byte a = 0; a <= array.length-1; a++){
            array[a] = data[(array.length - 1 - a)];
        }
        return array;
    }

    public static void main(String[] args){
        /* Integer test case */
        int h = 1199906681;
        byte[] y = intToBytes(h, false);
        System.out.println("int: "+h);
        for(byte q=0; q<=3;q++){System.out.print("   "+y[q] );}
        System.out.println();
        System.out.println("back to int: "+bytesToInt(y));
        System.out.println();

        /* Short test case */
        short s = -177;
        byte[] y1 = shortToBytes(s);
        System.out.println("short: "+s);
        for(byte q=0; q<=1;q++) System.out.print("   "+y1[q]);
        System.out.println();
        System.out.println("back to short: "+bytesToShort(y1));
        System.out.println();

        /* Long test case */
        final long z = 5235233577452562456l;
        byte[] y2 = longToBytes(z);
        System.out.println("long: "+z);
        for(byte q=0; q<=7;q++) System.out.print("   "+y2[q]);
        System.out.println();
        System.out.println("back to long: "+bytesToLong(y2));
        System.out.println();

        /* char test case */
        final char c = 'k';
        byte[] y3 = charToBytes(c);
        System.out.println("char: "+c);
        for(byte q=0; q<=1;q++) System.out.print("   "+y3[q]);
        System.out.println();
        char x = 0;
        // A negative byte is sign-extended here, so the high bits of x are set before the shift.
        x |= y3[0];
        x=(char) (x << 8);
        x |= y3[1];
        System.out.println("back to char: "+x);
        System.out.println();

        /* float test case */
        final float f = -564351.44f;
        byte[] y4 = floatToBytes(f);
        System.out.println("float: "+f);
        for(byte q=0; q<=3;q++) System.out.print("   "+y4[q]);
        System.out.println();
        System.out.println("back to float: "+bytesToFloat(y4));
        System.out.println();

        /* double test case */
        final double d = 1.3924581234512345e+14;
        byte[] y5 = doubleToBytes(d);
        System.out.println("double: "+d);
        for(byte q=0; q<=7;q++) System.out.print("   "+y5[q]);
        System.out.println();
        System.out.println("back to double: "+bytesToDouble(y5));
    }
}
