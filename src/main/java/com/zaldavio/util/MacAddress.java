/*
 * Shows the local machine's hardware (MAC) address in a small window. main builds a Swing frame
 * whose read-only text field holds the result of getAddress, with space padding around it and
 * blank labels above and below. getAddress finds the network interface bound to the local host
 * address, reads its hardware address bytes and formats them as uppercase hexadecimal pairs joined
 * by hyphens. When the interface or address can't be found, or the lookup throws, it prints a
 * message or stack trace and returns an empty string.
 */
package com.zaldavio.util;

import java.awt.BorderLayout;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MacAddress {

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle("MAC address");
        JPanel panel = new JPanel(new BorderLayout());
        String padding ="        ";
        panel.add(new JLabel(padding),BorderLayout.NORTH);
        JTextField textField =new JTextField(padding+MacAddress.getAddress()+padding);
        textField.setEditable(false);
        panel.add(textField,BorderLayout.CENTER);
        panel.add(new JLabel(padding),BorderLayout.SOUTH);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setVisible(true);

    }
    public static String getAddress(){
        StringBuffer sb = new StringBuffer();
        try {
            // Get network interface for the local host.
            InetAddress address = InetAddress.getLocalHost();
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            if (ni != null) {
            // Get and display the hardware address.
                byte[] mac = ni.getHardwareAddress();
                if (mac != null) {
                    // The bytes are read as an unsigned number, so a leading byte of 0x80 or above
                    // gives no minus sign.
                    BigInteger bi1 = new BigInteger(1, mac);
                    StringBuffer sb1 = new StringBuffer();
                    String ss1 = bi1.toString(16).toUpperCase();
                    // BigInteger.toString(16) drops leading zero digits, so zeros are prepended up
                    // to two digits per byte; for example six bytes starting with 0x0A print as 11
                    // digits and need one zero.
                    int repl = 2 * mac.length - ss1.length();
                    if (repl > 0) { for(int k=0;k<repl;k++) sb1.append('0'); }
                    String ss2 = sb1+ss1;
                    sb = new StringBuffer();
                    for(int k=0;k<ss2.length();k++){
                        sb.append(ss2.charAt(k));
                        // A hyphen follows each odd index except the last one, so "0A1B2C" becomes
                        // "0A-1B-2C".
                        if( (k % 2) == 1 && k< ss2.length()-1) sb.append('-');
                    }
                }
                else {
                    System.out.println("Address doesn't exist or is not " +
                    "accessible.");
                }
            }
            else {
               System.out.println("Network Interface for the specified " +
                 "address is not found.");
            }
        }
        catch  (UnknownHostException ex) {
            ex.printStackTrace();
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Stays empty unless every lookup above succeeded.
        return sb.toString();
    }
}
