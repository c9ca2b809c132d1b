/*
 * Shows a small fixed-size window centred on the screen with a localized message and a quit
 * button, and closes itself once another part of the program clears shellIntOpen. The constructor
 * builds and shows the frame, then starts a watcher thread that runs run() and polls the flag. The
 * quit button instead calls destroy on Processrun.p and ends the JVM with status 0.
 */
package interfaces;

import common.I18N;
import common.Processrun;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

// 退出时提示窗口
public class Close extends JFrame implements Runnable {

	private static final long serialVersionUID = 1L;

	public static int width;

	public static int height;

	Thread watcher;

	/**
	 * Shared by all instances and read by the watcher thread; volatile so a write from another
	 * thread is seen on the next poll. Setting it to false is the only way run() leaves its loop.
	 */
	public static volatile boolean shellIntOpen = true;

	public Close() {

		int thisW = 380;

		int thisH = 150;

		super.setSize(thisW, thisH);

		width = Toolkit.getDefaultToolkit().getScreenSize().width;

		height = Toolkit.getDefaultToolkit().getScreenSize().height;

		JPanel panel = (JPanel) getContentPane();

		JPanel cenPanel = new JPanel();

		JButton b = new JButton(I18N.getMessageByKeyword("quit"));

		b.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				Processrun.p.destroy();
				System.exit(0);
			}

		});

		b.setBounds(0, 0, 50, 30);

		b.setVisible(true);
		b.requestFocus();

		cenPanel.add(b);

		panel.add(cenPanel, BorderLayout.PAGE_END);

		Label lb = new Label(I18N.getMessageByKeyword("conmessage"));
		lb.setAlignment(Label.CENTER);
		add(lb);
		// Centres the frame using the full screen size; on a 1920x1080 screen it lands at (770,
		// 465).
		setLocation((width - thisW) / 2, (height - thisH) / 2);

		super.setResizable(false);

		super.setVisible(true);

		super.setTitle(I18N.getMessageByKeyword("dbflushtitle"));

		// The title-bar close does nothing, so the window goes away only through the quit button
		// or the watcher.
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		setIconImage(Toolkit.getDefaultToolkit().getImage("./flush.gif"));

		watcher = new Thread(this);
		watcher.start();

	}

	@Override
	public void run() {

		while (true) {

			try {
				// An interrupt is printed and the loop goes on, so the frame is disposed at most
				// about one 622 ms sleep after the flag is cleared.
				Thread.sleep(622);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!shellIntOpen) {
				break;
			}
		}
		dispose();

	}

}
