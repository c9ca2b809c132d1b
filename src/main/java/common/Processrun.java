/*
 * Starts a child JVM that runs raidcmd21.jar and stores it in the static p, which Outcli and
 * DownloadFile read.
 */
package common;

import java.io.IOException;

public class Processrun {

	public static Process p;

	public Processrun() {
		try {
			String property = System.getProperty("java.home");
			// Uses the java binary under the running JVM's own java.home; the jar path is relative
			// to the working directory.
			setP(Runtime.getRuntime().exec(new String[] {
					property + "/bin/java", "-jar", "raidcmd21.jar" }));
		} catch (IOException e) {
			System.out.println("");
		}
	}

	public static void setP(Process p) {
		Processrun.p = p;
	}

	public static Process getP() {
		return p;
	}

}
