package main;

import common.CommonUtilSet;
import common.I18N;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;

/**
 * Opens the main window on "localhost" with empty lists, presses buttons as a user would, and
 * answers every Message box with OK, keeping its text in messages.
 */
public abstract class UiTest {

	protected List<String> messages = new ArrayList<String>();

	@Before
	public void openWindow() {
		CommonUtilSet.tablelist.clear();
		CommonUtilSet.testlist.clear();
		CommonUtilSet.DBlist.clear();
		CommonUtilSet.hostlist.clear();
		CommonUtilSet.dbmodellist.clear();
		CommonUtilSet.hostmodellist.clear();
		CommonUtilSet.isclustermode = CommonUtilSet.isHostModel = CommonUtilSet.isdbModel = false;
		DBFlushTable.host = "localhost";
		DBFlushTable.createContents();
		DBFlushTable.shell.open();
		final Display display = DBFlushTable.display;
		final Shell window = DBFlushTable.shell;
		display.timerExec(100, new Runnable() {
			// a box is answered at the tick after the one that saw it, once open() is done
			Shell seen;

			public void run() {
				if (window.isDisposed()) {
					return;
				}
				if (Message.shell == seen && seen != null && !seen.isDisposed()) {
					messages.add(Message.label.getText());
					press(seen, "ok");
				}
				seen = Message.shell;
				display.timerExec(100, this);
			}
		});
	}

	@After
	public void closeWindow() {
		if (!DBFlushTable.shell.isDisposed()) {
			DBFlushTable.shell.dispose();
		}
	}

	static String text(String keyword) {
		return I18N.getMessageByKeyword(keyword);
	}

	/** Runs r once the dialog about to open is up. */
	static void later(Runnable r) {
		DBFlushTable.display.timerExec(200, r);
	}

	static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses the button of that text on the shell. */
	static void press(Shell shell, String keyword) {
		press(button(shell, text(keyword)));
	}

	static Button button(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(text)) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				Button button = button((Composite) control, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** The open shell with that title. */
	static Shell shell(String keyword) {
		for (Shell shell : DBFlushTable.display.getShells()) {
			if (shell.getText().equals(text(keyword))) {
				return shell;
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!DBFlushTable.display.readAndDispatch()) {
				DBFlushTable.display.sleep();
			}
		}
	}
}
