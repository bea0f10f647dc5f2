package com.dravefen.ts.propgrid;

/**
 * Class that represents a setting row in the settings property grid: its name, its value and its
 * place in its group
 *
 */
public class XmlSettingsEntry {

	private final String name;
	private String value;
	private final int indexInGroup;

	public XmlSettingsEntry(String name, String value, int indexInGroup) {
		this.name = name;
		this.value = value;
		this.indexInGroup = indexInGroup;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getIndexInGroup() {
		return indexInGroup;
	}

}
