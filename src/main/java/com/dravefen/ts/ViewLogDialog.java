/*
 * Provides one shared modal dialog that shows the terminal log. buildUI must run once before
 * anything else: it creates the dialog over the given frame and puts a read-only monospaced log
 * area above a stop button and a close button. It then registers a listener on TSUIModel. After
 * that, the dialog is shown or hidden only when the model's showLogViewDialog property changes,
 * and it is re-centred on its parent each time.
 */
package com.dravefen.ts;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ViewLogDialog {

	/**
	 * The private constructor means this is the only instance.
	 */
	public static final ViewLogDialog INSTANCE = new ViewLogDialog();

	/**
	 * Stays null until buildUI runs.
	 */
	JDialog theDialog;
	private JPanel contentPanel;
	private JTextArea logTextArea;
	private JScrollPane logAreaPane;
	
	private JButton closeButton;
	private JButton stopLoadButton;

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ViewLogDialog()
	{
		//format the date to always be GMT 0
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		// A zero-offset GMT calendar makes formatted times independent of the machine's local time
		// zone.
		format.setCalendar(cal);
	}

	public void buildUI(JFrame parent) {
		// The third argument makes the dialog modal, so while it is visible it blocks input to the
		// parent frame.
		theDialog = new JDialog(parent, "Terminal Log", true);

		closeButton = new JButton(TSUIActionFactory.INSTANCE.getCloseLogAction());
		stopLoadButton = new JButton(TSUIActionFactory.INSTANCE.getStopLogAction());
		contentPanel = new JPanel();

		logTextArea = new JTextArea(TSUIModel.INSTANCE.getTerminalLogModel());
		logTextArea.setFont(new Font("Monospaced", Font.PLAIN, 15));
		logTextArea.setEditable(false);

		logAreaPane = new JScrollPane(logTextArea);

		GroupLayout layout = new GroupLayout(contentPanel);
		contentPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// The log pane grows from its default width up to 1000, and the stretchable gap pushes
		// both buttons to the right edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup()
				.addComponent(logAreaPane, GroupLayout.DEFAULT_SIZE, 1000, 1000)
				.addGroup(layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(stopLoadButton)
						.addComponent(closeButton))
				);

		// The pane is capped at a height of 500, and the stretchable gap keeps the button row at
		// the bottom.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.addComponent(logAreaPane, GroupLayout.DEFAULT_SIZE, 500, 500)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup()
						.addComponent(stopLoadButton)
						.addComponent(closeButton))
				);

		theDialog.setContentPane(contentPanel);
		// Pressing Enter in the dialog triggers the close action.
		theDialog.getRootPane().setDefaultButton(closeButton);
		// Packing first gives the dialog its size, which setLocationRelativeTo needs in order to
		// centre it.
		theDialog.pack();
		theDialog.setLocationRelativeTo(parent);

		TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if("showLogViewDialog".equals(evt.getPropertyName())) {
					theDialog.setLocationRelativeTo(theDialog.getParent());
					// The dialog is modal, so setting it visible blocks this listener call until
					// the dialog is hidden again.
					theDialog.setVisible(TSUIModel.INSTANCE.isShowLogViewDialog());

				}
			}
		});
	}

}
