package com.dravefen.ts.propgrid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the xml settings model that is shown in the property grid view
 *
 */
public class XmlSettingsRenderer extends JLabel implements TableCellRenderer{

	public XmlSettingsRenderer() {
		super();
		// JLabel is transparent by default; without this the background colours never paint.
		setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		//render a group row differently then an entry row
		if(value instanceof XmlSettingsGroup) {
			setBackground(Color.DARK_GRAY);
			setForeground(Color.YELLOW);
			switch(column) {
			case 0:
				setText(((XmlSettingsEntry)value).getName());
				break;
			default:
				//clear the rest of the table cells
				setText("");
				break;
			}
			
		} else if (value instanceof XmlSettingsEntry) {
			setForeground(Color.BLACK);
			//set different color for every other entry
			if((((XmlSettingsEntry)value).getIndexInGroup() % 2) == 0) {
				setBackground(Color.WHITE);
			}
			else {
				setBackground(Color.LIGHT_GRAY);
			}
			
			switch(column) {
			case 0:
				setText(((XmlSettingsEntry)value).getName());
				break;
			default:
				setText(((XmlSettingsEntry)value).getValue());
				break;
			}

		} else {
			// Colours are left over from the last cell painted, since this one label is reused for
			// every cell.
			setText("Invalid value!");
		}
		
		return this;
	}

}
