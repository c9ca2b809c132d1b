/*
 * Tests an Oracle login over JDBC and, on success, records the connection in the shared cluster
 * tables of CommonUtilSet. The isHostModel and isdbModel flags choose between two modes. Host mode
 * stores a bare ip:servername entry, or re-keys an existing one. DB mode queries gv$instance for
 * every instance and resolves each host name to an IP. It then stores one DbInfo per instance
 * under ip:servername, refusing clusters whose IPs are already listed. CommonUtilSet.state picks
 * adding (0) or editing (nonzero). Error and success dialogs are shown on the active SWT shell,
 * and testissuccessful reports the result.
 */
package connection;

import common.CommonUtilSet;
import common.DbInfo;
import common.I18N;

import interfaces.DBConnectionInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.Message;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 连接Oracle数据库
 */
public class OracleConnection implements DBConnectionInterface
{
	/**
	 * Set false only by a failed connection, to suppress the success dialog; it is reset to true
	 * at the end of every call that does not return early.
	 */
	public boolean flag_connect = true;

	/**
	 * 编写测试数据库方法
	 */
	public void testConnect(Shell shell, String ip, String port, String servername,
			String username, String password, String status) 
	{
		Statement s = null;
		Connection conn = null;
		ResultSet rs = null;
		boolean isRepeat = false;
		List<String> nodeList = new ArrayList<String>();
		try 
		{
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			// DB mode connects with a descriptor URL that treats servername as a SERVICE_NAME;
			// every other mode uses the ip:port:servername thin form, where servername is a SID.
			if(!CommonUtilSet.isHostModel&&CommonUtilSet.isdbModel)
			{
				StringBuilder str = new StringBuilder();
				str.append("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=");
				str.append(ip);
				str.append(")(PORT=");
				str.append(port.trim());
				str.append("))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=");
				str.append(servername);
				str.append(")))");
				// Limits the login wait to 30 seconds; this is a DriverManager-wide setting, not a
				// per-connection one.
				DriverManager.setLoginTimeout(30);
				conn = DriverManager.getConnection(str.toString(), username, password);
			}
			else
			{
				DriverManager.setLoginTimeout(30);
				conn = DriverManager.getConnection("jdbc:oracle:thin:@" + ip + ":"
						+ port.trim() + ":" + servername, username, password);
			}
		
			if(CommonUtilSet.isHostModel&&!CommonUtilSet.isdbModel)
			{
				// A nonzero state edits an entry: the first hostlist key that starts with ip:
				// is replaced.
				if(CommonUtilSet.state!=0)
				{
					boolean isContent = false;
					Iterator it = CommonUtilSet.hostlist.keySet().iterator();
					String key = "";
					while(it.hasNext())
					{
						String keyvalue = (String)it.next();
						if(keyvalue.startsWith(ip + ":"))
						{
							isContent = true;
							key = keyvalue;
							break;
						}
					}
					if(isContent==true)
					{
						// The existing entries' IPs are joined with commas and split again, so
						// only each IP survives; the other fields take the values just tested.
						List<DbInfo> list2 = (List<DbInfo>) CommonUtilSet.hostlist.get(key);
						String str = "";
						for(int m=0;m<list2.size();m++)
						{
							DbInfo info = list2.get(m);
							if(m==(list2.size()-1))
							{
								str = str + info.getIp();
							}else{
								str = str + info.getIp()+",";
							}
						}
						// The guard is needed because splitting an empty string yields one empty
						// element, which would otherwise create a bogus entry for an empty list.
						String[] array = str.equals("") ? new String[0] : str.split(",");
						CommonUtilSet.hostlist.remove(key);
						List<DbInfo> inlist = new ArrayList<DbInfo>();
						int count = 0;
						for(String paramarray:array)
						{
							DbInfo dbinfo = new DbInfo();
							dbinfo.setIp(paramarray.trim());
							dbinfo.setPassword(password);
							dbinfo.setPort(port);
							dbinfo.setServername(servername);
							dbinfo.setStatus(status);
							dbinfo.setUsername(username);
							inlist.add(count,dbinfo);
							count++;
						}
						// The entry is re-keyed with the new servername: for example, hostA:orcl
						// with two entries and servername orcl2 becomes hostA:orcl2, with two
						// rebuilt entries keeping the same two IPs.
						String secondkey = ip + ":" + servername;
						CommonUtilSet.hostlist.put(secondkey, inlist);
					}
				}
				else
				{
					// Adding a host stores an empty list under ip:servername unless one is already
					// there.
					List<DbInfo> list = new ArrayList<DbInfo>();
					String secondkey = ip + ":" + servername;
					if(!CommonUtilSet.hostlist.containsKey(secondkey))
					{
						CommonUtilSet.hostlist.put(secondkey, list);
						if(!CommonUtilSet.hostmodellist.contains(ip))
						{
							CommonUtilSet.hostmodellist.add(ip);
						}
					}
				}
			}
			if(!CommonUtilSet.isHostModel&&CommonUtilSet.isdbModel)
			{
				if(CommonUtilSet.state==0)
				{
					// Cleared so that index k of ipList lines up with index k of nodeList; the
					// later loop depends on one resolved address per host name.
					CommonUtilSet.ipList.clear();
					String secondkey = ip + ":" + servername;
					s = conn.createStatement();
					StringBuilder sqlStr = new StringBuilder();
					String queryString = "SELECT HOST_NAME,INSTANCE_NAME FROM gv$instance";
					rs = s.executeQuery(queryString);
					if (rs != null) {
						while (rs.next()) {
							// Each instance is kept as HOST;INSTANCE, and later code splits on ";"
							// to get the host name (index 0) or the instance name (index 1).
							nodeList.add(rs.getString(1).trim() + ";" + rs.getString(2).trim());
						}
					}
					for (int i = 0; i < nodeList.size(); i++) {
						// The host name is resolved on the database server through UTL_INADDR, one
						// query per instance, reusing the same Statement and builder.
						sqlStr.append("SELECT UTL_INADDR.get_host_address('");
						sqlStr.append(nodeList.get(i).split(";")[0]);
						sqlStr.append("') FROM dual");
						rs = s.executeQuery(sqlStr.toString());
						if (rs != null) {
							while (rs.next()) {
								// Any resolved IP already in dbmodellist marks a duplicate
								// cluster. The alert then returns early, so DBlist and dbmodellist
								// are untouched, no success box appears and testissuccessful is
								// cleared.
								if(CommonUtilSet.dbmodellist.contains(rs.getString(1).trim()))
								{
									isRepeat = true;
									break;
								}
								else
								{
									CommonUtilSet.ipList.add(rs.getString(1).trim());
									// IPs are added to dbmodellist only when the cluster key is
									// new, so retesting a stored cluster does not add its IPs
									// twice.
									if(!CommonUtilSet.DBlist.containsKey(secondkey))
									{
										CommonUtilSet.dbmodellist.add(rs.getString(1).trim());
									}
								}
							}
						}
						sqlStr.setLength(0);
					}
					if(isRepeat)
					{
						Message msg = new Message(Display.getCurrent().getActiveShell());
						msg.setMessage(I18N.getMessageByKeyword("dbclusteralert"));
						msg.setTitle(I18N.getMessageByKeyword("error"));
						msg.open();
						// Undoes only the IPs this call added, which happened only for a new key.
						if(!CommonUtilSet.DBlist.containsKey(secondkey))
						{
							CommonUtilSet.dbmodellist.removeAll(CommonUtilSet.ipList);
						}
						CommonUtilSet.testissuccessful = false;
						return;
					}
					List<DbInfo> dblist = new ArrayList<DbInfo>();
					for(int k=0;k<nodeList.size();k++)
					{
						DbInfo dbinfo = new DbInfo();
						dbinfo.setServername(nodeList.get(k).split(";")[1].trim());
						dbinfo.setIp(CommonUtilSet.ipList.get(k));
						dbinfo.setPort(port);
						dbinfo.setUsername(username);
						dbinfo.setPassword(password);
						dbinfo.setStatus(status);
						dblist.add(dbinfo);
					}
					// An already stored cluster keeps its original list; in add mode a retest does
					// not overwrite it.
					if(!CommonUtilSet.DBlist.containsKey(secondkey))
					{
						CommonUtilSet.DBlist.put(secondkey, dblist);
					}
				}
				else
				{
					// Edit mode skips the duplicate-IP check and always replaces the entry.
					CommonUtilSet.ipList.clear();
					s = conn.createStatement();
					StringBuilder sqlStr = new StringBuilder();
					String queryString = "SELECT HOST_NAME,INSTANCE_NAME FROM gv$instance";
					rs = s.executeQuery(queryString);
					if (rs != null) {
						while (rs.next()) {
							nodeList.add(rs.getString(1).trim() + ";" + rs.getString(2).trim());
						}
					}
					for (int i = 0; i < nodeList.size(); i++) {
						sqlStr.append("SELECT UTL_INADDR.get_host_address('");
						sqlStr.append(nodeList.get(i).split(";")[0]);
						sqlStr.append("') FROM dual");
						rs = s.executeQuery(sqlStr.toString());
						if (rs != null) {
							while (rs.next()) {
								CommonUtilSet.ipList.add(rs.getString(1).trim());
							}
						}
						sqlStr.setLength(0);
					}
					List<DbInfo> dblist = new ArrayList<DbInfo>();
					for(int k=0;k<nodeList.size();k++)
					{
						DbInfo dbinfo = new DbInfo();
						dbinfo.setServername(nodeList.get(k).split(";")[1].trim());
						dbinfo.setIp(CommonUtilSet.ipList.get(k));
						dbinfo.setPort(port);
						dbinfo.setUsername(username);
						dbinfo.setPassword(password);
						dbinfo.setStatus(status);
						dblist.add(dbinfo);
					}
					// Edit mode drops the first DBlist key that starts with ip:, then stores the
					// fresh list under ip:servername.
					Iterator dbit = CommonUtilSet.DBlist.keySet().iterator();
					String keyWord = "";
					while(dbit.hasNext())
					{
						String keyvalue = (String)dbit.next();
						if(keyvalue.startsWith(ip + ":"))
						{
							keyWord = keyvalue;
							break;
						}
					}
					CommonUtilSet.DBlist.remove(keyWord);
					String secondkey = ip + ":" + servername;
					CommonUtilSet.DBlist.put(secondkey,dblist);
				}
			}
			// Reached on every successful path except the duplicate-cluster return.
			CommonUtilSet.testissuccessful = true;
		} 
		catch (Exception ex) 
		{
			flag_connect = false;
			CommonUtilSet.testissuccessful = false;
			Message msg = new Message(Display.getCurrent().getActiveShell());
			msg.setTitle(I18N.getMessageByKeyword("error"));
			// The error dialog is chosen by substrings of the driver's message text; a null
			// message falls through to the generic text.
			String errorMessage = ex.getMessage() == null ? "" : ex.getMessage();
			if (errorMessage.contains("invalid username/password")) {
				msg.setMessage(I18N.getMessageByKeyword("sqlmessage1"));
			} else if (errorMessage.contains("Connection refused")) {
				msg.setMessage(I18N.getMessageByKeyword("oraclmessage1"));
			} else if (errorMessage.contains("The Network Adapter")) {
				msg.setMessage(I18N.getMessageByKeyword("oraclmessage2"));
			} else {
				msg.setMessage(I18N.getMessageByKeyword("sqlconnectmessage"));
			}
			msg.open();
		} 
		finally 
		{
			try 
			{
				// Closes the last ResultSet, the Statement and the Connection even after an early
				// return or an exception.
				if (rs != null) 
				{
					rs.close();
				}
				if (s != null) 
				{
					s.close();
				}
				if (conn != null) 
				{
					conn.close();
				}
			} 
			catch (Exception ex) 
			{
				System.out.println(ex.getMessage());
			}
		}
		// The success dialog opens only after the connection is closed; the duplicate-cluster
		// return skips it.
		if (flag_connect) 
		{
			Message box = new Message(Display.getCurrent().getActiveShell());
			box.setTitle(I18N.getMessageByKeyword("consuccess"));
			box.setMessage(I18N.getMessageByKeyword("consucmessage"));
			box.open();
			
		}
		// Restored so that one failed test does not hide the success dialog of the next call on
		// the same instance.
		flag_connect = true;
	}
}
