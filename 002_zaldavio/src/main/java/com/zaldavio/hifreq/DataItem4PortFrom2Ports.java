package com.zaldavio.hifreq;

import java.util.StringTokenizer;

public class DataItem4PortFrom2Ports extends DataItem {

	public DataItem4PortFrom2Ports() {
		super();
		portCount = 4;
	}
	
	/**
	 * Takes 6 file names and an optional port pairing such as
	 * "1:2_1:3_1:4_2:3_2:4_3:4". Every port 1, 2, 3 and 4 must appear
	 * exactly three times in the pairing. Writes combined.s4p.
	 */
	public static void main (String [] args) {
		String target = "combined.s4p";
		StringTokenizer st1, st2;
		int p1s4p, p2s4p;
		int per1 = 0;
		int per2 = 0;
		int per3 = 0;
		int per4 = 0;
		int tmpIdx;
		
		// The first six arguments are file names; a seventh, optional one overrides the default
		// pairing.
		if ((args.length != 6) && (args.length != 7)) {
			System.out.println("Expecting 6 or 7 arguments" );
			System.exit(1);
		}
		
		String [] fileNames=new String[6];
		for (int aDx=0; aDx<6; aDx++) {
			fileNames[aDx] = new String(args[aDx]);
		}
		
		int [] pair1 = new int [6];
		int [] pair2 = new int [6];
		
		// Default pairing
		pair1[0] = 1;
		pair2[0] = 2;
		
		pair1[1] = 1;
		pair2[1] = 3;
		
		pair1[2] = 1;
		pair2[2] = 4;
		
		pair1[3] = 2;
		pair2[3] = 3;
		
		pair1[4] = 2;
		pair2[4] = 4;
		
		pair1[5] = 3;
		pair2[5] = 4;
		
		if (args.length == 7) {
			tmpIdx = 0;
			// More than six tokens overflow pair1 and pair2, and the catch below reports that.
			// Fewer tokens leave the default pairs in the slots after them.
			st1 = new StringTokenizer(args[6], "_");
			String st1_c;
			try {
				while (st1.hasMoreTokens()){
					st1_c = st1.nextToken();
					
					// Each token has the form p1:p2
					st2 = new StringTokenizer(st1_c, ":");
					// A token without ':' makes nextToken throw, which is handled by the catch
					// below.
					p1s4p = Integer.parseInt(st2.nextToken());
					p2s4p = Integer.parseInt(st2.nextToken());
					if (p1s4p == 1) {
						per1++;
					}
					if (p2s4p == 1) {
						per1++;
					}
					if (p1s4p == 2) {
						per2++;
					}
					if (p2s4p == 2) {
						per2++;
					}
					if (p1s4p == 3) {
						per3++;
					}
					if (p2s4p == 3) {
						per3++;
					}
					if (p1s4p == 4) {
						per4++;
					}
					if (p2s4p == 4) {
						per4++;
					}
					
					pair1[tmpIdx] = p1s4p;
					pair2[tmpIdx] = p2s4p;
					tmpIdx++;
				}
				
				// Each port must appear in exactly three pairs. This counts only how often each
				// port appears, so repeated pairs can still pass.
				if ((per1 != 3) ||
						(per2 != 3) ||
						(per3 != 3) ||
						(per4 != 3)) {
					System.out.println("The port numbers are inconsistent!");
					System.exit(1);
				}
				
			} catch (Exception e) {
				System.out.println("Error in parsing mapping sequences: " + e.toString());
				System.exit(1);
			}
		}
		
		
		DataItem4PortFrom2Ports s4p = new DataItem4PortFrom2Ports();
		String [] files = fileNames;
		if (fileNames.length != 6) {
			System.out.println("Wrong number of files");
		}
		
		// The output name is always combined.s4p, written in MA form.
		s4p.write ("S4P", target, "MA");
	}

}
