/*
 * Builds the settings table for aid 45057 from a connected model and checks its rows. Each group
 * has a row of its own, followed by that group's settings. An edit made in the value column's
 * editor must be written into the model's Setting. The model is disconnected after the test.
 */
package com.dravefen.ts.propgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravefen.tapi.generated.Setting;
import com.dravefen.ts.StandInTerminals;
import com.dravefen.ts.TSUIModel;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/**
 * An application's settings tab.
 */
public class XmlSettingsTableTest {

	@After
	public void disconnect() throws Exception {
		TSUIModel.INSTANCE.disconnect();
	}

	@Test
	public void listsGroupsThenSettingsAndEditsReachTheSettingNode() throws Exception {
		TSUIModel.INSTANCE.initModel(true);
		StandInTerminals.connect(StandInTerminals.start());
		XmlSettingsModel model = new XmlSettingsModel(45057);
		XmlSettingsTable table = new XmlSettingsTable(model);

		// Display: Brightness, Language; Power: Sleep after (s)
		assertEquals(5, model.getRowCount());
		// Column 0 of a group row holds an XmlSettingsGroup. The next line reads it as an
		// XmlSettingsEntry, so a group row still has a name.
		assertTrue(model.getValueAt(0, 0) instanceof XmlSettingsGroup);
		assertEquals("Display", ((XmlSettingsEntry) model.getValueAt(0, 0)).getName());
		assertEquals("Language", ((XmlSettingsEntry) model.getValueAt(2, 1)).getName());
		assertTrue(model.getValueAt(3, 0) instanceof XmlSettingsGroup);

		// Row 2 is Language, the second setting of the first group. The editor is a panel whose
		// first component is the text area.
		assertTrue(table.editCellAt(2, 1));
		((JTextArea) ((JPanel) table.getEditorComponent()).getComponent(0)).setText("nl");
		// stopCellEditing commits the text. It must reach setting 1 of group 0 in the settings the
		// model holds for the aid.
		table.getCellEditor().stopCellEditing();

		Setting language = TSUIModel.INSTANCE.getTerminalSettings(45057).getSettingsGroup().get(0).getSetting().get(1);
		assertEquals("nl", language.getValue());
	}
}
