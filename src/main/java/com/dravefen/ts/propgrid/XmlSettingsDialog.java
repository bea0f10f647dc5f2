/*
 * Modal dialog with one text area filling the centre and two buttons in a row below it.
 * setEditText and getEditText move text in and out of the area.
 */
package com.dravefen.ts.propgrid;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class XmlSettingsDialog extends JDialog {

	private JTextArea textArea;
	private JButton okButton;
	private JButton cancelButton;
	
	public XmlSettingsDialog(Frame aFrame) {
		// The true argument makes the dialog modal over the given frame.
		super(aFrame, true);
		textArea = new JTextArea();
		okButton = new JButton();
		cancelButton = new JButton();
		
		// The text fills the centre, with both buttons in a row below it.
		add(textArea);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public void setEditText(String text) {
		textArea.setText(text);
	}
	
	/**
	 * Returns the text area's current contents, including any user edits.
	 */
	public String getEditText() {
		return textArea.getText();
	}
	
}
