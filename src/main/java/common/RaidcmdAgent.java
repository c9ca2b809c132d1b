package common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * raidcmd代理: starts raidcmd21.jar through Processrun, writes commands through Outcli, and keeps
 * the reply lines that hold a return code (0x....) until getResult takes them.
 */
public class RaidcmdAgent implements Runnable {

	private Outcli outcli;

	private List<String> result = new ArrayList<String>();

	public RaidcmdAgent() {
		new Processrun();
		outcli = new Outcli();
		new Thread(this).start();
	}

	public void sendcommand(String command) {
		outcli.doCommand(command);
	}

	/**
	 * Hands back the reply lines kept since the last call and forgets them.
	 */
	public synchronized List<String> getResult() {
		List<String> lines = result;
		result = new ArrayList<String>();
		return lines;
	}

	private synchronized void keep(String line) {
		result.add(line);
	}

	@Override
	public void run() {
		// 读取raidcmd输出, 直到进程结束
		BufferedReader in = new BufferedReader(new InputStreamReader(Processrun.p.getInputStream()));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.matches(".*0x[0-9a-fA-F]{4}.*")) {
					keep(line);
				}
			}
		} catch (IOException e) {
			System.out.println("");
		}
	}
}
