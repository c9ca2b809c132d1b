/*
 * Checks the main window itself: its initial widgets, deleting rows, and switching cluster mode.
 * The lists are seeded directly and reloadTable is called to show them. pick fires the combo's
 * selection listener by hand, because setText alone sends no event.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import common.CommonUtilSet;
import common.DbInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class DBFlushTableTest extends UiTest {

	@Test
	public void startShowsTheWindow() {
		// The combo order is Standalone, Host Cluster, DB Cluster, and column 2 holds the database
		// name.
		assertArrayEquals(new String[] { "Standalone", "Host Cluster", "DB Cluster" }, DBFlushTable.clusterModel.getItems());
		assertEquals(5, DBFlushTable.table.getColumnCount());
		assertEquals(text("database"), DBFlushTable.table.getColumn(2).getText());
		for (String key : new String[] { "add", "edit", "delete", "nodes", "save", "exit" }) {
			assertNotNull(key, button(DBFlushTable.shell, text(key)));
		}
		// With an empty tablelist, reloadTable disables edit and delete.
		assertFalse(DBFlushTable.editbtn.getEnabled());
		assertFalse(DBFlushTable.delbtn.getEnabled());
	}

	@Test
	public void deleteDropsTheRecordAndItsCluster() {
		pick("DB Cluster");
		CommonUtilSet.tablelist.addAll(Arrays.asList("Enable;1;system;manager;db1;ORCL;1521", "Disable;1;system;manager;db2;HR;1521"));
		List<DbInfo> nodes = new ArrayList<DbInfo>();
		DbInfo node = new DbInfo();
		node.setIp("127.0.0.7");
		nodes.add(node);
		CommonUtilSet.DBlist.put("db1:ORCL", nodes);
		CommonUtilSet.dbmodellist.add("127.0.0.7");
		DBFlushTable.reloadTable();

		// No row is selected yet, so delete only warns and changes nothing.
		press(DBFlushTable.delbtn);
		assertEquals(Arrays.asList(text("selectwarncontent")), messages);
		DBFlushTable.table.setSelection(0);
		press(DBFlushTable.delbtn);
		// Deleting row 0 drops its record, the db1:ORCL cluster and its node ip, and the remaining
		// row is renumbered 1.
		assertEquals(Arrays.asList("Disable;1;system;manager;db2;HR;1521"), CommonUtilSet.tablelist);
		assertFalse(CommonUtilSet.DBlist.containsKey("db1:ORCL"));
		assertTrue(CommonUtilSet.dbmodellist.isEmpty());
		assertEquals("1", DBFlushTable.table.getItem(0).getText(0));
		assertEquals("HR", DBFlushTable.table.getItem(0).getText(2));

		DBFlushTable.table.setSelection(0);
		// Deleting the last row empties the table and disables edit and delete again.
		press(DBFlushTable.delbtn);
		assertEquals(0, DBFlushTable.table.getItemCount());
		assertFalse(DBFlushTable.editbtn.getEnabled());
		assertFalse(DBFlushTable.delbtn.getEnabled());
	}

	@Test
	public void changingModeAsksWhileRowsAreListed() {
		CommonUtilSet.tablelist.add("Enable;1;system;manager;localhost;ORCL;1521");
		DBFlushTable.reloadTable();

		// Cancel in ClusterMessage restores the old mode text and keeps the flags and the listed
		// row.
		later(() -> press(ClusterMessage.shell, "cancel"));
		pick("DB Cluster");
		assertEquals("Standalone", DBFlushTable.clusterModel.getText());
		assertFalse(CommonUtilSet.isdbModel);
		assertEquals(1, DBFlushTable.table.getItemCount());

		// OK clears every list and takes Host Cluster.
		later(() -> press(ClusterMessage.shell, "ok"));
		pick("Host Cluster");
		assertTrue(CommonUtilSet.isHostModel && CommonUtilSet.isclustermode);
		assertTrue(CommonUtilSet.tablelist.isEmpty());
		assertEquals(0, DBFlushTable.table.getItemCount());

		// With nothing listed, the switch asks nothing, so no answer is scheduled.
		pick("DB Cluster");
		assertTrue(CommonUtilSet.isdbModel && !CommonUtilSet.isHostModel);
	}

	/** Picks a cluster mode in the combo as a user would. */
	static void pick(String mode) {
		DBFlushTable.clusterModel.setText(mode);
		DBFlushTable.clusterModel.notifyListeners(SWT.Selection, new Event());
	}
}
