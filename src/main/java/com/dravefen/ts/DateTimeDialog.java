/*
 * Builds and drives a modal dialog holding one date/time field, read and written in GMT, with
 * Apply and Cancel buttons bound to actions from the shared action factory. buildUI must run
 * first, because the field and the dialog are created only there. A model listener shows or hides
 * the dialog and resets the field to the current time each time it is shown. getDateTime hands
 * back the field's committed value.
 */
package com.dravefen.ts;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Class representing the date / time dialog.
 *
 */
public class DateTimeDialog {

    /**
     * Single shared instance. Nothing is built until buildUI runs.
     */
    public final static DateTimeDialog	INSTANCE = new DateTimeDialog();

    private DateTimeDialog() {
    }

    // swing GUI elements

    JDialog             theDialog;

    private JPanel      contentPanel;
    private JFormattedTextField dateTimeField;
    private JLabel      dateTimeLabel;

    private JButton     applyButton;
    private JButton     cancelButton;

    public void buildUI(JFrame parent) {
        theDialog = new JDialog(parent, "Date / Time", true);

        applyButton = new JButton(TSUIActionFactory.INSTANCE.getApplyDateTimeAction());
        cancelButton = new JButton(TSUIActionFactory.INSTANCE.getCancelDateTimeAction());

        contentPanel = new JPanel();

        // Formats in GMT rather than the local zone, to match the UTC label. An instant at
        // 09:30:00 UTC shows as 09:30:00 even on a machine set two hours ahead, which would
        // otherwise show 11:30:00. Day comes before month, and HH is the 24-hour clock.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        dateTimeField = new JFormattedTextField(df);
        // Starts at the current time, so the field already holds a value before the dialog is
        // first shown.
        dateTimeField.setValue(new Date());
        dateTimeLabel = new JLabel("UTC Date/Time:");

        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Label and stretchable field share one row. The equally sized Apply and Cancel buttons
        // sit below that row and are pushed right by a gap that can grow up to Short.MAX_VALUE.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                    .addGroup(
                            layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup()
                                            .addComponent(dateTimeLabel))
                                .addGroup(layout.createParallelGroup()
                                            .addComponent(dateTimeField,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        )
                    .addGroup(layout.createSequentialGroup()
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
                                    .addComponent(applyButton)
                                    .addComponent(cancelButton)));

        layout.linkSize(new Component[]{applyButton, cancelButton});

        layout.setVerticalGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(dateTimeLabel)
                                                    .addComponent(dateTimeField))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
                                    .addGroup(layout.createParallelGroup()
                                                    .addComponent(applyButton)
                                                    .addComponent(cancelButton))
                                    );

        theDialog.setContentPane(contentPanel);
        theDialog.getRootPane().setDefaultButton(applyButton);
        theDialog.pack();
        theDialog.setLocationRelativeTo(parent);

        TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A terminalVersion change runs the same show-or-hide path as the dialog flag,
                // re-applying the flag's current value.
                if("showDateTimeDialog".equals(evt.getPropertyName())
                        || "terminalVersion".equals(evt.getPropertyName())){
                            // The time is reset only when the dialog is being shown, before the
                            // modal dialog blocks. When it is hidden, the value the user entered
                            // remains available to getDateTime.
                            if(TSUIModel.INSTANCE.isShowDateTimeDialog())
                            {
                            	dateTimeField.setValue(new Date());
                            }
                            
                            // Re-centred on each change, since the owner may have moved after
                            // buildUI first placed the dialog.
                            theDialog.setLocationRelativeTo(theDialog.getParent());
                            theDialog.setVisible(TSUIModel.INSTANCE.isShowDateTimeDialog());
                }
            }
        });
    }

    /**
     * Returns the field's last committed value, not its raw text. Text that does not parse under
     * the dd-MM-yyyy HH:mm:ss pattern is never committed, so the previous Date comes back instead.
     */
    public Date getDateTime() {
        return (Date) dateTimeField.getValue();
    }
}
