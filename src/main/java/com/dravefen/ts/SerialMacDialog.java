/*
 * Builds a single modal dialog for editing a terminal's serial number and MAC address in masked
 * input fields, with apply and cancel actions taken from TSUIActionFactory. buildUI must run once
 * first, as it creates the fields the getters read. A model listener fills both fields from the
 * current terminal version's product data, or clears them when there is none, and then sets
 * visibility from the model's showSerialMacDialog flag. The getters hand back the fields' raw
 * masked text.
 */
package com.dravefen.ts;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.text.MaskFormatter;

public class SerialMacDialog {
    public final static SerialMacDialog INSTANCE = new SerialMacDialog();
    
    JDialog theDialog;
    
    private JPanel contentPanel;
    private JFormattedTextField serialNumberField;
    private JFormattedTextField macAddressField;
    private JLabel serialNumberLabel;
    private JLabel macAddressLabel;
    private JButton applyButton;
    private JButton cancelButton;
    
    private SerialMacDialog() {
    }

    public void buildUI(JFrame parent) {
        theDialog = new JDialog(parent, "Serial and Mac", true);
        
        applyButton = new JButton(TSUIActionFactory.INSTANCE.getApplySerialMacAction());
        cancelButton = new JButton(TSUIActionFactory.INSTANCE.getCancelSerialMacAction());
        
        contentPanel = new JPanel();
        
        try {
            MaskFormatter formatter;
            // Mask of three letters or digits followed by eleven digits, fourteen characters in
            // all; unfilled positions show '_'.
            formatter = new MaskFormatter("AAA###########");
            formatter.setPlaceholderCharacter('_');

            serialNumberField = new JFormattedTextField(formatter);
            // Six pairs of hex digits separated by dashes, seventeen characters, for example
            // 00-1A-2B-3C-4D-5E.
            formatter = new MaskFormatter("HH-HH-HH-HH-HH-HH");
            formatter.setPlaceholderCharacter('_');
            macAddressField = new JFormattedTextField(formatter);
        } catch (ParseException ex) {
            // MaskFormatter throws ParseException only for a malformed mask, and both masks are
            // fixed text, so this is turned into an unchecked error.
            throw new InternalError("Invalid Mask for formatter");
        }
        
        serialNumberLabel = new JLabel("Serial Number:");
        macAddressLabel = new JLabel("MAC Address:");
        
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup()
                        .addComponent(serialNumberLabel)
                        .addComponent(macAddressLabel))
                    .addGroup(layout.createParallelGroup()
                        .addComponent(serialNumberField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(macAddressField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(layout.createSequentialGroup()
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(applyButton)
                    .addComponent(cancelButton)));
        // Keeps apply and cancel the same size.
        layout.linkSize(applyButton, cancelButton);
        
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(serialNumberLabel)
                    .addComponent(serialNumberField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(macAddressLabel)
                    .addComponent(macAddressField))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup()
                    .addComponent(applyButton)
                    .addComponent(cancelButton)));
        
        // The layout was built on this panel, so it must become the content pane for the fields
        // and buttons to appear.
        theDialog.setContentPane(contentPanel);
        // Pressing Enter in either field triggers the apply action.
        theDialog.getRootPane().setDefaultButton(applyButton);
        theDialog.pack();
        theDialog.setLocationRelativeTo(parent);
        
        TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Also reacts to terminalVersion, so the fields refresh when the terminal changes.
                // Visibility is read from the model, not from the event value. The fields are filled
                // first, as showing the modal dialog blocks until it is hidden.
                if("showSerialMacDialog".equals(evt.getPropertyName()) || "terminalVersion".equals(evt.getPropertyName())) {
                    if(TSUIModel.INSTANCE.getTerminalVersion() != null) {
                        // Overwrites whatever the user typed with the terminal's stored serial
                        // number each time this handler runs.
                        serialNumberField.setText(TSUIModel.INSTANCE.getTerminalVersion().getProduct().getSerialnr());
                        macAddressField.setText(TSUIModel.INSTANCE.getTerminalVersion().getProduct().getMacaddr());
                    } else {
                        serialNumberField.setText("");
                        macAddressField.setText("");
                    }
                    theDialog.setLocationRelativeTo(theDialog.getParent());
                    // When the flag is false this hides the dialog, so a terminal change while the
                    // flag is off only refreshes the fields.
                    theDialog.setVisible(TSUIModel.INSTANCE.isShowSerialMacDialog());
                }
            }
            
        });
    }
    
    /**
     * The text includes the mask's layout, so a partly filled serial keeps its '_' placeholders.
     */
    public String getSerialNumber() {
        return serialNumberField.getText();
    }
    
    /**
     * Returned with its dashes and any '_' placeholders, for example 00-1A-2B-3C-4D-5E or
     * 00-1A-__-__-__-__.
     */
    public String getMacAddress() {
        return macAddressField.getText();
    }

}
