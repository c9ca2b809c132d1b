package common;

import java.util.ResourceBundle;

/**
 * 界面文字: every text of the windows comes from message.properties by its keyword.
 */
public class I18N {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("message");

	public static String getMessageByKeyword(String keyword) {
		return bundle.getString(keyword);
	}
}
