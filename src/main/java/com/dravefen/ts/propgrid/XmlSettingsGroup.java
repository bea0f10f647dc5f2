package com.dravefen.ts.propgrid;

/**
 * Class that represents a group row in the settings property grid
 *
 */
public class XmlSettingsGroup extends XmlSettingsEntry {

	public XmlSettingsGroup(String name) {
		// Groups carry no value and index 0. The model refuses edits on them.
		super(name, null, 0);
	}
	
}
