/*
 * Modal SWT dialog for editing the list of node IP addresses stored for one database record, the
 * first entry of CommonUtilSet.testlist. That record is split on ';', and fields 4 and 5 form the
 * key into CommonUtilSet.hostlist, which maps to a list of DbInfo. CommonUtilSet.hostmodellist
 * tracks the added IPs and is used to block duplicates. The table is both the display and the
 * source for every rebuild. Add and Delete first rebuild the stored list from the current table
 * rows plus or minus one IP, then reloadStatus refills the table from the map, so the two stay in
 * step.
 */
package main;

import common.CommonUtilSet;
import common.DbInfo;
import common.I18N;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class OracleTableList extends Dialog {

	protected Shell shell3;

	protected Object result;

	public static Text nodeInputText;

	public static Table nodeTable;

	public static TableColumn node2ip;

	/**
	 * Static; open() assigns Display.getDefault() only after createContents() has run, so
	 * createContents sees whatever value an earlier open() left.
	 */
	public static Display display = null;

	public static Button addButton;

	public static Button delButton;

	public static Button exitButton;

	public static Label nodeTxt;

	/**
	 * IP of the last highlighted row. The empty string means no selection; it is reset on every
	 * reload and after a delete.
	 */
	public static String selectNode = "";

	public OracleTableList(Shell parent, int style) {
		super(parent, style);
	}

	public OracleTableList(Shell parent) {
		this(parent, 0);
	}

	public Object open() {
		createContents();
		shell3.open();
		shell3.layout();
		display = Display.getDefault();
		while (!shell3.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {
		// Built on a Display rather than on the parent Shell, so it is a top-level modal shell,
		// not a child of the dialog's parent.
		shell3 = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell3.setSize(247, 319);

		Group group = new Group(shell3, SWT.NONE);
		group.setBounds(0, 0, 241, 287);
		group.setText(I18N.getMessageByKeyword("oraclelisttitle"));

		nodeTxt = new Label(group, SWT.NONE);
		nodeTxt.setText(I18N.getMessageByKeyword("nodeip"));
		nodeTxt.setBounds(10, 21, 229, 25);

		nodeInputText = new Text(group, SWT.BORDER);
		nodeInputText.setBounds(10, 52, 219, 25);

		nodeTable = new Table(group, SWT.BORDER);

		nodeTable.setLinesVisible(true);
		nodeTable.setHeaderVisible(true);
		nodeTable.setBounds(10, 83, 219, 163);
		nodeTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Repaints every row on each selection. The selected row gets system blue with
				// white text and its first-column IP becomes selectNode, while all other rows
				// return to default colours. Without SWT.MULTI, at most one row matches.
				int total = nodeTable.getItemCount();

				for (int i = 0; i < total; i++) {
					TableItem item = nodeTable.getItem(i);
					if (nodeTable.isSelected(i)) {
						// 选中处理
						item.setBackground(shell3.getDisplay().getSystemColor(SWT.COLOR_BLUE));
						item.setForeground(shell3.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						selectNode = item.getText(0);
					} else {
						item.setBackground(null);
						item.setForeground(null);
					}
				}
			}
		});

		node2ip = new TableColumn(nodeTable, SWT.CENTER);
		node2ip.setText(I18N.getMessageByKeyword("ipaddress"));
		node2ip.setWidth(219);

		nodeTable.clearAll();
		addButton = new Button(group, SWT.NONE);
		addButton.setText(I18N.getMessageByKeyword("listadd"));
		addButton.setBounds(10, 252, 59, 25);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 如果输入为空，则提示输入
				if (nodeInputText.getText().trim().equals("")) {
					Message msg = new Message(Display.getCurrent().getActiveShell());
					msg.setMessage(I18N.getMessageByKeyword("warnningdbserver"));
					msg.setTitle(I18N.getMessageByKeyword("warnning"));
					msg.open();
				} else {
					if (!IPisCorrect(nodeInputText.getText().trim())) {

						Message msg = new Message(Display.getCurrent().getActiveShell());
						msg.setMessage(I18N.getMessageByKeyword("ipaddress") + " " + I18N.getMessageByKeyword("error"));
						msg.setTitle(I18N.getMessageByKeyword("warnning"));
						msg.open();
						return;
					}
					String nodeIp = nodeInputText.getText().trim();

					if (CommonUtilSet.hostmodellist.contains(nodeIp)) {
						Message msg = new Message(Display.getCurrent().getActiveShell());
						msg.setMessage(I18N.getMessageByKeyword("existsalert"));
						msg.setTitle(I18N.getMessageByKeyword("warnning"));
						msg.open();
						return;
					}
					// addHostList reads the current table rows to rebuild the stored list, so it
					// has to run before reloadStatus clears and refills the table.
					addHostList(nodeIp);
					reloadStatus();
					nodeInputText.setText("");
				}
			}
		});

		delButton = new Button(group, SWT.NONE);
		delButton.setText(I18N.getMessageByKeyword("listDel"));
		delButton.setBounds(87, 252, 59, 25);
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 未选择
				if (selectNode.equals("")) {
					Message msg = new Message(Display.getCurrent().getActiveShell());
					msg.setMessage(I18N.getMessageByKeyword("selectwarncontent"));
					msg.setTitle(I18N.getMessageByKeyword("warnning"));
					msg.open();

					return;
				}
				deleteHostList(selectNode);
				reloadStatus();
				selectNode = "";
			}
		});

		exitButton = new Button(group, SWT.NONE);
		exitButton.setText(I18N.getMessageByKeyword("allexit"));
		exitButton.setBounds(160, 252, 59, 25);
		exitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the loop in open(), which then returns result; nothing
				// in this class assigns result.
				shell3.dispose();
			}
		});

		/** 初始化显示内容 **/
		setStatus();

	}

	// 设置list中的节点
	public void setStatus() {
		// Fills the table from the stored list for the current record. Delete is enabled only when
		// that list has at least one entry; a missing key, a null list or an empty list all
		// disable it.
		nodeTable.removeAll();
		selectNode = "";
		String result = "";
		// Only the first record of testlist is used; it must exist and split into at least six ';'
		// fields. For a record a;b;c;d;e;f;g the key is e:f.
		result = CommonUtilSet.testlist.get(0);
		String[] array = result.split(";");
		String key = array[4] + ":" + array[5];
		if (CommonUtilSet.hostlist.containsKey(key)) {
			List<DbInfo> list = (List<DbInfo>) CommonUtilSet.hostlist.get(key);
			if (list != null) {
				if (list.size() != 0) {

					for (int i = 0; i < list.size(); i++) {
						DbInfo dc = list.get(i);

						TableItem tableItem = new TableItem(nodeTable, SWT.LEFT);
						tableItem.setText(dc.getIp());
					}
					delButton.setEnabled(true);
				} else {
					/** 数量为零时，不能删除节点 **/
					delButton.setEnabled(false);
				}
			} else {
				/** 数量为零时，不能删除节点 **/
				delButton.setEnabled(false);
			}
		} else {
			/** 数量为零时，不能删除节点 **/
			delButton.setEnabled(false);
		}

	}

	// 状态重载
	public void reloadStatus() {
		// Same rebuild as setStatus, run after each add or delete so the table mirrors
		// CommonUtilSet.hostlist.
		nodeTable.removeAll();
		selectNode = "";
		String result = CommonUtilSet.testlist.get(0);
		String[] array = result.split(";");
		String key = array[4] + ":" + array[5];

		/** add 有这个列表 **/
		if (CommonUtilSet.hostlist.containsKey(key)) {
			List<DbInfo> list = (List<DbInfo>) CommonUtilSet.hostlist.get(key);
			if (list != null) {
				if (list.size() != 0) {

					for (int i = 0; i < list.size(); i++) {
						DbInfo dc = list.get(i);
						TableItem tableItem = new TableItem(nodeTable, SWT.LEFT);
						tableItem.setText(dc.getIp());
					}
					delButton.setEnabled(true);
				} else {
					/** 数量为零时，不能删除节点 **/
					delButton.setEnabled(false);
				}
			} else {
				/** 数量为零时，不能删除节点 **/
				delButton.setEnabled(false);
			}
		} else {
			/** 数量为零时，不能删除节点 **/
			delButton.setEnabled(false);
		}
	}

	/**
	 * add
	 * */
	public void addHostList(String ip) {
		// The record needs at least seven fields here: index 0 status, 2 user, 3 password, 5
		// database name, 6 port; index 1 is not read.
		String result = CommonUtilSet.testlist.get(0);
		String[] array = result.split(";");

		String key = array[4] + ":" + array[5];

		/** add 有这个列表 **/
		if (CommonUtilSet.hostlist.containsKey(key)) {
			/** 删除，并添加 **/
			CommonUtilSet.hostlist.remove(key);

			List<DbInfo> list = new ArrayList<DbInfo>();
			String status = array[0].trim();
			String user = array[2].trim();
			String pwd = array[3].trim();
			String dbname = array[5].trim();
			String port = array[6].trim();

			for (int i = 0; i < nodeTable.getItemCount(); i++) {
				DbInfo info = new DbInfo();
				String ip2 = nodeTable.getItems()[i].getText(0).trim();
				info.setIp(ip2);
				info.setStatus(status);
				info.setUsername(user);
				info.setPassword(pwd);
				info.setServername(dbname);
				info.setPort(port);

				list.add(info);
			}

			DbInfo info2 = new DbInfo();
			info2.setIp(ip);
			info2.setStatus(status);
			info2.setUsername(user);
			info2.setPassword(pwd);
			info2.setServername(dbname);
			info2.setPort(port);

			list.add(info2);
			CommonUtilSet.hostlist.put(key, list);
			CommonUtilSet.hostmodellist.add(ip);
		} else {
			/** 处理向主机列表中加入主机信息 - */
			List<DbInfo> list = new ArrayList<DbInfo>();

			String status = array[0].trim();
			String user = array[2].trim();
			String pwd = array[3].trim();
			String dbname = array[5].trim();
			String port = array[6].trim();

			for (int i = 0; i < nodeTable.getItemCount(); i++) {
				DbInfo info = new DbInfo();
				String ip2 = nodeTable.getItems()[i].getText(0).trim();
				info.setIp(ip2);
				info.setStatus(status);
				info.setUsername(user);
				info.setPassword(pwd);
				info.setServername(dbname);
				info.setPort(port);

				list.add(info);
			}
			DbInfo info2 = new DbInfo();
			info2.setIp(ip);
			info2.setStatus(status);
			info2.setUsername(user);
			info2.setPassword(pwd);
			info2.setServername(dbname);
			info2.setPort(port);
			list.add(info2);
			CommonUtilSet.hostlist.put(key, list);
			CommonUtilSet.hostmodellist.add(ip);

		}
	}

	/**
	 * delete
	 * */
	public void deleteHostList(String ip) {
		String result = CommonUtilSet.testlist.get(0);
		String[] array = result.split(";");
		// Nothing changes when the key is missing. Otherwise the list is rebuilt from the table,
		// dropping every row equal to ip and keeping the rest in order. An emptied list stays in
		// the map and disables Delete on the next reload.
		String key = array[4] + ":" + array[5];
		/** add 有这个列表 **/
		if (CommonUtilSet.hostlist.containsKey(key)) {
			/** 删除，并添加 **/
			CommonUtilSet.hostlist.remove(key);
			List<DbInfo> list = new ArrayList<DbInfo>();
			String status = array[0].trim();
			String user = array[2].trim();
			String pwd = array[3].trim();
			String dbname = array[5].trim();
			String port = array[6].trim();

			for (int i = 0; i < nodeTable.getItemCount(); i++) {
				DbInfo info = new DbInfo();
				String ip2 = nodeTable.getItems()[i].getText(0).trim();
				// 取出不包含删除ip的所有项
				if (!ip2.equals(ip)) {
					info.setIp(ip2);
					info.setStatus(status);
					info.setUsername(user);
					info.setPassword(pwd);
					info.setServername(dbname);
					info.setPort(port);
					list.add(info);
				}
			}

			CommonUtilSet.hostlist.put(key, list);
			// Dropping the IP from hostmodellist lets the same address pass the duplicate check
			// again.
			CommonUtilSet.hostmodellist.remove(ip);
		}
	}

	// 校验IP是否格式正确
	private boolean IPisCorrect(String ip) {
		Pattern p = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\." + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
		return p.matcher(ip).matches();
	}

	/**
	 * SWT's Dialog.checkSubclass rejects subclasses outside SWT's own packages; the empty override
	 * lets this class extend Dialog.
	 */
	@Override
	protected void checkSubclass() {

	}
}
