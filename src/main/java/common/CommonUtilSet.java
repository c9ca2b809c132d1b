package common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 静态变量集合
 */
public class CommonUtilSet {
	/**
	 * 添加集群名称的List集合show the clusterName combo value
	 */
	public static List<String> clusterlist = new ArrayList<String>();
	/**
	 * 添加集群名称的List集合,但无“*”号，用于事件(select,combo - 选择)/For test database show the clusterName combo value
	 */
	public static List<String> clusterlist2 = new ArrayList<String>();
	/**
	 * 保存表单上所有 tablename 的List
	 */
	public static List<String> tablelist = new ArrayList<String>();
	/**
	 * 表单上需要测试是否选中的 column
	 */
	public static List<String> testlist = new ArrayList<String>();
	/**
	 * 用于保存对应的HOSTNAME列解析出的IP
	 */
	public static List<String> ipList = new ArrayList<String>();
	/**
	 * DB集群{ip:servername:List<DbInfo>}
	 */
	public static Hashtable DBlist = new Hashtable();
	/**
	 * HOST集群{ip:servername:List<DbInfo>}
	 */
	public static Hashtable hostlist = new Hashtable();
	/**
	 * DB或HOST窗口选择标志
	 */
	public static int state = 0;
	/**
	 * 集群名修改标记
	 */
	public static int  editindex = 0;
	/**
	 * 保存测试连接日志上数据是否成功标志
	 */
	public static boolean testissuccessful = false;
	/**
	 * 保存DBlist以为字典的第一个key:servername值
	 */
	public static String firstnode = "";
	/**
	 * 是否保存列表集群模式(true存在)
	 */
	public static boolean isclustermode = false;
	/**
	 * 是否保存列表HOST模式
	 */
	public static boolean isHostModel = false;
	/**
	 * 是否保存列表DB模式
	 */
	public static boolean isdbModel = false;
	/**
	 * HOST模式用于保存list表集群IP
	 */
	public static List<String> hostmodellist = new ArrayList<String>();
	/**
	 * DB模式用于保存DB集群
	 */
	public static List<String> dbmodellist = new ArrayList<String>();
	/**
	 * dbagent执行返回结果
	 */
	public static String messageBox = "";
	/**
	 * 判断实例连接是否一致
	 */
	public static boolean clusterChange = false;
	/**
	 * 判断是否保存提示
	 */
	public static String isSaveSuc = "";
	/**
	 * raidcmd输出信息可见
	 */
	public static boolean isRun = true;
	/**
	 * 是否执行dbagent
	 */
	public static boolean isDoAgent =false;
}
