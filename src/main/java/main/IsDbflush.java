/*
 * Modal SWT confirmation dialog whose answer is stored in the shared flag CommonUtilSet.isDoAgent
 * instead of being returned. open() calls createContents(), shows the shell and keeps dispatching
 * events until OK or Cancel disposes it, which blocks the caller until then. OK sets the flag to
 * true and Cancel sets it to false. If the window is closed from its title bar, the flag keeps its
 * earlier value.
 */
package main;

import common.CommonUtilSet;
import common.I18N;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class IsDbflush extends Dialog {

	/**
	 * open() returns this field, but nothing in this class sets it, so here it is always null.
	 */
	public static Object result;

	/**
	 * Static and replaced on each createContents(), which is why the listeners dispose whichever
	 * shell was built last.
	 */
	public static Shell shell;

	public static Label label;

	public IsDbflush(Shell parent, int style) {
		super(parent, style);
	}

	public IsDbflush(Shell parent) {

		this(parent, 0);
	}

	public Object open() {

		createContents();

		shell.open();

		shell.layout();

		Display display = getParent().getDisplay();

		// The loop returns only after a button handler has disposed the shell.
		while (!shell.isDisposed()) {

			if (!display.readAndDispatch()) {
				display.sleep();
			}

		}

		return result;
	}

	protected void createContents() {

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		shell.setText(I18N.getMessageByKeyword("warnning"));

		shell.setSize(347, 115);

		Button okButton = new Button(shell, SWT.NONE);

		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CommonUtilSet.isDoAgent = true;
				shell.dispose();
			}
		});

		okButton.setText(I18N.getMessageByKeyword("ok"));
		okButton.setBounds(100, 51, 63, 26);

		Button cancelButton = new Button(shell, SWT.NONE);

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CommonUtilSet.isDoAgent = false;
				shell.dispose();
			}
		});

		cancelButton.setText(I18N.getMessageByKeyword("cancel"));
		cancelButton.setBounds(178, 51, 63, 26);

		label = new Label(shell, SWT.NONE);

		label.setBounds(10, 10, 308, 22);
		label.setText(I18N.getMessageByKeyword("besure"));

	}

}
