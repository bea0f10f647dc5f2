/*
 * Edits settings entries inside a table cell, using a text area plus a button that opens a larger
 * modal text box. getTableCellEditorComponent remembers the entry and loads its value. The button
 * copies that text into the popup and copies it back only on OK. getCellEditorValue writes the
 * in-place text into the same entry object and returns it. The popup's area and scroll pane are
 * built once and reused for every cell.
 */
package com.dravefen.ts.propgrid;

import com.dravefen.ts.TSUIView;
import com.dravefen.util.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class XmlSettingsEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	/**
	 * Set by getTableCellEditorComponent; getCellEditorValue and actionPerformed depend on it
	 * having been set first.
	 */
	private XmlSettingsEntry currentValue;
	private JPanel editorPanel;
	private JTextArea inPlaceTextArea;
	private JButton openDialogButton;
	
	//for the dialog popup
	private JTextArea editArea;
	private JScrollPane scrollPane;
	private Object[] options = {"OK", "Cancel"};
	
	public XmlSettingsEditor() {
		super();
		editorPanel = new JPanel();
		editorPanel.setLayout(new BorderLayout());
		
		inPlaceTextArea = new JTextArea();
		inPlaceTextArea.setAutoscrolls(true);
		openDialogButton = new JButton(UITools.loadImageIconFromResource(TSUIView.class, "icons/edit_entry16.png"));
		openDialogButton.setMargin(new Insets(0, 0, 0, 0));
		openDialogButton.addActionListener(this);
		editorPanel.add(inPlaceTextArea);
		editorPanel.add(openDialogButton, BorderLayout.EAST);
		
		editArea = new JTextArea(10, 50);
		editArea.setAutoscrolls(true);
		scrollPane = new JScrollPane(editArea);
	}
	
	public void pack() {
	}

	@Override
	public Object getCellEditorValue() {
		currentValue.setValue(inPlaceTextArea.getText());
		return currentValue;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if(value instanceof XmlSettingsEntry) {
			currentValue = (XmlSettingsEntry)value;
			inPlaceTextArea.setText(currentValue.getValue());
			return editorPanel;
		}
		//in case the value is null or wrong type, return no editor
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//build modal dialog with text area
		editArea.setText(inPlaceTextArea.getText());
		// showOptionDialog returns the index of the chosen option. OK is index 0, which equals
		// OK_OPTION; Cancel returns 1 and closing the window returns -1, and both keep the old
		// text.
		int optionResult = JOptionPane.showOptionDialog(editorPanel, scrollPane, "Edit " + currentValue.getName(),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		//when ok is pressed copy the value
		if(optionResult == JOptionPane.OK_OPTION) {
			inPlaceTextArea.setText(editArea.getText());
		}
	}
	
}
