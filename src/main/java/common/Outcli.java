/*
 * Writes each command to the standard input of the process held in Processrun.p; that process must
 * exist before construction.
 */
package common;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Outcli {

	BufferedWriter out = null;

	public Outcli() {
		out = new BufferedWriter(new OutputStreamWriter(Processrun.p
				.getOutputStream()));
	}

	public void doCommand(String command) {
		try {
			// The CRLF ends the command line, and flushing sends it at once instead of leaving it
			// in the buffer.
			out.write(command + "\r\n");
			out.flush();
		} catch (IOException e) {
			System.out.println("");
		}

	}

}
