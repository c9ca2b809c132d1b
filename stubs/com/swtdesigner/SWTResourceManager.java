package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the GUI designer's resource manager: the two members this program calls, fonts kept
 * once a name, size and style.
 */
public class SWTResourceManager {

	private static Map<String, Font> fonts = new HashMap<String, Font>();

	public static Font getFont(String name, int size, int style) {
		String key = name + "|" + size + "|" + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getCurrent(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	public static Color getColor(int systemColorId) {
		return Display.getCurrent().getSystemColor(systemColorId);
	}
}
