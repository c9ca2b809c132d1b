/*
 * Builds a modal dialog that adds or edits one database entry in the shared
 * CommonUtilSet.tablelist and then redraws DBFlushTable.table from that list. CommonUtilSet.state
 * picks the mode: 1 loads the record at the head of CommonUtilSet.testlist through setStatus, and
 * any other value starts a new entry. Entries written here are semicolon-joined strings of status,
 * type code, user, password, server, database name and port, in that order. On save,
 * createWaitShell shows a progress window, and checkConnectStatus then validates the fields and,
 * for Oracle, runs a connection test whose outcome arrives in CommonUtilSet.testissuccessful. The
 * widgets live in static fields, so the listeners and helper methods reach them without a
 * reference to the dialog.
 */
package main;

import com.swtdesigner.SWTResourceManager;

import common.CommonUtilSet;
import common.I18N;

import connection.OracleConnection;

import interfaces.DBConnectionInterface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ConnectTest extends Dialog {
	protected Object result;
	protected Shell shell2;
	/**
	 * These static widgets are reassigned by each createContents call, so they hold the widgets of
	 * the dialog built most recently.
	 */
	public static Text passwordtxt;
	public static Text dbusername;
	public static Text dbnametxt;
	public static Text dbporttxt;
	public static Text dbservernametxt;
	public static Combo combo;
	public static Button enable;
	public static ProgressBar progressBar;
	public static Button savebtn;
	/**
	 * Assigned from Display.getDefault() in open and used by createWaitShell as the display for
	 * the wait window.
	 */
	public static Display display=null;
	public static Label label;
	public static Label label_1;
	public static Label label_2;
	public static Label label_3;
	public static Label label_4;
	public static Label label_5;
	public static Group option;
	/**
	 * Holds "Enable" or "Disable". The checkbox listener and setStatus keep it current, and
	 * connecttodatabase passes it to testConnect.
	 */
	public static String status="";
	/**
	 * createWaitShell creates a new window here on each save click. The save handler hides it but
	 * does not dispose it.
	 */
	public static Shell waitShell;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ConnectTest(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ConnectTest(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents must run first because the lines below use the shell2 it creates.
		createContents();
		shell2.open();
		shell2.layout();
		display = Display.getDefault();
		// Blocks the caller until shell2 is disposed, which happens on close, on cancel or after a
		// save completes.
		while (!shell2.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell2 = new Shell(display, SWT.CLOSE | SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell2.setSize(383, 445);
		// State 1 means edit mode. Every other value is treated as add mode, for the title here
		// and in the save handler.
		if(CommonUtilSet.state==1){
			shell2.setText(I18N.getMessageByKeyword("dbflushedit"));
		}else{
			shell2.setText(I18N.getMessageByKeyword("dbflushadd"));
		}
		// A title-bar close clears the same flag and disposes the shell, just as the cancel button
		// does.
		shell2.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				DBFlushTable.isOpen=false;
				shell2.dispose();
			}
		});
		Group group = new Group(shell2, SWT.NONE);
		group.setBounds(10, 5, 355, 300);
		group.setText(I18N.getMessageByKeyword("databasesetting"));
		
		label = new Label(group, SWT.NONE);
		label.setText(I18N.getMessageByKeyword("dbtype"));
		label.setBounds(44, 43, 130, 16);
		
		label_1 = new Label(group, SWT.NONE);
		label_1.setText(I18N.getMessageByKeyword("dbserver"));
		label_1.setBounds(44, 74, 130, 16);
		
		label_2 = new Label(group, SWT.NONE);
		label_2.setText(I18N.getMessageByKeyword("dbport"));
		label_2.setBounds(44, 112, 130, 16);
		
		label_3 = new Label(group, SWT.NONE);
		label_3.setText(I18N.getMessageByKeyword("dbname"));
		label_3.setBounds(44, 149, 130, 16);
		
		label_4 = new Label(group, SWT.NONE);
		label_4.setText(I18N.getMessageByKeyword("dbadmin"));
		label_4.setBounds(44, 188, 130, 16);
		
		label_5 = new Label(group, SWT.NONE);
		label_5.setText(I18N.getMessageByKeyword("dbpassword"));
		label_5.setBounds(44, 229, 130, 16);
		
		combo = new Combo(group, SWT.READ_ONLY);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// MS Exchange needs no connection data, so every field except the type row is
				// hidden and save is disabled. The test flag is cleared so a test that passed for
				// another type does not carry over.
				if (combo.getText().trim().equals("MS Exchange")) {
					label.setVisible(true);
					label_1.setVisible(false);
					label_2.setVisible(false);
					label_3.setVisible(false);
					label_4.setVisible(false);
					label_5.setVisible(false);
					passwordtxt.setVisible(false);
					dbusername.setVisible(false);
					dbnametxt.setVisible(false);
					dbporttxt.setVisible(false);
					dbservernametxt.setVisible(false);
					savebtn.setEnabled(false);
					CommonUtilSet.testissuccessful = false;
				} else {
					label.setVisible(true);
					label_1.setVisible(true);
					label_2.setVisible(true);
					label_3.setVisible(true);
					label_4.setVisible(true);
					label_5.setVisible(true);
					passwordtxt.setVisible(true);
					dbusername.setVisible(true);
					dbnametxt.setVisible(true);
					dbporttxt.setVisible(true);
					dbservernametxt.setVisible(true);
					// Only Oracle re-enables save here. SQL Server keeps it disabled.
					if (combo.getText().trim().equals("SQL Server")) {
						savebtn.setEnabled(false);
					} else {
						savebtn.setEnabled(true);
					}
					// In cluster mode the user types the server. Otherwise the server is the first
					// space-separated token of DBFlushTable.host and is locked: "hostA extra"
					// gives "hostA".
					if(CommonUtilSet.isclustermode){
						dbservernametxt.setText("");
						dbservernametxt.setEnabled(true);
					}else{
						dbservernametxt.setText(DBFlushTable.host.split(" ")[0]);
						dbservernametxt.setEnabled(false);
					}
					CommonUtilSet.testissuccessful = false;
				}
			}
		});
		combo.setBounds(185, 40, 160, 21);
		combo.add("Oracle");
		combo.add("SQL Server");
		combo.add("MS Exchange");
		// The dialog starts on Oracle, the first item added above.
		combo.setText(combo.getItem(0));
				
		dbservernametxt = new Text(group, SWT.BORDER);
		dbservernametxt.setBounds(185, 71, 160, 25);
		// A mouse release in any connection field clears the test flag, so a field touched after a
		// passed test forces a new test before saving.
		dbservernametxt.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				CommonUtilSet.testissuccessful = false;
			}
		});
		// Repeats the server setup from the combo listener for the initial Oracle choice.
		if(CommonUtilSet.isclustermode){
			dbservernametxt.setText("");
			dbservernametxt.setEnabled(true);
		}else{
			dbservernametxt.setText(DBFlushTable.host.split(" ")[0]);
			dbservernametxt.setEnabled(false);
		}
		
		dbporttxt = new Text(group, SWT.BORDER);
		dbporttxt.setBounds(185, 109, 160, 25);
		dbporttxt.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				CommonUtilSet.testissuccessful = false;
			}
		});
		// Prefilled with 1521, the usual Oracle listener port, to match the initial Oracle choice.
		dbporttxt.setText("1521");
		
		dbnametxt = new Text(group, SWT.BORDER);
		dbnametxt.setBounds(185, 146, 160, 25);
		dbnametxt.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				CommonUtilSet.testissuccessful = false;
			}
		});
		
		dbusername = new Text(group, SWT.BORDER);
		dbusername.setBounds(185, 185, 160, 25);
		dbusername.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				CommonUtilSet.testissuccessful = false;
			}
		});
		

		passwordtxt = new Text(group, SWT.PASSWORD | SWT.BORDER);
		passwordtxt.setBounds(185, 226, 160, 25);
		passwordtxt.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {
				CommonUtilSet.testissuccessful = false;
			}
		});
		
		option = new Group(shell2, SWT.NONE);
		option.setBounds(10, 310, 355, 60);
		option.setText(I18N.getMessageByKeyword("flushoption"));
		
		// Checking or unchecking the box keeps the static status in step with the selection.
		enable = new Button(option, SWT.CHECK);
		enable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(enable.getSelection()){
					status = "Enable";
				}else{
					status = "Disable";
				}
			}
		});
		enable.setText(I18N.getMessageByKeyword("enableset"));
		enable.setBounds(10, 20, 220, 25);
		// Setting the selection in code does not update status, which is why setStatus assigns
		// status itself.
		enable.setSelection(true);
		
		savebtn = new Button(shell2, SWT.NONE);
		savebtn.setText(I18N.getMessageByKeyword("ok"));
		savebtn.setBounds(157, 375, 85, 28);		
		savebtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The wait window appears before the blocking check runs. Every exit below sets
				// isRun to false so the progress thread stops, and then hides waitShell.
				createWaitShell();
				// checkConnectStatus shows its own warning for any empty or non-numeric field. A
				// false result ends the click here after the progress thread is stopped and the
				// window is hidden.
				boolean isOk = checkConnectStatus();
				if(isOk==false){
					CommonUtilSet.isRun=false;
					waitShell.setVisible(false);
					return;
				}
				// The second gate requires a passed connection test for every type except MS
				// Exchange.
				if(CommonUtilSet.testissuccessful == false && !combo.getText().equals("MS Exchange")){
						Message msg = new Message(Display.getCurrent().getActiveShell());
						msg.setMessage(I18N.getMessageByKeyword("sqlconnectmessage"));
						msg.setTitle(I18N.getMessageByKeyword("warnning"));
						msg.open();
				}else{
					// Save stays disabled while the entry is processed. Each validation failure
					// below re-enables it before returning.
					savebtn.setEnabled(false);
					if(!combo.getText().equals("MS Exchange")){
						if(dbservernametxt.getText().trim().equals("")){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("warnningdbserver"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							return;
						}
						if(dbporttxt.getText().trim().equals("")){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("warnningdbport"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							return;
						}
						if(dbnametxt.getText().trim().equals("")){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("warnningdbname"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							return;
						}
						if(dbusername.getText().trim().equals("")){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("warnningdbuser"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							return;
						}
						if(passwordtxt.getText().trim().equals("")){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("warnningdbpassword"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							return;
						}
						//判断port
						if(!isDigist(dbporttxt.getText().trim())){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("warnningdbnumber"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							return;
						}
						// A database name that contains a comma is refused. This path also stops
						// the progress thread and hides the wait window.
						if(dbnametxt.getText().trim().contains(",")){
							Message msg = new Message(Display.getCurrent().getActiveShell());
							msg.setMessage(I18N.getMessageByKeyword("datanameerror"));
							msg.setTitle(I18N.getMessageByKeyword("warnning"));
							msg.open();
							savebtn.setEnabled(true);
							CommonUtilSet.isRun=false;
							waitShell.setVisible(false);
							return;
						}
						// Add mode. The local status shadows the static field and is read straight
						// from the checkbox.
						if(CommonUtilSet.state==0){
							String status = "";
							if(enable.getSelection()){
								status = "Enable";
							}else{
								status = "Disable";
							}
							// Type codes stored in the record are 1 for Oracle and 2 for SQL
							// Server. Any other choice gets 7, which the table shows as MS
							// Exchange.
							String type ="";
							if(combo.getText().equals("SQL Server")){
								type="2";
							}else if(combo.getText().equals("Oracle")){
								type="1";
							}else{
								type="7";
							}
							if(!type.equals("7")){
								List<String> test = CommonUtilSet.tablelist;
								boolean contnet=false;
								// Duplicate check by case-insensitive substring over the whole
								// record string. Example: with "Enable;1;u;p;HOSTA;ORCL;1521"
								// stored, server "hosta" and name "orcl" both match, so nothing is
								// added and the warning is shown.
								for (int i = 0; i < test.size(); i++) {
									String typename = test.get(i);
									if(typename.toUpperCase().contains(dbservernametxt.getText().toUpperCase())){
										if(typename.toUpperCase().contains(dbnametxt.getText().toUpperCase())){
											contnet=true;
											break;
										}
									}
									
								}
								if(contnet==true){
									Message msg = new Message(Display.getCurrent().getActiveShell());
									msg.setMessage(I18N.getMessageByKeyword("sqlmessage081"));
									msg.setTitle(I18N.getMessageByKeyword("warnning"));
									msg.open();
								}else{
									// Example record: "Enable;1;user;pw;hostA;ORCL;1521", giving
									// fields 0 to 6 as status, type, user, password, server, name
									// and port.
									String url = status+";"+type+";"+dbusername.getText()+";"+passwordtxt.getText()+";"+dbservernametxt.getText()+";"+dbnametxt.getText()+";"+dbporttxt.getText();
									CommonUtilSet.tablelist.add(url);
								}
							}else{
								// Each blank field is a single space, so split(";") still returns
								// seven elements. String.split drops trailing empty strings, and
								// the table code reads index 5.
								String url = status+";"+type+";"+" "+";"+" "+";"+" "+";"+" "+";"+" ";
								CommonUtilSet.tablelist.add(url);
							}
							
							List<String> list2 = CommonUtilSet.tablelist;
							if(list2.size()!=0){
								// Rebuilds the table from the whole list, numbering rows from 1
								// and stopping at the first empty string in the list.
								DBFlushTable.table.removeAll();
								int i=1;
								for(String item : list2){
									if (item.equals("")) {
										break;
									}
									String[] tableitem=item.split(";");
									String name="";
									if(tableitem[1].equals("1")){
										name="Oracle";
									}else if (tableitem[1].equals("2")) {
										name="SQL Server";
									}else{
										name="MS Exchange";
									}
									String index = i+"";
					  				TableItem t = new TableItem(DBFlushTable.table, SWT.LEFT);  
					  				// Row columns are number, type name, field 5 (database), field
					  				// 4 (server) and field 0 (status). The example record becomes
					  				// {"1","Oracle","ORCL","hostA","Enable"}.
					  				t.setText(new String[] {index,name,tableitem[5],tableitem[4],tableitem[0]});
					  				DBFlushTable.editbtn.setEnabled(true);
					  				DBFlushTable.delbtn.setEnabled(true);
					  				i++;
								}
							}
							// isRun must be false before waitShell is hidden, because the progress
							// thread loops while it is true.
							CommonUtilSet.isRun=false;
							waitShell.setVisible(false);
							DBFlushTable.isOpen=false;
							shell2.dispose();
						}else{
							// Edit mode: the rebuilt record replaces the entry that was being
							// edited.
							String url="";
							String status = "";
							if(enable.getSelection()){
								status = "Enable";
							}else{
								status = "Disable";
							}
							String type ="";
							if(combo.getText().equals("SQL Server")){
								type="2";
							}else if(combo.getText().equals("Oracle")){
								type="1";
							}else{
								type="7";
							}
							if(type.equals("7")){
								url = status+";"+type+";"+" "+";"+" "+";"+" "+";"+" "+";"+" ";
							}else{
								url = status+";"+type+";"+dbusername.getText()+";"+passwordtxt.getText()+";"+dbservernametxt.getText()+";"+dbnametxt.getText()+";"+dbporttxt.getText();
							}
							List<String> listedit = CommonUtilSet.tablelist;
							// editindex is 1-based, so an editindex of 3 replaces list element 2.
							int index = CommonUtilSet.editindex;
							listedit.set(index-1, url);
							CommonUtilSet.tablelist=listedit;
							List<String> list2 = CommonUtilSet.tablelist;
							if(list2.size()!=0){
								DBFlushTable.table.removeAll();
								int i=1;
								for(String item : list2){
									if (item.equals("")) {
										break;
									}
									String[] tableitem=item.split(";");
									String name="";
									if(tableitem[1].equals("1")){
										name="Oracle";
									}else if (tableitem[1].equals("2")) {
										name="SQL Server";
									}else{
										name="MS Exchange";
									}
									String index1 = i+"";
					  				TableItem t = new TableItem(DBFlushTable.table, SWT.LEFT);  
					  				t.setText(new String[] {index1,name,tableitem[5],tableitem[4],tableitem[0]});
					  				DBFlushTable.editbtn.setEnabled(true);
					  				DBFlushTable.delbtn.setEnabled(true);
					  				i++;
								}
								CommonUtilSet.isRun=false;
								waitShell.setVisible(false);
								DBFlushTable.isOpen=false;
								shell2.dispose();
							}
							// Removes the head of testlist, the record that setStatus loaded into
							// the form.
							if(CommonUtilSet.testlist.size()!=0){
								CommonUtilSet.testlist.remove(0);
							}
						}
					}else{
						// Add mode for MS Exchange. The record carries only the status and type
						// code.
						if(CommonUtilSet.state==0){
							String status = "";
							if(enable.getSelection()){
								status = "Enable";
							}else{
								status = "Disable";
							}
							String type ="";
							if(combo.getText().equals("SQL Server")){
								type="2";
							}else if(combo.getText().equals("Oracle")){
								type="1";
							}else{
								type="7";
							}
							if(type.equals("7")){
								List<String> test = CommonUtilSet.tablelist;
								// Only one type-7 entry may exist. contnet starts true and turns
								// false when any stored record's type field contains "7", in which
								// case the warning is shown instead of adding.
								boolean contnet=true;
								for (int i = 0; i < test.size(); i++) {
									String typename = test.get(i);
									String db[] = typename.split(";");
									if(db[1].contains("7")){
										contnet=false;
									}
								}
								if(contnet==true){
									String url = status+";"+type+";"+" "+";"+" "+";"+" "+";"+" "+";"+" ";
									CommonUtilSet.tablelist.add(url);
								}else{
									Message msg = new Message(Display.getCurrent().getActiveShell());
									msg.setMessage(I18N.getMessageByKeyword("sqlmessage081"));
									msg.setTitle(I18N.getMessageByKeyword("warnning"));
									msg.open();
								}
							}else{
								// Same layout as the add path above, but with no duplicate check.
								String url = status+";"+type+";"+dbusername.getText()+";"+passwordtxt.getText()+";"+dbservernametxt.getText()+";"+dbnametxt.getText()+";"+dbporttxt.getText();
								CommonUtilSet.tablelist.add(url);
							}
							List<String> list2 = CommonUtilSet.tablelist;
							if(list2.size()!=0){
								DBFlushTable.table.removeAll();
								int i=1;
								for(String item : list2){
									if (item.equals("")) {
										break;
									}
									String[] tableitem=item.split(";");
									String name="";
									if(tableitem[1].equals("1")){
										name="Oracle";
									}else if (tableitem[1].equals("2")) {
										name="SQL Server";
									}else{
										name="MS Exchange";
									}
									String index = i+"";
					  				TableItem t = new TableItem(DBFlushTable.table, SWT.LEFT);  
					  				t.setText(new String[] {index,name,tableitem[5],tableitem[4],tableitem[0]});
					  				DBFlushTable.editbtn.setEnabled(true);
					  				DBFlushTable.delbtn.setEnabled(true);
					  				i++;
								}
							}
							// This path always closes the dialog, whether or not a record was
							// added.
							CommonUtilSet.isRun=false;
							waitShell.setVisible(false);
							DBFlushTable.isOpen=false;
							shell2.dispose();
						}else{
							String url="";
							String status = "";
							if(enable.getSelection()){
								status = "Enable";
							}else{
								status = "Disable";
							}
							String type ="";
							if(combo.getText().equals("SQL Server")){
								type="2";
							}else if(combo.getText().equals("Oracle")){
								type="1";
							}else{
								type="7";
							}
							// Editing MS Exchange overwrites every stored record whose type field
							// contains "7" with the new status and placeholders.
							if(type.equals("7")){
								List<String> test = CommonUtilSet.tablelist;
								boolean contnet=true;
								for (int i = 0; i < test.size(); i++) {
									String typename = test.get(i);
									String db[] = typename.split(";");
									if(db[1].contains("7")){
										url = status+";"+type+";"+" "+";"+" "+";"+" "+";"+" "+";"+" ";
										test.set(i, url);
									}
								}
								CommonUtilSet.tablelist=test;
							}else{
								url = status+";"+type+";"+dbusername.getText()+";"+passwordtxt.getText()+";"+dbservernametxt.getText()+";"+dbnametxt.getText()+";"+dbporttxt.getText();
							}
							List<String> list2 = CommonUtilSet.tablelist;
							if(list2.size()!=0){
								DBFlushTable.table.removeAll();
								int i=1;
								for(String item : list2){
									if (item.equals("")) {
										break;
									}
									String[] tableitem=item.split(";");
									String name="";
									if(tableitem[1].equals("1")){
										name="Oracle";
									}else if (tableitem[1].equals("2")) {
										name="SQL Server";
									}else{
										name="MS Exchange";
									}
									String index = i+"";
					  				TableItem t = new TableItem(DBFlushTable.table, SWT.LEFT);  
					  				t.setText(new String[] {index,name,tableitem[5],tableitem[4],tableitem[0]});
					  				DBFlushTable.editbtn.setEnabled(true);
					  				DBFlushTable.delbtn.setEnabled(true);
					  				i++;
								}
							}
							// Drops the record that setStatus loaded so the next edit starts from
							// a fresh head entry.
							if(CommonUtilSet.testlist.size()!=0){
								CommonUtilSet.testlist.remove(0);
							}
							CommonUtilSet.isRun=false;
							waitShell.setVisible(false);
							DBFlushTable.isOpen=false;
							shell2.dispose();
						}
						
					}
				
				}
			}
		});
		
		// Cancel discards the form without touching tablelist and clears the same flag as a
		// title-bar close.
		Button exitbtn = new Button(shell2, SWT.NONE);
		exitbtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBFlushTable.isOpen=false;
				shell2.dispose();
			}
		});
		exitbtn.setBounds(258, 375, 85, 28);
		exitbtn.setText(I18N.getMessageByKeyword("cancel"));
		// setStatus runs last because it writes into the widgets created above.
		setStatus();
	}
	/**
	 * testConnect reports its outcome through CommonUtilSet.testissuccessful rather than a return
	 * value, and checkConnectStatus reads that flag afterwards.
	 */
	private void connecttodatabase(DBConnectionInterface dbConnection) {
		dbConnection.testConnect(DBFlushTable.shell,dbservernametxt.getText(), dbporttxt.getText().trim(), dbnametxt.getText(), dbusername.getText(),
				passwordtxt.getText(),status);
	}
	/**
	 * Returns true only when Integer.parseInt accepts the text, so a signed value such as "-1"
	 * passes but an empty string or an int overflow fails.
	 */
	public boolean isDigist(String text){
		boolean ok=false;
		try {
			Integer.parseInt(text);
			ok=true;
		} catch (NumberFormatException nb) {
			ok=false;
		}
		return ok;
	}
	/**
	 * Checks run in order and stop at the first failure, each with its own warning: with server
	 * and port both blank, only the server warning appears. MS Exchange returns false before any
	 * check.
	 */
	public boolean checkConnectStatus(){
		if (combo.getText().equals("MS Exchange")){
			return false;
		}
		if (dbservernametxt.getText().trim().equals("")) {
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setMessage(I18N.getMessageByKeyword("warnningdbserver"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return false;
		}
		if (dbporttxt.getText().trim().equals("")) {
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setMessage(I18N.getMessageByKeyword("warnningdbport"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return false;
		}
		if (dbnametxt.getText().trim().equals("")) {
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setMessage(I18N.getMessageByKeyword("warnningdbname"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return false;
		}
		if (dbusername.getText().trim().equals("")) {
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setMessage(I18N.getMessageByKeyword("warnningdbuser"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return false;
		}
		if (passwordtxt.getText().trim().equals("")) {
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setMessage(I18N.getMessageByKeyword("warnningdbpassword"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return false;
		}
		if(!isDigist(dbporttxt.getText().trim())){
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setMessage(I18N.getMessageByKeyword("warnningdbnumber"));
			msg.setTitle(I18N.getMessageByKeyword("warnning"));
			msg.open();
			return false;
		}

		// Only Oracle is tested here, and its result is the flag that testConnect sets. SQL Server
		// returns false without a test.
		if (combo.getText().equals("Oracle")) {
			connecttodatabase(new OracleConnection());
			return CommonUtilSet.testissuccessful;
		} else if (combo.getText().equals("SQL Server")) {
			return false;
		}else if (combo.getText().equals("MS Exchange")) {
			return false;
		}else {
			return true;
		}
	
	
	}
	
	/**
	 * Builds a borderless 250 by 50 window at a fixed screen position, then starts a thread that
	 * animates its bar while CommonUtilSet.isRun is true.
	 */
	public static void createWaitShell() {
		waitShell = new Shell(display, SWT.NONE);
		waitShell.setBounds(500, 320, 250, 50);

		Composite composite = new Composite(waitShell, SWT.NONE);
		composite.setBounds(0, 0, 250, 50);
		// The image path is relative to the process working directory.
		composite.setBackgroundImage(new Image(DBFlushTable.display, "./loading02.png"));

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setBounds(2, 2, 164, 18);
		label.setBackground(new Color(null, 35, 84, 117));
		label.setText(I18N.getMessageByKeyword("pleasewait"));
		label.setForeground(new Color(null, 255, 255, 255));
		label.setAlignment(SWT.LEFT);
		label.setFont(SWTResourceManager.getFont("Arial", 8, SWT.BOLD));

		progressBar = new ProgressBar(composite, SWT.NONE);
		progressBar.setForeground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		progressBar.setBounds(5, 24, 228, 10);
		// The bar starts at 30 and the thread adds 3 per pass, so it hits 99 after 23 passes, then
		// wraps to 0 and needs 33 passes per later cycle.
		progressBar.setSelection(30);
		try {
			new Thread() {
				@Override
				public void run() {
					int m = 0;
					long start = System.currentTimeMillis();
					while (CommonUtilSet.isRun == true) {
						if (progressBar.getSelection() == 99) {
							progressBar.setSelection(0);
							m++;
							// The loop ends at the fourteenth wrap, about 465 sleeps of 20 ms or
							// roughly nine seconds, even if isRun is still true.
							if (m >= 14) {
								break;
							}
						} else {
							progressBar.setSelection(progressBar
									.getSelection() + 3);
						}
						try {
							sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long end = System.currentTimeMillis();
						// Integer division means the cutoff triggers once at least 61 whole
						// seconds have passed. The bar is then set full through asyncExec.
						if ((int) ((end - start) / 1000) > 60) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									progressBar.setSelection(100);
								}
							});
							break;
						}
					}
				}

			}.start();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// The window opens after the thread starts, so the bar may already have moved when it
		// first paints.
		waitShell.open();
		waitShell.setVisible(true);
	}
	/**
	 * Fills the form for edit mode, or sets defaults for add mode. createContents calls it after
	 * every widget exists.
	 */
	public void setStatus(){
		if(CommonUtilSet.state==1){
			List<String> testlist = CommonUtilSet.testlist;
			// Edit mode requires a record at the head of testlist, or get(0) throws. The record
			// must split into seven fields for the indexes used below.
			String testItem = testlist.get(0);
			String[] array = testItem.split(";");
			// The combo is disabled in edit mode, so an entry's type cannot change.
			combo.setEnabled(false);
			
			if(array[0].equals("Enable")){
				enable.setSelection(true);
				status="Enable";
			}else{
				enable.setSelection(false);
				status="Disable";
			}
			if (array[1].equals("1")) {
				combo.setText("Oracle");
				if(CommonUtilSet.isclustermode){
					dbservernametxt.setText(array[4]);
					dbservernametxt.setEnabled(true);
				}else{
					dbservernametxt.setText(array[4]);
					dbservernametxt.setEnabled(false);
				}
				// The password (field 3) is not restored, so the empty password check in
				// checkConnectStatus forces it to be typed again.
				dbporttxt.setText(array[6]);
				dbnametxt.setText(array[5]);
				dbusername.setText(array[2]);
				savebtn.setEnabled(true);
			} else if (array[1].equals("2")) {
				combo.setText("SQL Server");
				if(CommonUtilSet.isclustermode){
					dbservernametxt.setText(array[4]);
					dbservernametxt.setEnabled(true);
				}else{
					dbservernametxt.setText(array[4]);
					dbservernametxt.setEnabled(false);
				}
				dbporttxt.setText(array[6]);
				dbnametxt.setText(array[5]);
				dbusername.setText(array[2]);
				savebtn.setEnabled(false);
			}else{
				combo.setText("MS Exchange");
				label.setVisible(true);
				label_1.setVisible(false);
				label_2.setVisible(false);
				label_3.setVisible(false);
				label_4.setVisible(false);
				label_5.setVisible(false);
				passwordtxt.setVisible(false);
				dbusername.setVisible(false);
				dbnametxt.setVisible(false);
				dbporttxt.setVisible(false);
				dbservernametxt.setVisible(false);
				savebtn.setEnabled(false);
			}
		}else{
			// Add mode starts as Enable to match the initially checked box, and save is disabled
			// when SQL Server is selected under a "DB Cluster" model.
			status="Enable";
			if(combo.getText().trim().equals("SQL Server")){
				if(DBFlushTable.clusterModel.getText().trim().equals("DB Cluster")){
					savebtn.setEnabled(false);
				}
			}
		}
		
	}
}
