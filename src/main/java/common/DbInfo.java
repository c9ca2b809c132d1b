/*
 * Holds one cluster node's connection details as plain strings, each with a getter and setter.
 * DBFlushTable.writeDbList copies all six values into the attributes of one Node element, and
 * removeCluster matches a node to the mode's ip list by ip alone.
 */
package common;

/**
 * 集群节点信息: one node of a DB or host cluster, kept in CommonUtilSet.DBlist or hostlist.
 */
public class DbInfo {

	/**
	 * The only field DBFlushTable.removeCluster reads when it drops a node's entry from
	 * dbmodellist or hostmodellist.
	 */
	private String ip;

	private String port;

	private String servername;

	private String username;

	private String password;

	private String status;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
