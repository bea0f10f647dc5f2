/*
 * Builds and runs a single modal dialog for choosing an encrypted firmware file (.efr), showing
 * its name, hardware version, creation date and size, and offering confirm and cancel actions
 * taken from TSUIActionFactory. buildUI must be called once before anything else, since every
 * component is created there and stays null until then. The chooser button never fills the fields
 * itself; it only writes the chosen file into TSUIModel, and the model listener fills the path
 * field and the four info labels from each "firmwareFile" event. The same listener shows or hides
 * the dialog on "showFirmwareDialog", and getSelectedEfrFile reads the path back from the text
 * field.
 */
package com.dravefen.ts;

import com.dravefen.util.EfrFile;
import com.dravefen.util.ui.UITools;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FirmwareDialog {
    public final static FirmwareDialog INSTANCE = new FirmwareDialog();
    
    private JDialog theDialog;
    private JLabel fileInputLable;
    private JTextField fileInputField;
    private JButton fileChooserButton;
    private JFileChooser fileChooser;
    
    private JLabel fwNameLabel;
    private JLabel fwHardwareVersionLabel;
    private JLabel fwCreationDataLabel;
    private JLabel fwFilesizeLabel;
    private JLabel fwNameField;
    private JLabel fwHardwareVersionField;
    private JLabel fwCreationDataField;
    private JLabel fwFilesizeField;
    
    private JButton uploadButton;
    private JButton cancelButton;

    private FirmwareDialog() {
    }

    public void buildUI(JFrame parent) {
        theDialog = new JDialog(parent, "Upload Firmware", true);
        
        fileChooser = new JFileChooser();
        // The chooser starts in the process's working directory and keeps its own state between
        // openings, since it is created once per buildUI.
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        
        FileFilter filter = new FileNameExtensionFilter("Encrypted Firmware Files", "efr");
        fileChooser.addChoosableFileFilter(filter);

       
        //  build ui components
        //  fileInputLable, fileInputField, fileChooserButton
        fileInputLable = new JLabel("Firmware File:");
        fileInputField = new JTextField(20);
        fileChooserButton = new JButton(new AbstractAction("", UITools.loadImageIconFromResource(TSUIView.class, "icons/Open16.gif")) {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Preselects the file currently held by the model so the chooser reopens where the
                // user last was.
                fileChooser.setSelectedFile(TSUIModel.INSTANCE.getFirmwareFile());
                if(JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(theDialog)) {
                    // Only an approved choice reaches the model; cancelling the chooser leaves the
                    // model and the displayed fields unchanged.
                    TSUIModel.INSTANCE.setFirmwareFile(new EfrFile(fileChooser.getSelectedFile().getAbsolutePath()));
                }
            }
        });
        
        //  firmware file info
        //  fwNameLabel, fwHardwareVersionLabel, fwCreationDataLabel, fwFilesizeLabel,
        //  fwNameField, fwHardwareVersionField, fwCreationDataField, fwFilesizeField
        fwNameLabel = new JLabel("Firmware Name:");
        fwHardwareVersionLabel = new JLabel("Hardware Version:");
        fwCreationDataLabel = new JLabel("Firmware Date:");
        fwFilesizeLabel = new JLabel("Firmware Size:");
        fwNameField = new JLabel();
        fwHardwareVersionField = new JLabel();
        fwCreationDataField = new JLabel();
        fwFilesizeField = new JLabel();
        
        //  upload | cancel
        //  uploadButton, cancelButton
        uploadButton = new JButton(TSUIActionFactory.INSTANCE.getConfirmFWUploadAction());
        cancelButton = new JButton(TSUIActionFactory.INSTANCE.getCancelFWUploadAction());
        
        //  layout
        GroupLayout layout = new GroupLayout(theDialog.getContentPane());
        theDialog.getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        
        // Horizontally there are three columns (labels, values, chooser button), and beneath them
        // a row whose stretchable gap pushes the two buttons to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup()
                        .addComponent(fileInputLable)
                        .addComponent(fwNameLabel)
                        .addComponent(fwHardwareVersionLabel)
                        .addComponent(fwCreationDataLabel)
                        .addComponent(fwFilesizeLabel))
                    .addGroup(layout.createParallelGroup()
                        .addComponent(fileInputField)
                        .addComponent(fwNameField)
                        .addComponent(fwHardwareVersionField)
                        .addComponent(fwCreationDataField)
                        .addComponent(fwFilesizeField))
                    .addComponent(fileChooserButton))
                .addGroup(layout.createSequentialGroup()
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(uploadButton)
                    .addComponent(cancelButton)));
        // Gives both buttons the same size, so the wider caption sets the width of both.
        layout.linkSize(uploadButton, cancelButton);
        
        // Each row is baseline-aligned so label text lines up with the field text; the stretchable
        // gap pushes the buttons to the bottom when the dialog grows.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fileInputLable)
                    .addComponent(fileInputField)
                    .addComponent(fileChooserButton))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fwNameLabel)
                    .addComponent(fwNameField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fwHardwareVersionLabel)
                    .addComponent(fwHardwareVersionField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fwCreationDataLabel)
                    .addComponent(fwCreationDataField))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fwFilesizeLabel)
                    .addComponent(fwFilesizeField))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup()
                    .addComponent(uploadButton)
                    .addComponent(cancelButton)));
                
        // Packing first gives the dialog its real size, which setLocationRelativeTo needs to
        // center it over the parent.
        theDialog.pack();
        theDialog.setLocationRelativeTo(parent);

        TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("showFirmwareDialog".equals(evt.getPropertyName())) {
                    // Re-centered on each show because the parent may have moved since buildUI.
                    theDialog.setLocationRelativeTo(theDialog.getParent());
                    // Because the dialog is modal, passing true here blocks this handler until the
                    // dialog is hidden again.
                    theDialog.setVisible((Boolean)evt.getNewValue());
                } else if("firmwareFile".equals(evt.getPropertyName())) {
                    EfrFile efr = (EfrFile)evt.getNewValue();
                    if(efr != null) {
                        fileInputField.setText(efr.getAbsolutePath());
                        fwNameField.setText(efr.getName());
                        fwHardwareVersionField.setText(efr.getHardwareVersion().name());
                        // The date uses the default locale's date-time style, so its text differs
                        // between systems.
                        fwCreationDataField.setText(SimpleDateFormat.getDateTimeInstance().format(efr.getCreationDate()));
                        // The size is shown as a bare number with no unit, built by string
                        // concatenation.
                        fwFilesizeField.setText(efr.getApplicationSize() + "");
                    } else {
                        // A null file clears every field, so no details from an earlier file stay
                        // visible.
                        fileInputField.setText("");
                        fwNameField.setText("");
                        fwHardwareVersionField.setText("");
                        fwCreationDataField.setText("");
                        fwFilesizeField.setText("");
                    }
                }
            }
            
        });
    }

    /**
     * Builds a fresh EfrFile from whatever the text field holds; the field is editable, so a typed
     * path is used here even though it never went through the model or filled the info labels.
     */
    public EfrFile getSelectedEfrFile() {
        return new EfrFile(fileInputField.getText());
    }

}
