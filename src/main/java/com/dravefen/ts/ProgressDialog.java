/*
 * Builds a single non-modal, fixed-size progress window: a tools icon, a task label and a cancel
 * button across the top, with a progress bar and a status line beneath. It is driven entirely by
 * TSUIModel property events: "showProgressDialog" shows or hides it, "progressStatus" sets the
 * status text, "progressPrec" sets the bar value and "progressInditerminate" switches the bar's
 * indeterminate mode. buildUI must run once before any such event arrives, because the handler
 * dereferences the components it creates. Every model event is logged before and after handling.
 */
package com.dravefen.ts;

import com.dravefen.util.ActivityLog;
import com.dravefen.util.ui.UITools;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

public class ProgressDialog extends JDialog {
    
    private final static ActivityLog logger = ActivityLog.getLogger(ConnectDialog.class);
    public final static ProgressDialog INSTANCE = new ProgressDialog();
    
    private JDialog theDialog;              //progress dialog
    private JLabel iconLabel;               //tools icon
    private JLabel taskLabel;               //task title
    private JProgressBar progressBar;       //bar
    private JLabel statusLabel;             //status text
    private JButton cancelButton;           //cancel operation

    private ProgressDialog() {
    }
    
    public void buildUI(JFrame parent) {
        // Non-modal, so setVisible(true) returns at once and later progress events can still be
        // handled while the window is showing.
        theDialog = new JDialog(parent, "Terminal Connection", false);
        theDialog.setResizable(false);
        
        //  icon
        iconLabel = new JLabel(UITools.loadImageIconFromResource(TSUIView.class, "icons/TerminalSettings.gif"));
        
        //  label
        taskLabel = new JLabel("Task");
        
        //  progress bar
        progressBar = new JProgressBar();
        
        //  status
        statusLabel = new JLabel("Progress");
        
        //  cancel
        cancelButton = new JButton(TSUIActionFactory.INSTANCE.getProgressCancelAction());
        
        GroupLayout layout = new GroupLayout(theDialog.getContentPane());
        theDialog.getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Minimum, preferred and maximum are all 400, fixing the bar and status line at 400 pixels
        // wide; with resizing off, that width sets the window's width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(progressBar, 400, 400, 400)
                .addComponent(statusLabel, 400, 400, 400)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(iconLabel)
                    .addComponent(taskLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cancelButton)));
                
        // The stretchable gap keeps the cancel button at the bottom, below the status line.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(iconLabel)
                    .addComponent(taskLabel))
                .addComponent(progressBar)
                .addComponent(statusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cancelButton));
                
        theDialog.pack();
        theDialog.setLocationRelativeTo(parent);
        
        TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Logs every model property change, including the many this dialog ignores.
                logger.info("Model Change: " + evt.getPropertyName() + " = " + evt.getNewValue());
                
                if("showProgressDialog".equals(evt.getPropertyName())) {
                    theDialog.setLocationRelativeTo(theDialog.getParent());
                    theDialog.setVisible((Boolean)evt.getNewValue());
                } else if("progressStatus".equals(evt.getPropertyName())) {
                    statusLabel.setText((String)evt.getNewValue());
                } else if("progressPrec".equals(evt.getPropertyName())) {
                    // The bar keeps JProgressBar's default range of 0 to 100, so the value acts as
                    // a percentage: 50 fills half the bar.
                    progressBar.setValue((Integer)evt.getNewValue());  
                } else if("progressInditerminate".equals(evt.getPropertyName())) {
                    // While true the bar animates and the value set above is not shown.
                    progressBar.setIndeterminate((Boolean)evt.getNewValue());
                }
                logger.info("Handler end");
            }
            
        });
        
    }
    
}
