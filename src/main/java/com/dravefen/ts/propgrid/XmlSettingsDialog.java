package com.dravefen.ts.propgrid;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

public class XmlSettingsDialog extends JDialog {

	private JTextArea textArea;
	private JButton okButton;
	private JButton cancelButton;
	
	public XmlSettingsDialog(Frame aFrame) {
		// Modal, so setVisible(true) blocks until the dialog closes.
		super(aFrame, true);
		textArea = new JTextArea();
		okButton = new JButton();
		cancelButton = new JButton();
		
		add(textArea);
		add(okButton);
		add(cancelButton);
	}
	
	public void setEditText(String text) {
		textArea.setText(text);
	}
	
	/**
	 * Returns whatever the text area holds now, including unconfirmed edits.
	 */
	public String getEditText() {
		return textArea.getText();
	}
	
}
