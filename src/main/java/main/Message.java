package main;

import common.I18N;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 提示窗口: modal box with one OK button; open() returns once it is pressed or the box is closed.
 */
public class Message extends Dialog {

	public static Object result;

	public static Shell shell;

	public static Label label;

	private String title = "";

	private String message = "";

	/**
	 * Callers pass Display.getCurrent().getActiveShell(), which is null when no shell has the
	 * focus; the main window is the parent then.
	 */
	public Message(Shell parent) {
		super(parent != null ? parent : DBFlushTable.shell, 0);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object open() {

		createContents();

		shell.open();

		shell.layout();

		Display display = getParent().getDisplay();

		while (!shell.isDisposed()) {

			if (!display.readAndDispatch()) {
				display.sleep();
			}

		}

		return result;
	}

	protected void createContents() {

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setText(title);

		shell.setSize(347, 135);

		Button okButton = new Button(shell, SWT.NONE);

		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		okButton.setText(I18N.getMessageByKeyword("ok"));
		okButton.setBounds(142, 71, 63, 26);

		label = new Label(shell, SWT.WRAP);

		label.setBounds(10, 10, 318, 55);
		label.setText(message);

	}

}
