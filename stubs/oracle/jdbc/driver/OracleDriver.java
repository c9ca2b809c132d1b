/*
 * Checks run in order listener, then service, then account, so a wrong port is reported even when
 * the password is also wrong; only when all three match is the H2 database built.
 */
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle thin driver (no Oracle server runs here). It checks the listener, the
 * service and the account against oracle.properties and answers as the real driver does when one
 * of them is wrong; otherwise it connects to an in-memory H2 database holding GV$INSTANCE and
 * UTL_INADDR.GET_HOST_ADDRESS.
 */
public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	/**
	 * Takes host:port:SID and (DESCRIPTION=(ADDRESS=...(HOST=h)(PORT=p))(CONNECT_DATA=...(SERVICE_NAME=s))).
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String address = url.substring(PREFIX.length());
		String host, port, service;
		if (address.startsWith("(")) {
			host = part(address, "HOST");
			port = part(address, "PORT");
			service = part(address, "SERVICE_NAME");
		} else {
			String[] parts = address.split(":");
			host = parts[0];
			port = parts.length > 1 ? parts[1] : "";
			service = parts.length > 2 ? parts[2] : "";
		}
		Properties settings = settings();
		String[] listener = settings.getProperty("listener").split(":");
		if (!port.equals(listener[1]) || !sameHost(host, listener[0])) {
			throw new SQLException("IO Error: The Network Adapter could not establish the connection");
		}
		if (!Arrays.asList(settings.getProperty("services").split(",")).contains(service)) {
			throw new SQLException("Io exception: Connection refused(DESCRIPTION=(ERR=12505)(VSNNUM=0)(ERROR_STACK=(ERROR=(CODE=12505)(EMFI=4))))");
		}
		if (!settings.getProperty("user").equalsIgnoreCase(info.getProperty("user", ""))
				|| !settings.getProperty("password").equals(info.getProperty("password", ""))) {
			throw new SQLException("ORA-01017: invalid username/password; logon denied");
		}
		// Unlike the real driver, no Oracle session is opened; the unnamed H2 in-memory URL gives
		// each call its own fresh private database, so the table and alias are rebuilt every time.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
		conn.createStatement().execute("CREATE TABLE GV$INSTANCE(HOST_NAME VARCHAR(64), INSTANCE_NAME VARCHAR(64))");
		PreparedStatement insert = conn.prepareStatement("INSERT INTO GV$INSTANCE VALUES(?, ?)");
		for (String instance : settings.getProperty("instances").split(",")) {
			String[] fields = instance.split(";");
			insert.setString(1, fields[0].trim());
			insert.setString(2, fields[1].trim());
			insert.executeUpdate();
		}
		conn.createStatement().execute("CREATE SCHEMA UTL_INADDR");
		conn.createStatement().execute("CREATE ALIAS UTL_INADDR.GET_HOST_ADDRESS FOR 'oracle.jdbc.driver.OracleDriver.getHostAddress'");
		return conn;
	}

	/**
	 * UTL_INADDR.GET_HOST_ADDRESS: the address a host name resolves to.
	 */
	public static String getHostAddress(String name) throws UnknownHostException {
		return InetAddress.getByName(name).getHostAddress();
	}

	private static String part(String address, String name) {
		Matcher m = Pattern.compile("\\(" + name + "=([^)]*)\\)").matcher(address);
		return m.find() ? m.group(1).trim() : "";
	}

	private static boolean sameHost(String host, String listener) {
		try {
			return InetAddress.getByName(host).equals(InetAddress.getByName(listener));
		} catch (UnknownHostException e) {
			return false;
		}
	}

	private static Properties settings() throws SQLException {
		Properties settings = new Properties();
		try (InputStream in = OracleDriver.class.getResourceAsStream("/oracle.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return settings;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
