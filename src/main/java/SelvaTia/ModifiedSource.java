/*
 * Writes lines to a text file named by sFilename. start creates or truncates the file, and append
 * reopens it in append mode for each line. append writes nothing unless start has succeeded first.
 */
package SelvaTia;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ModifiedSource {

	public static boolean bEnabled = false;

	private static String sFilename = "_CODE.S";

	public static void setOutputFile(String sFilename) {
		ModifiedSource.sFilename = sFilename;
	}

	public static void start() {
		if(sFilename == null) return;

		try {
			modifiedSource = new BufferedWriter(new FileWriter(sFilename));
			// The writer is closed at once; the non-null reference left behind is what lets append
			// run.
			modifiedSource.close();
		} catch(Exception e) {
			System.err.println("Error creating modified code file: " + e);
			modifiedSource = null;
		}
	}

	public static void append(String sCode) {
		if(sFilename == null) return;

		if(modifiedSource != null) {

			try {
				modifiedSource = new BufferedWriter(new FileWriter(sFilename, true));
				modifiedSource.write(sCode + "\n");
				modifiedSource.close();
			} catch(Exception ex) {
				System.err.println("Error writing to modified code file: " + ex);
			}

		}
	}

	private static BufferedWriter modifiedSource;

}
