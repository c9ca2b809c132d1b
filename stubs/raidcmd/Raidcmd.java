package raidcmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for raidcmd21.jar, the storage's command-line program. It reads commands on stdin and
 * answers each with "Return: 0x0000" (done) or "Return: 0x000N" (failed). Imported files go into
 * the folder "storage" beside the jar.
 */
public class Raidcmd {

	public static void main(String[] args) throws Exception {
		File jar = new File(Raidcmd.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File storage = new File(jar.getParentFile(), "storage");
		boolean connected = false;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			int code = 2;
			if (words[0].equals("connect") && words.length > 1) {
				try {
					InetAddress.getByName(words[1]);
					connected = true;
					code = 0;
				} catch (Exception e) {
					code = 1;
				}
			} else if (words[0].equals("import") && words.length > 3 && words[1].equals("file")) {
				File local = new File(words[2]);
				code = 3;
				if (connected && local.isFile()) {
					storage.mkdirs();
					Files.copy(local.toPath(), new File(storage, words[3]).toPath(), StandardCopyOption.REPLACE_EXISTING);
					code = 0;
				}
			} else if (words[0].equals("disconnect")) {
				connected = false;
				code = 0;
			}
			System.out.println("Return: 0x000" + code);
		}
	}
}
