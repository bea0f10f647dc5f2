package com.dravefen.ts.propgrid;

import com.dravefen.tapi.generated.Setting;
import com.dravefen.tapi.generated.Settings;
import com.dravefen.tapi.generated.SettingsGroup;
import com.dravefen.ts.TSUIModel;
import com.dravefen.util.ActivityLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Data model for the xml settings
 *
 */
public class XmlSettingsModel extends AbstractTableModel {
	
	private static final ActivityLog logger = ActivityLog.getLogger(XmlSettingsModel.class);

	private List<XmlSettingsEntry> xmlSettingsList;
	/**
	 * Kept parallel to xmlSettingsList: the same index holds the group or setting node that
	 * produced that row. setValueAt depends on this.
	 */
	private List<Object> xmlNodeList;
	
	private long aid;
	
	public XmlSettingsModel(long aid) {
		xmlSettingsList = new ArrayList<XmlSettingsEntry>();
		xmlNodeList = new ArrayList<Object>();
		this.aid = aid;
		
		//listen to property changes in the model
		TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if("terminalSettings".equals(evt.getPropertyName())
						|| "connected".equals(evt.getPropertyName())) {
					// Any reload clears both lists and fires a full data change, so edits already
					// written to the nodes stay but row objects are replaced.
					loadModelFromXmlSettings();
				}
			}
		});
		
		loadModelFromXmlSettings();
	}
	
	/**
	 * Build the list of settings to show in the property view, by loading the xml into this model
	 */
	private void loadModelFromXmlSettings() {
		// No settings for this aid gives an empty table.
		Settings xmlSettings = TSUIModel.INSTANCE.getTerminalSettings(aid);
		
		xmlSettingsList.clear();
		xmlNodeList.clear();
		
		if(xmlSettings != null) {
			for(SettingsGroup sg : xmlSettings.getSettingsGroup()) {
				// Restarts at 0 for each group. For example, a group with three settings yields
				// rows: group, 0, 1, 2. The renderer stripes on this index's parity.
				int indexInGroup = 0;
				xmlNodeList.add(sg);
				
				//add the group
				xmlSettingsList.add(new XmlSettingsGroup(sg.getName()));
				for(Setting s : sg.getSetting()) {
					xmlNodeList.add(s);
					xmlSettingsList.add(new XmlSettingsEntry(s.getName(), s.getValue(), indexInGroup++));
				}
			}
		}
		
		fireTableDataChanged();
		
	}
	
	@Override
	public int getRowCount() {
		return xmlSettingsList.size();
	}

	@Override
	public int getColumnCount() {
		//Only name and value columns
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {	
		// Both columns get the same entry object; the renderer picks name or value by column.
		return xmlSettingsList.get(rowIndex);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		//only allow the second column to be edited (the value)
		//also never allow to edit a group
		if(xmlSettingsList.get(rowIndex) instanceof XmlSettingsGroup)
			return false;
		return columnIndex == 1;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		//When the value is changed in the view, write that value back to the XML object under the selected terminal
		XmlSettingsEntry entry = (XmlSettingsEntry)aValue;
		Object xmlNode = xmlNodeList.get(rowIndex);
		if(xmlNode instanceof Setting) {
			Setting settingNode = (Setting)xmlNode;
			// The name must still match, so a list rebuilt between edit start and commit is not
			// written into a different setting. A mismatch only logs.
			if(settingNode.getName().equals(entry.getName())) {
				settingNode.setValue(entry.getValue());
				return;
			}
			
		}
		logger.error("Error in XmlSettingsModel. Failed to set setting in xml. Either node type is incorrect of key does not match!");
	}

}
