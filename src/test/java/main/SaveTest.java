/*
 * Runs the full save through raidcmd21.jar in the start folder and checks the files it imports,
 * the message shown, a failed connection and the exit path during a save. Each test starts from
 * one listed DB Cluster record with a one-node cluster, after deleting the files an earlier run
 * left in storage. save answers the confirm dialog, presses save and pumps events until result is
 * finish.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.CommonUtilSet;
import common.DbInfo;

import interfaces.Close;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Save through raidcmd21.jar, the stand-in in the start folder, which keeps imported files in
 * storage/.
 */
public class SaveTest extends UiTest {

	static final String RECORD = "Enable;1;system;manager;localhost;ORCL;1521";

	File storage = new File("storage");

	@Before
	public void listOneCluster() throws Exception {
		// Deleting these first stops files from an earlier run from satisfying the checks, and
		// lets the unknown-host test show that nothing was imported.
		for (String name : new String[] { "DbParam.txt", "DbList.xml" }) {
			Files.deleteIfExists(new File(storage, name).toPath());
		}
		DBFlushTableTest.pick("DB Cluster");
		CommonUtilSet.tablelist.add(RECORD);
		List<DbInfo> nodes = new ArrayList<DbInfo>();
		DbInfo node = new DbInfo();
		node.setIp("127.0.0.2");
		node.setPort("1521");
		node.setServername("ORCL2");
		node.setUsername("system");
		node.setPassword("manager");
		node.setStatus("Enable");
		nodes.add(node);
		CommonUtilSet.DBlist.put("localhost:ORCL", nodes);
	}

	@Test
	public void saveImportsBothFiles() throws Exception {
		save();
		assertEquals(Arrays.asList(text("saveok")), messages);
		// DbParam.txt is tablelist written one line per record, so the single record comes back
		// unchanged.
		assertEquals(Arrays.asList(RECORD), Files.readAllLines(new File(storage, "DbParam.txt").toPath()));
		String xml = new String(Files.readAllBytes(new File(storage, "DbList.xml").toPath()));
		// DbList.xml carries the mode, the cluster key and the node's attributes as writeDbList
		// wrote them.
		assertTrue(xml, xml.contains("<DbList mode=\"DB Cluster\">") && xml.contains("<Cluster name=\"localhost:ORCL\">")
				&& xml.contains("ip=\"127.0.0.2\"") && xml.contains("servername=\"ORCL2\""));
	}

	@Test
	public void saveStartsRaidcmdWithAJavaUnderASpacedPath() throws Exception {
		String home = System.getProperty("java.home");
		File spaced = new File("java home");
		Files.deleteIfExists(spaced.toPath());
		// A link whose name holds a space points at the current java.home, and the property points
		// there only for this save.
		Files.createSymbolicLink(spaced.toPath(), new File(home).toPath());
		System.setProperty("java.home", spaced.getAbsolutePath());
		try {
			save();
		} finally {
			System.setProperty("java.home", home);
		}
		assertEquals(Arrays.asList(text("saveok")), messages);
	}

	@Test
	public void saveToAnUnknownHostFailsToConnect() {
		DBFlushTable.host = "no-such-host.invalid";
		save();
		// With no reply in time, isok turns false and the timer shows connectfail in place of
		// DownloadFile's message.
		assertEquals(Arrays.asList(text("connectfail")), messages);
		assertFalse(new File(storage, "DbParam.txt").exists());
	}

	@Test
	public void exitDuringASaveWaitsForIt() {
		later(() -> press(IsDbflush.shell, "ok"));
		press(DBFlushTable.shell, "save");
		// During a save, exit only opens the Close frame. The main window stays until the timer
		// sees the save end and disposes it.
		press(DBFlushTable.shell, "exit");
		assertFalse(DBFlushTable.shell.isDisposed());
		assertTrue(closeShown());
		waitFor(() -> DBFlushTable.shell.isDisposed());
		assertEquals(Arrays.asList(text("saveok")), messages);
		// The Close frame's closing is polled for up to three seconds rather than checked once.
		long end = System.currentTimeMillis() + 3000;
		while (closeShown() && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertFalse(closeShown());
	}

	static void save() {
		later(() -> press(IsDbflush.shell, "ok"));
		press(DBFlushTable.shell, "save");
		// waitFor stops after 30 seconds without failing, so a hung save shows up as a failed
		// assertion afterwards.
		waitFor(() -> DBFlushTable.result.equals("finish"));
	}

	static boolean closeShown() {
		// Close is found among the AWT frames, and one that is no longer displayable counts as
		// closed.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof Close && frame.isDisplayable()) {
				return true;
			}
		}
		return false;
	}
}
