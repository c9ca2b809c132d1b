package interfaces;

import org.eclipse.swt.widgets.Shell;

/**
 * 测试数据库连接: one implementation a database type; the outcome goes into
 * CommonUtilSet.testissuccessful.
 */
public interface DBConnectionInterface {

	public void testConnect(Shell shell, String ip, String port, String servername,
			String username, String password, String status);
}
