/*
 * Drives the add, edit and node dialogs through DBFlushTable's buttons and checks what ends up in
 * tablelist, the cluster tables and the main table. Each helper schedules its dialog steps with
 * later before pressing the button, because the press blocks in the dialog's own event loop until
 * that scheduled code closes it. messages, filled by UiTest's timer, records every box in order. A
 * record is semicolon-separated as status;type;user;password;server;database;port.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.CommonUtilSet;
import common.DbInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * Add, Edit and Nodes against the Oracle stand-in's shipped settings (localhost:1521, ORCL,
 * system/manager, instances localhost and 127.0.0.2).
 */
public class ConnectTestTest extends UiTest {

	@Test
	public void addListsTheTestedRecord() {
		// The server is left as the dialog shows it, and the check below expects localhost in the
		// fifth field.
		add(null, "1521", "ORCL", "system", "manager");
		assertEquals(Arrays.asList(text("consucmessage")), messages);
		// reloadTable shows field 5 as the database, field 4 as the server and field 0 as the
		// status, and turns type code 1 into its name.
		assertEquals(Arrays.asList("Enable;1;system;manager;localhost;ORCL;1521"), CommonUtilSet.tablelist);
		assertArrayEquals(new String[] { "1", "Oracle", "ORCL", "localhost", "Enable" }, row(0));
	}

	@Test
	public void addRefusesAnEmptyFieldABadPortAndAListedRecord() {
		add(null, "1521", "ORCL", "", "manager");
		add(null, "15x1", "ORCL", "system", "manager");
		add(null, "1521", "ORCL", "system", "manager");
		add(null, "1521", "ORCL", "system", "manager");
		// The first valid add lists the record. The identical fourth add still reports a
		// successful test but then gives sqlmessage081, so one record remains.
		assertEquals(Arrays.asList(text("warnningdbuser"), text("warnningdbnumber"), text("consucmessage"),
				text("consucmessage"), text("sqlmessage081")), messages);
		assertEquals(1, CommonUtilSet.tablelist.size());
	}

	@Test
	public void failedTestsNameTheirCause() {
		// A wrong password, an unknown database name and a port with no listener each fail with
		// their own message, and none of them lists anything.
		add(null, "1521", "ORCL", "system", "wrong");
		add(null, "1521", "NODB", "system", "manager");
		add(null, "1522", "ORCL", "system", "manager");
		assertEquals(Arrays.asList(text("sqlmessage1"), text("oraclmessage1"), text("oraclmessage2")), messages);
		assertTrue(CommonUtilSet.tablelist.isEmpty());
	}

	@Test
	public void dbClusterFindsItsInstancesOnce() {
		// In DB Cluster mode the instances are also looked up and stored under the key
		// server:database.
		DBFlushTableTest.pick("DB Cluster");
		add("localhost", "1521", "ORCL", "system", "manager");
		List<DbInfo> nodes = (List<DbInfo>) CommonUtilSet.DBlist.get("localhost:ORCL");
		assertEquals("127.0.0.1", nodes.get(0).getIp());
		assertEquals("ORCL1", nodes.get(0).getServername());
		assertEquals("127.0.0.2", nodes.get(1).getIp());
		assertEquals("ORCL2", nodes.get(1).getServername());

		// the same cluster under another address
		add("127.0.0.1", "1521", "ORCL", "system", "manager");
		assertEquals(Arrays.asList(text("consucmessage"), text("dbclusteralert")), messages);
		assertEquals(1, CommonUtilSet.tablelist.size());
		assertEquals(1, CommonUtilSet.DBlist.size());
	}

	@Test
	public void hostClusterNodesAreAddedAndDeleted() {
		DBFlushTableTest.pick("Host Cluster");
		add("localhost", "1521", "ORCL", "system", "manager");
		// Host Cluster mode adds the typed server to hostmodellist.
		assertTrue(CommonUtilSet.hostmodellist.contains("localhost"));
		DBFlushTable.table.setSelection(0);
		// setSelection sends no event, so the listener that enables nodesbtn is fired by hand.
		DBFlushTable.table.notifyListeners(SWT.Selection, new Event());
		assertTrue(DBFlushTable.nodesbtn.getEnabled());

		later(() -> {
			OracleTableList.nodeInputText.setText("127.0.0.5");
			press(OracleTableList.addButton);
			selectFirstNode();
			for (String ip : new String[] { "127.0.0.6", "300.1.1.1", "127.0.0.6" }) {
				OracleTableList.nodeInputText.setText(ip);
				press(OracleTableList.addButton);
			}
			// adding 127.0.0.6 cleared the selection of 127.0.0.5
			press(OracleTableList.delButton);
			selectFirstNode();
			press(OracleTableList.delButton);
			press(OracleTableList.exitButton);
		});
		// The node dialog blocks here until the scheduled steps press exit.
		press(DBFlushTable.nodesbtn);
		assertEquals(Arrays.asList(text("consucmessage"), text("ipaddress") + " " + text("error"), text("existsalert"),
				text("selectwarncontent")), messages);
		assertEquals(Arrays.asList("127.0.0.6"), ips());
		assertEquals(Arrays.asList("localhost", "127.0.0.6"), CommonUtilSet.hostmodellist);

		// testing the entry again keeps its nodes
		add("localhost", "1521", "ORCL", "system", "manager");
		assertEquals(Arrays.asList("127.0.0.6"), ips());
	}

	@Test
	public void editReplacesTheRecordInPlace() {
		add(null, "1521", "ORCL", "system", "manager");
		// This second record is added directly, without a dialog, to show that the edit touches
		// only index 0.
		CommonUtilSet.tablelist.add("Enable;1;sys;pw;otherhost;HR;1521");
		DBFlushTable.reloadTable();
		DBFlushTable.table.setSelection(0);
		final List<Object> seen = new ArrayList<Object>();
		// The dialog opens with the selected record loaded and the type combo disabled. Unticking
		// enable and firing its event turns the saved status to Disable.
		later(() -> {
			seen.add(ConnectTest.dbnametxt.getText());
			seen.add(ConnectTest.combo.getEnabled());
			ConnectTest.passwordtxt.setText("manager");
			ConnectTest.enable.setSelection(false);
			ConnectTest.enable.notifyListeners(SWT.Selection, new Event());
			press(ConnectTest.savebtn);
		});
		press(DBFlushTable.editbtn);
		assertEquals(Arrays.asList("ORCL", false), seen);
		// The edited record keeps index 0 and the other record is unchanged.
		assertEquals(Arrays.asList("Disable;1;system;manager;localhost;ORCL;1521", "Enable;1;sys;pw;otherhost;HR;1521"),
				CommonUtilSet.tablelist);
		assertEquals("Disable", row(0)[4]);
	}

	@Test
	public void editReplacesOnlyItsOwnCluster() {
		// Runs once per cluster mode. Each run uses two cluster keys that start with the same
		// characters, 127.0.0.1.
		for (String mode : new String[] { "Host Cluster", "DB Cluster" }) {
			CommonUtilSet.tablelist.clear();
			DBFlushTableTest.pick(mode);
			Hashtable clusters = CommonUtilSet.isdbModel ? CommonUtilSet.DBlist : CommonUtilSet.hostlist;
			// 127.0.0.10:HR comes first in the Hashtable
			clusters.put("127.0.0.1:ORCL", new ArrayList<DbInfo>());
			clusters.put("127.0.0.10:HR", new ArrayList<DbInfo>());
			CommonUtilSet.tablelist.add("Enable;1;system;manager;127.0.0.1;ORCL;1521");
			DBFlushTable.reloadTable();
			DBFlushTable.table.setSelection(0);
			later(() -> {
				ConnectTest.passwordtxt.setText("manager");
				press(ConnectTest.savebtn);
			});
			press(DBFlushTable.editbtn);
			assertEquals(mode, new HashSet<Object>(Arrays.asList("127.0.0.1:ORCL", "127.0.0.10:HR")), clusters.keySet());
		}
		// the host had no nodes before the edit, and has none after it
		assertEquals(0, ((List<?>) CommonUtilSet.hostlist.get("127.0.0.1:ORCL")).size());
	}

	/**
	 * For both other types the dialog disables save. The name field stays visible for the first
	 * type and is hidden for the second, which gives false, true, false, false.
	 */
	@Test
	public void sqlServerAndExchangeCannotBeSaved() {
		final List<Boolean> seen = new ArrayList<Boolean>();
		later(() -> {
			for (String type : new String[] { "SQL Server", "MS Exchange" }) {
				ConnectTest.combo.setText(type);
				ConnectTest.combo.notifyListeners(SWT.Selection, new Event());
				seen.add(ConnectTest.savebtn.getEnabled());
				seen.add(ConnectTest.dbnametxt.getVisible());
			}
			press(ConnectTest.savebtn.getShell(), "cancel");
		});
		press(DBFlushTable.shell, "add");
		assertEquals(Arrays.asList(false, true, false, false), seen);
	}

	/** Add, fill the dialog and OK; Cancel when the dialog stays open. */
	static void add(String server, String port, String name, String user, String password) {
		// Scheduled before the press, since the add dialog's open() runs its own loop until the
		// dialog is closed.
		later(() -> {
			if (server != null) {
				ConnectTest.dbservernametxt.setText(server);
			}
			ConnectTest.dbporttxt.setText(port);
			ConnectTest.dbnametxt.setText(name);
			ConnectTest.dbusername.setText(user);
			ConnectTest.passwordtxt.setText(password);
			press(ConnectTest.savebtn);
			// savebtn is disposed only if the dialog closed after the save. A refused entry leaves
			// the dialog open, so cancel closes it and the press below can return.
			if (!ConnectTest.savebtn.isDisposed()) {
				press(ConnectTest.savebtn.getShell(), "cancel");
			}
		});
		press(DBFlushTable.shell, "add");
	}

	static void selectFirstNode() {
		OracleTableList.nodeTable.setSelection(0);
		OracleTableList.nodeTable.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Collects every column text of one main-table row, in the order no, type, database, server,
	 * status.
	 */
	static String[] row(int index) {
		TableItem item = DBFlushTable.table.getItem(index);
		String[] texts = new String[DBFlushTable.table.getColumnCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = item.getText(i);
		}
		return texts;
	}

	/**
	 * Lists the node ips of the localhost:ORCL host cluster in list order. It throws
	 * NullPointerException when that key is absent.
	 */
	static List<String> ips() {
		List<String> ips = new ArrayList<String>();
		for (DbInfo info : (List<DbInfo>) CommonUtilSet.hostlist.get("localhost:ORCL")) {
			ips.add(info.getIp());
		}
		return ips;
	}
}
