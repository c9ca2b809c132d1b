package main;

import common.CommonUtilSet;
import common.DbInfo;
import common.DownloadFile;
import common.I18N;
import common.RaidcmdAgent;

import interfaces.Close;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 主窗口: the list of databases to flush on one host, started with the host's name or address.
 * Add, Edit and Nodes open their dialogs; Save hands the list to the host through raidcmd.
 */
public class DBFlushTable {
	/**
	 * 主机名或IP, the first argument
	 */
	public static String host = "";
	/**
	 * the further arguments, each after a space, appended to raidcmd's connect command
	 */
	public static String hostend = "";
	/**
	 * DownloadFile的状态, "finish" once the save has ended
	 */
	public static String result = "";
	/**
	 * false when raidcmd gave no reply in time
	 */
	public static boolean isok = true;
	/**
	 * true when DownloadFile has a message for the user
	 */
	public static boolean boxplusopen = false;
	/**
	 * true while the add or edit dialog is open
	 */
	public static boolean isOpen = false;
	public static Shell shell;
	public static Display display;
	public static Table table;
	public static Button editbtn;
	public static Button delbtn;
	public static Button nodesbtn;
	public static Combo clusterModel;
	/**
	 * 保存进行中
	 */
	private static boolean saving = false;
	/**
	 * 退出提示窗口, open when Exit came during a save
	 */
	private static Close close = null;

	public static void main(String[] args) {
		host = args[0];
		for (int i = 1; i < args.length; i++) {
			hostend = hostend + " " + args[i];
		}
		createContents();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The Close window is a Swing frame, whose threads would keep the program alive.
		System.exit(0);
	}

	/**
	 * Builds the main window.
	 */
	public static void createContents() {
		display = Display.getDefault();
		shell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN);
		shell.setSize(560, 420);
		shell.setText(I18N.getMessageByKeyword("dbflushtitle") + " - " + host);
		// The title-bar close goes the way of Exit.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				e.doit = false;
				exit();
			}
		});

		Label label = new Label(shell, SWT.NONE);
		label.setText(I18N.getMessageByKeyword("clustermode"));
		label.setBounds(10, 13, 120, 20);

		clusterModel = new Combo(shell, SWT.READ_ONLY);
		clusterModel.setBounds(135, 10, 160, 25);
		clusterModel.add("Standalone");
		clusterModel.add("Host Cluster");
		clusterModel.add("DB Cluster");
		clusterModel.setText(modelName());
		// 切换集群模式: a list made in one mode is emptied before another mode is taken.
		clusterModel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (clusterModel.getText().equals(modelName())) {
					return;
				}
				if (CommonUtilSet.tablelist.size() != 0) {
					CommonUtilSet.clusterChange = false;
					new ClusterMessage(shell).open();
					if (!CommonUtilSet.clusterChange) {
						clusterModel.setText(modelName());
						return;
					}
					CommonUtilSet.tablelist.clear();
					CommonUtilSet.DBlist.clear();
					CommonUtilSet.hostlist.clear();
					CommonUtilSet.dbmodellist.clear();
					CommonUtilSet.hostmodellist.clear();
				}
				CommonUtilSet.isHostModel = clusterModel.getText().equals("Host Cluster");
				CommonUtilSet.isdbModel = clusterModel.getText().equals("DB Cluster");
				CommonUtilSet.isclustermode = CommonUtilSet.isHostModel || CommonUtilSet.isdbModel;
				reloadTable();
			}
		});

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setBounds(10, 45, 535, 285);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Columns in ConnectTest's order: row number, type, database, server, status.
		String[] columns = { "no", "type", "database", "server", "status" };
		int[] widths = { 50, 110, 140, 140, 90 };
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(I18N.getMessageByKeyword(columns[i]));
			column.setWidth(widths[i]);
		}
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nodesbtn.setEnabled(CommonUtilSet.isHostModel && table.getSelectionIndex() >= 0);
			}
		});

		Button addbtn = button("add", 10);
		addbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CommonUtilSet.state = 0;
				isOpen = true;
				new ConnectTest(shell).open();
			}
		});

		editbtn = button("edit", 100);
		editbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = selected();
				if (index < 0) {
					return;
				}
				CommonUtilSet.editindex = index + 1;
				CommonUtilSet.state = 1;
				isOpen = true;
				new ConnectTest(shell).open();
			}
		});

		delbtn = button("delete", 190);
		delbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = selected();
				if (index < 0) {
					return;
				}
				// 删除记录及其集群, so the same database can be added again
				String[] record = CommonUtilSet.tablelist.remove(index).split(";");
				String key = record[4] + ":" + record[5];
				removeCluster(CommonUtilSet.DBlist, CommonUtilSet.dbmodellist, key);
				removeCluster(CommonUtilSet.hostlist, CommonUtilSet.hostmodellist, key);
				reloadTable();
			}
		});

		nodesbtn = button("nodes", 280);
		nodesbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (selected() >= 0) {
					new OracleTableList(shell).open();
				}
			}
		});

		Button savebtn = button("save", 370);
		savebtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		Button exitbtn = button("exit", 460);
		exitbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exit();
			}
		});
		reloadTable();
	}

	private static Button button(String keyword, int x) {
		Button button = new Button(shell, SWT.NONE);
		button.setText(I18N.getMessageByKeyword(keyword));
		button.setBounds(x, 345, 85, 28);
		return button;
	}

	/**
	 * 当前集群模式的名称, from the flags in force
	 */
	private static String modelName() {
		if (CommonUtilSet.isHostModel) {
			return "Host Cluster";
		}
		return CommonUtilSet.isdbModel ? "DB Cluster" : "Standalone";
	}

	/**
	 * The index of the selected row in tablelist, testlist then holding just its record; or -1
	 * after warning that none is selected.
	 */
	private static int selected() {
		int index = table.getSelectionIndex();
		if (index < 0) {
			Message msg = new Message(shell);
			msg.setMessage(I18N.getMessageByKeyword("selectwarncontent"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return index;
		}
		CommonUtilSet.testlist.clear();
		CommonUtilSet.testlist.add(CommonUtilSet.tablelist.get(index));
		return index;
	}

	private static void removeCluster(Hashtable clusters, List<String> ips, String key) {
		List<DbInfo> list = (List<DbInfo>) clusters.remove(key);
		if (list != null) {
			for (DbInfo info : list) {
				ips.remove(info.getIp());
			}
		}
	}

	/**
	 * 重建表格 from tablelist, rows numbered 1..n.
	 */
	public static void reloadTable() {
		table.removeAll();
		for (int i = 0; i < CommonUtilSet.tablelist.size(); i++) {
			String[] tableitem = CommonUtilSet.tablelist.get(i).split(";");
			String name = "MS Exchange";
			if (tableitem[1].equals("1")) {
				name = "Oracle";
			} else if (tableitem[1].equals("2")) {
				name = "SQL Server";
			}
			TableItem t = new TableItem(table, SWT.LEFT);
			t.setText(new String[] { (i + 1) + "", name, tableitem[5], tableitem[4], tableitem[0] });
		}
		editbtn.setEnabled(table.getItemCount() != 0);
		delbtn.setEnabled(table.getItemCount() != 0);
		nodesbtn.setEnabled(false);
	}

	/**
	 * 保存到主机: writes DbParam.txt and DbList.xml in the start folder, then DownloadFile imports
	 * both through raidcmd while a timer shows its messages.
	 */
	private static void save() {
		CommonUtilSet.isDoAgent = false;
		new IsDbflush(shell).open();
		if (!CommonUtilSet.isDoAgent) {
			return;
		}
		try {
			Files.write(Paths.get("DbParam.txt"), CommonUtilSet.tablelist);
			writeDbList(new File("DbList.xml"));
		} catch (Exception ex) {
			Message msg = new Message(shell);
			msg.setMessage(I18N.getMessageByKeyword("saving") + " " + ex.getMessage());
			msg.setTitle(I18N.getMessageByKeyword("error"));
			msg.open();
			return;
		}
		result = "";
		isok = true;
		boxplusopen = false;
		saving = true;
		new DownloadFile(new RaidcmdAgent());
		display.timerExec(300, new Runnable() {
			public void run() {
				if (boxplusopen) {
					if (!isok) {
						CommonUtilSet.messageBox = I18N.getMessageByKeyword("connectfail");
					}
					boxplusopen = false;
					Message msg = new Message(shell);
					msg.setMessage(CommonUtilSet.messageBox);
					msg.setTitle(I18N.getMessageByKeyword("dbflushtitle"));
					msg.open();
				}
				if (!result.equals("finish") && isok) {
					display.timerExec(300, this);
					return;
				}
				saving = false;
				if (close != null) {
					Close.shellIntOpen = false;
					shell.dispose();
				}
			}
		});
	}

	/**
	 * DbList.xml: the clusters of the mode in force, one Node a DbInfo.
	 */
	private static void writeDbList(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("DbList");
		root.setAttribute("mode", modelName());
		doc.appendChild(root);
		Hashtable clusters = new Hashtable();
		if (CommonUtilSet.isclustermode) {
			clusters = CommonUtilSet.isHostModel ? CommonUtilSet.hostlist : CommonUtilSet.DBlist;
		}
		Iterator it = clusters.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Element cluster = doc.createElement("Cluster");
			cluster.setAttribute("name", key);
			root.appendChild(cluster);
			for (DbInfo info : (List<DbInfo>) clusters.get(key)) {
				Element node = doc.createElement("Node");
				node.setAttribute("ip", info.getIp());
				node.setAttribute("port", info.getPort());
				node.setAttribute("servername", info.getServername());
				node.setAttribute("username", info.getUsername());
				node.setAttribute("password", info.getPassword());
				node.setAttribute("status", info.getStatus());
				cluster.appendChild(node);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(file));
	}

	/**
	 * 退出: during a save the Close window shows and the program ends when the save does.
	 */
	private static void exit() {
		if (saving) {
			if (close == null) {
				close = new Close();
			}
			return;
		}
		shell.dispose();
	}
}
