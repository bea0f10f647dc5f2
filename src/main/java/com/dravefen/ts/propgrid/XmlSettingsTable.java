package com.dravefen.ts.propgrid;

import javax.swing.JTable;

/**
 * Property grid of one application's settings: every cell is drawn by XmlSettingsRenderer and the
 * value column is edited with XmlSettingsEditor
 *
 */
public class XmlSettingsTable extends JTable {

	public XmlSettingsTable(XmlSettingsModel model) {
		super(model);
		XmlSettingsEditor editor = new XmlSettingsEditor();
		setDefaultRenderer(Object.class, new XmlSettingsRenderer());
		setDefaultEditor(Object.class, editor);
		// rows as tall as the editor with its button
		setRowHeight(Math.max(getRowHeight(), editor.getTableCellEditorComponent(this,
				new XmlSettingsEntry("", "", 0), false, 0, 1).getPreferredSize().height));
		// an edit is committed when focus moves on, e.g. to Send Settings
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

}
