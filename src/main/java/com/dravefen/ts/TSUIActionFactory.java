/*
 * Builds the application's single set of Swing actions and keeps their enabled states in step with
 * the shared TSUIModel. Most actions either set a dialog flag on the model, make a short model
 * call on the event thread, or start a SwingWorker that talks to the terminal in the background.
 * Every worker is stored in one shared field, so the progress dialog's Cancel action stops
 * whichever worker started last. Each worker raises the progress dialog in doInBackground, then in
 * done unwraps the result of get(), reports an error or success in a message box, and hides the
 * progress dialog. bindToModel must be called for the enabled states to follow the model.
 */
package com.dravefen.ts;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Versions;
import com.dravefen.util.ActivityLog;
import com.dravefen.util.EfrFile;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBException;

/**
 * Instantiate actions and provide them to components
 * Bind actions to a model
 *
 */
public class TSUIActionFactory {

    /**
     * Single shared instance; the constructor is private, so every component gets its actions from
     * this object and they all share one currentWorker.
     */
    public static final TSUIActionFactory INSTANCE = new TSUIActionFactory();

    /**
     * This is initialised after INSTANCE, so it is still null while the constructor and the action
     * field initialisers run. The actions only use it once performed, by which time class
     * initialisation has finished.
     */
    private static final ActivityLog logger = ActivityLog.getLogger(TSUIActionFactory.class);

    /**
     * Holds the worker most recently started by any action. Each new start overwrites it, so
     * cancelTaskAction can only reach that latest worker. It is not cleared when the worker
     * finishes, and cancelling a finished SwingWorker has no effect.
     */
    private SwingWorker<Void, String> currentWorker; // Used to cancel task when approuriate


    // Private to prevent other instantiation
    private TSUIActionFactory() {}

    /**
     * Bind the {@link Action}s from this factory to a model's properties.
     * This will declare bindings effecting things like what actions are enabled
     * or available to be called at any given moment.
     */
    public void bindToModel() {
        // Only the connected and firmwareFile properties change which actions are enabled; events
        // for any other model property are ignored.
        TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if(    "connected".equals(evt.getPropertyName())  ||
                       "firmwareFile".equals(evt.getPropertyName()) ) {
                    updateFromModel();
                }
            }
        });

        // The listener only reacts to later changes, so the enabled states are set once here from
        // the model's current values.
        updateFromModel();
    }

    // Set enabled status of actions according to model values
    private void updateFromModel() {

        // Connection state splits the actions into two groups: Connect and Edit Keys only while
        // disconnected, and Disconnect and every terminal operation only while connected. Actions
        // not set here, such as save, load, exit and the dialogs' cancel and apply actions, keep
        // the default enabled state of AbstractAction.
        boolean connected = TSUIModel.INSTANCE.isConnected();
        connectAction.setEnabled(!connected);
        disconnectAction.setEnabled(connected);

        uploadFWAction.setEnabled(connected);
        // This value is replaced at the end of the method by the firmware file check.
        confirmFWUploadAction.setEnabled(connected);

        getLogAction.setEnabled(connected);

        sendSettingsAction.setEnabled(connected);
        retrieveSettingsAction.setEnabled(connected);
        // Keys are edited while not connected, before a link is made with them.
        editKeysAction.setEnabled(!connected);

        setDateTimeAction.setEnabled(connected);

        setSerialMacAction.setEnabled(connected);

        // Do we have a valid efr file selected?
        EfrFile efrFile = TSUIModel.INSTANCE.getFirmwareFile();
        // Overrides the connection-based value set above. Start Upload is enabled only when the
        // model holds a firmware file and isValidEfr returns true, whatever the connection state;
        // a null file disables it.
        confirmFWUploadAction.setEnabled(efrFile != null &&
                                         efrFile.isValidEfr());
    }

    /* -----------------------------------------------------------------------------------------
     *          Connect dialog Actions
     * -----------------------------------------------------------------------------------------*/

    /** Show connect dialog */
    private Action connectAction = new AbstractAction("Connect") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Connect Clicked");
            // Only sets the model flag; no connection is attempted until the dialog's own Connect
            // action runs.
            TSUIModel.INSTANCE.setShowConnectDialog(true);
        }
    };
    public Action getConnectAction() { return connectAction; }

    /** Confirm connection parameters chosen in connect dialog */
    private Action confirmConnectAction = new AbstractAction("Connect") {
        @Override
        public void actionPerformed(ActionEvent event) {

            // Copy all connection parameters from the connect dialog into the model
            logger.debug("Confirm Connect Clicked");
            // All parameters are stored in the model before the worker is created, so they are in
            // place before connect() runs on the background thread. Host and port are read first:
            // each model change refreshes the dialog's fields from the model.
            String hostname = ConnectDialog.INSTANCE.getHostname();
            int port = ConnectDialog.INSTANCE.getPort();
            TSUIModel.INSTANCE.setConnectionType(ConnectDialog.INSTANCE.getConnectionType());
            TSUIModel.INSTANCE.setHostname(hostname);
            TSUIModel.INSTANCE.setPort(port);
            TSUIModel.INSTANCE.setComPort(ConnectDialog.INSTANCE.getComPort());
            TSUIModel.INSTANCE.setBaudRate(ConnectDialog.INSTANCE.getBaudRate());

            TSUIModel.INSTANCE.setShowConnectDialog(false); // Hide the connect dialog
            // Replaces any earlier reference in currentWorker, so the progress dialog's Cancel
            // targets this connect.
            currentWorker = new ConnectWorker();
            currentWorker.execute(); // Call connection in a new worker to get responsive GUI
        }
    };
    public Action getConfirmConnectAction() { return confirmConnectAction; }

    /** Cancel connect dialog */
    private Action cancelConnectAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel Connect Clicked");
            // Closes the dialog without copying any of its values into the model, so the previous
            // connection parameters stay as they were.
            TSUIModel.INSTANCE.setShowConnectDialog(false);
        }
    };
    public Action getCancelConnectAction() { return cancelConnectAction; }

    /* -----------------------------------------------------------------------------------------
     *          Connect Actions
     * -----------------------------------------------------------------------------------------*/

    /*
     * Disconnects from the terminal
     */
    private Action disconnectAction = new AbstractAction("Disconnect") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Disconnect Clicked");
            try {
                // Disconnect runs synchronously on the event thread rather than in a worker, so
                // the UI waits until it returns.
                TSUIModel.INSTANCE.disconnect();
            } catch (TerminalInfException e) {
                // The dialog shows the localized message of the exception's cause, not of the
                // TerminalInfException itself.
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Disconnect Error", JOptionPane.ERROR_MESSAGE);
            }

        }
    };
    public Action getDisconnectAction() { return disconnectAction; }

    /* -----------------------------------------------------------------------------------------
     *          Firmware Upload Actions
     * -----------------------------------------------------------------------------------------*/

    /**
     * Show the firmware dialog
     */
    private Action uploadFWAction = new AbstractAction("Upload Firmware") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Select FW File Clicked");
            // Only opens the firmware dialog; the file is chosen and the upload is started from
            // that dialog's Start Upload action.
            TSUIModel.INSTANCE.setShowFirmwareDialog(true);
        }
    };
    public Action getUploadFWAction() { return uploadFWAction; }

    /**
     * Confirm firmware settings from firmware upload dialog
     */
    private Action confirmFWUploadAction = new AbstractAction("Start Upload") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Select FW File Clicked");
            // The selected file is stored in the model before the worker starts, since
            // uploadFirmware takes no arguments and the file reaches it only through the model.
            TSUIModel.INSTANCE.setFirmwareFile(FirmwareDialog.INSTANCE.getSelectedEfrFile());
            TSUIModel.INSTANCE.setShowFirmwareDialog(false);
            currentWorker = new FWUploadWorker();
            currentWorker.execute();
        }
    };
    public Action getConfirmFWUploadAction() { return confirmFWUploadAction; }

    /**
     * Cancel firmware upload dialog
     */
    private Action cancelFWUploadAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel FW Upload Clicked");
            // Closes the dialog without storing the chosen file in the model.
            TSUIModel.INSTANCE.setShowFirmwareDialog(false);
        }
    };
    public Action getCancelFWUploadAction() { return cancelFWUploadAction; }

    /* -----------------------------------------------------------------------------------------
     *          Settings Actions
     * -----------------------------------------------------------------------------------------*/

    private Action sendSettingsAction = new AbstractAction("Send Settings") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Send Settings Clicked");
            // The worker calls sendSettings for each application in the terminal version. The same
            // action also runs directly after settings are loaded from disk.
            currentWorker = new SendSettingsWorker();
            currentWorker.execute();
        }
    };
    public Action getSendSettingsAction() { return sendSettingsAction; }

    private Action retrieveSettingsAction = new AbstractAction("Retrieve Settings") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Retrieve Settings Clicked");
            // The worker fetches the settings for each application AID into the model in the
            // background.
            currentWorker = new RetrieveSettingsWorker();
            currentWorker.execute();
        }
    };
    public Action getRetrieveSettingsAction() { return retrieveSettingsAction; }


    /* -----------------------------------------------------------------------------------------
     *          LOG Actions
     * -----------------------------------------------------------------------------------------*/

    private Action getLogAction = new AbstractAction("Get Log") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Get Log Clicked");
            try {
                // Runs synchronously on the event thread, unlike the settings operations that use
                // workers. The log view opens only when retrieveLog returns without throwing.
                TSUIModel.INSTANCE.retrieveLog(); // New loader and messages from loader
                TSUIModel.INSTANCE.setShowLogViewDialog(true);
            } catch (TerminalInfException e) {
                // Here the exception's own localized message is shown, where the disconnect and
                // exit errors show their cause's message.
                JOptionPane.showMessageDialog(null, e.getLocalizedMessage(),
                        "Retrieve Error", JOptionPane.ERROR_MESSAGE);

            }
        }
    };
    public Action getGetLogAction() { return getLogAction; }

    public Action closeLogAction = new AbstractAction("Close") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Close Log Clicked");
            TSUIModel.INSTANCE.setShowLogViewDialog(false);
        }
    };
    public Action getCloseLogAction() { return closeLogAction; }


    private Action stopLogAction = new AbstractAction("Stop") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Stop Log Clicked");
            // Stops the log loader through the model. It is separate from currentWorker, so the
            // progress dialog's Cancel does not reach it.
            TSUIModel.INSTANCE.cancelLogLoader();
        }
    };
    public Action getStopLogAction() { return stopLogAction; }

    /* -----------------------------------------------------------------------------------------
     *          Common Actions
     * -----------------------------------------------------------------------------------------*/

    /**
     * Cancel any ongoing task by stopping the current worker
     */
    private Action cancelTaskAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel Clicked");

            // cancel(true) may interrupt a running doInBackground, and that worker's done then
            // gets a CancellationException from get(). The null check covers a press before any
            // worker has been started.
            if( currentWorker != null ) { currentWorker.cancel(true); }
            // The progress dialog is hidden at once instead of waiting for the worker's done,
            // which hides it again.
            TSUIModel.INSTANCE.setShowProgressDialog(false);
        }
    };
    public Action getProgressCancelAction() { return cancelTaskAction; }

    /* -----------------------------------------------------------------------------------------
     *          Serial / Mac Actions
     * -----------------------------------------------------------------------------------------*/

    private Action setSerialMacAction = new AbstractAction("Set Serial/Mac") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Set Serial Mac Action Clicked");
            // Only opens the dialog; the serial and MAC are read from SerialMacDialog later, by
            // ApplySerialMacWorker.
            TSUIModel.INSTANCE.setShowSerialMacDialog(true);
        }
    };
    public Action getSetSerialMacAction() { return setSerialMacAction; }

    private Action cancelSerialMacAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel Serial Mac Clicked");
            TSUIModel.INSTANCE.setShowSerialMacDialog(false);
        }
    };
    public Action getCancelSerialMacAction() { return cancelSerialMacAction; }

    private Action applySerialMacAction = new AbstractAction("Apply") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Apply serial mac clicked");

            // This action does not clear the serial/MAC dialog flag; only the Cancel action above
            // does that.
            currentWorker = new ApplySerialMacWorker();
            currentWorker.execute();
        }
    };
    public Action getApplySerialMacAction() { return applySerialMacAction; }

    /* -----------------------------------------------------------------------------------------
     *          Date Time Actions
     * -----------------------------------------------------------------------------------------*/

    private Action setDateTimeAction = new AbstractAction("Set Date/Time") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Set Date Time Action Clicked");
            // Only opens the dialog; the value is read from DateTimeDialog later, by
            // ApplyDateTimeWorker.
            TSUIModel.INSTANCE.setShowDateTimeDialog(true);
        }
    };
    public Action getSetDateTimeAction() { return setDateTimeAction; }

    private Action cancelDateTimeAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel date time Clicked");
            TSUIModel.INSTANCE.setShowDateTimeDialog(false);
        }
    };
    public Action getCancelDateTimeAction() { return cancelDateTimeAction; }

    private Action applyDateTimeAction = new AbstractAction("Apply") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Apply date time clicked");

           // The date/time dialog flag is left set here; only the Cancel action above clears it.
           currentWorker = new ApplyDateTimeWorker();
           currentWorker.execute();
        }
    };
    public Action getApplyDateTimeAction() { return applyDateTimeAction; }


    /* -----------------------------------------------------------------------------------------
     *          Exit Actions
     * -----------------------------------------------------------------------------------------*/

    /*
     * Disconnects and stops application
     */
    private Action exitAction = new AbstractAction("Exit") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel Connect Clicked");
            try {
                // Disconnect is attempted first. Whether it returns or throws, the process exits
                // afterwards.
                TSUIModel.INSTANCE.disconnect();
            } catch (TerminalInfException e) {
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Disconnect Error", JOptionPane.ERROR_MESSAGE);
            }
            // Exits with status 0 even when disconnect failed, and only after the user has
            // dismissed the modal error dialog.
            System.exit(0);
        }
    };
    public Action getExitAction() { return exitAction; }

    /* -----------------------------------------------------------------------------------------
     *          Edit keys
     * -----------------------------------------------------------------------------------------*/

    /** Show edit keys dialog */
    private Action editKeysAction = new AbstractAction("Edit Keys") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Edit keys Action Clicked");

            // Keys are loaded from the key store into the dialog before it is shown, so it opens
            // with the stored values each time.
            EditKeysDialog.INSTANCE.loadKeyStoreKeys();

            TSUIModel.INSTANCE.setShowEditKeysDialog(true);
        }
    };
    public Action getEditKeysAction() { return editKeysAction; }

    private Action cancelEditKeys = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Cancel edit keys Clicked");
            // Closes the dialog without calling saveKeyStoreKeys, so any edits are not written
            // out.
            TSUIModel.INSTANCE.setShowEditKeysDialog(false);
        }
    };
    public Action getCancelEditKeys() { return cancelEditKeys; }


    private Action applyEditKeys = new AbstractAction("Ok") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Apply edit keys clicked");

            // Save new UI java key store file
            EditKeysDialog.INSTANCE.saveKeyStoreKeys();

            // The dialog is hidden only after saveKeyStoreKeys returns; if it throws, the dialog
            // stays open.
            TSUIModel.INSTANCE.setShowEditKeysDialog(false);
        }
    };
    public Action getApplyEditKeys() { return applyEditKeys; }

    /* -----------------------------------------------------------------------------------------
     *          XML / .tsf Settings Management
     * -----------------------------------------------------------------------------------------*/

    private Action saveSettingsAction = new AbstractAction("Save Settings to Disk") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Save Settings Called");

            // A new chooser is created on each use, so it always starts in the working directory
            // given by the user.dir system property.
            JFileChooser fileChooser = new JFileChooser();

            fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
            FileFilter filter = new FileNameExtensionFilter("Terminal Settings File", "tsf");
            // The tsf filter is added next to the chooser's default accept-all filter. The
            // reference is kept so it can be compared with the filter the user ends on.
            fileChooser.addChoosableFileFilter(filter);


            // Any result other than approval, such as Cancel or closing the chooser, leaves
            // without saving.
            if( fileChooser.showSaveDialog(TSUIView.INSTANCE.getMainFrame()) == JFileChooser.APPROVE_OPTION) {

                // Example: typing settings with the tsf filter active gives settings.tsf in that
                // folder, while with the accept-all filter the name stays settings. A name ending
                // in the upper-case .TSF still gets .tsf appended, since endsWith is
                // case-sensitive.
                File selectedFile = fileChooser.getSelectedFile();

                // If the chosen filter is the tsf filter and the file extension does not end with '.tsf'
                if( fileChooser.getFileFilter() == filter && ! selectedFile.getName().endsWith(".tsf")) {
                    // Then we must append a .tsf extension to the file so we can load it next time
                    selectedFile = new File(selectedFile.getAbsoluteFile() + ".tsf");
                }

                // Check if file exists: only Yes overwrites it, and closing the prompt keeps it
                if( selectedFile.exists() &&
                        JOptionPane.showConfirmDialog(TSUIView.INSTANCE.getMainFrame(),
                                "File already exists! Overwrite?", "Overwrite", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    // Returning here drops the save entirely; the user has to run the action again
                    // to pick another name.
                    return;
                }

                try {
                    // JAXB and IO failures are shown as errors. The confirmation appears only when
                    // saving returns normally.
                    TSUIModel.INSTANCE.saveAllSettingsToFile(selectedFile);
                    JOptionPane.showMessageDialog(TSUIView.INSTANCE.getMainFrame(),
                            "Terminal Settings saved to " + selectedFile);
                } catch (JAXBException | IOException e1) {
                    // The stack trace is printed to standard error as well as shown in the dialog
                    // text.
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(TSUIView.INSTANCE.getMainFrame(),
                            "Failed to save settings to " + selectedFile + ": " + e1,
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    };
    public Action getSaveSettingsAction() { return saveSettingsAction; }

    private Action loadSettingsAction = new AbstractAction("Load Settings from Disk") {
        @Override
        public void actionPerformed(ActionEvent event) {
            logger.debug("Load Settings Called");

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
            FileFilter filter = new FileNameExtensionFilter("Terminal Settings File", "tsf");
            fileChooser.addChoosableFileFilter(filter);

            // Unlike saving, no extension is added or checked; the selected file goes to the model
            // unchanged.
            if( fileChooser.showOpenDialog(TSUIView.INSTANCE.getMainFrame()) == JFileChooser.APPROVE_OPTION) {

                try {
                    // If loading throws, control jumps to a catch and the send below never starts.
                    TSUIModel.INSTANCE.loadAllSettingsFromFile(fileChooser.getSelectedFile());
                    // Calling actionPerformed directly starts a SendSettingsWorker regardless of
                    // the action's enabled state, so loaded settings are pushed to the terminal
                    // straight away.
                    sendSettingsAction.actionPerformed(event);
                } catch (FileNotFoundException e1) {
                    // Every failure is shown to the user: a missing file and a WrongFileException
                    // by their message, a file that can't be read or parsed with its cause.
                    JOptionPane.showMessageDialog(TSUIView.INSTANCE.getMainFrame(),
                            e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                } catch (JAXBException | IOException e1) {
                    // FileNotFoundException is caught above because it is a subclass of
                    // IOException; a catch for it placed after this one would not compile.
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(TSUIView.INSTANCE.getMainFrame(),
                            "Failed to load settings from " + fileChooser.getSelectedFile() + ": " + e1,
                            "Error", JOptionPane.ERROR_MESSAGE);
                } catch (WrongFileException e1) {
                    // Only the message is shown, with no stack trace printed.
                    JOptionPane.showMessageDialog(TSUIView.INSTANCE.getMainFrame(),
                            e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    };
    public Action getLoadSettingsAction() { return loadSettingsAction; }

    /* -----------------------------------------------------------------------------------------
     *          Background Worker Tasks
     * -----------------------------------------------------------------------------------------*/

    /**
     * Connect to terminal and retrive settings
     *
     */
    private class ConnectWorker extends SwingWorker<Void, String> {

        /**
         * Runs off the event thread. Any exception thrown here ends the task and reaches done
         * wrapped in an ExecutionException from get().
         */
        @Override
        protected Void doInBackground() throws Exception {

            TSUIModel.INSTANCE.setShowProgressDialog(true); // Block app

            // The loop below reads the application list from getTerminalVersion once connect has
            // returned.
            TSUIModel.INSTANCE.connect(); // Establish connection to the terminal

            // update all aids for enabled application
            for( Versions.Applications.Application curApp : TSUIModel.INSTANCE.getTerminalVersion().getApplications().getApplication() ) {
                // Makes one retrieval per application AID, in list order. The first failure ends
                // the loop, so earlier AIDs are retrieved and later ones are not.
                TSUIModel.INSTANCE.retrieveSettings(curApp.getAid());
            }

            return null;
        }

        /**
         * Runs on the event thread after doInBackground ends, whether it finished, threw or was
         * cancelled.
         */
        @Override
        protected void done() {

            // Ensure that there were no exceptions and set the result accordingly
            try {
                get();
            } catch (InterruptedException e) {
                // done runs only after the task has completed, so get returns without waiting;
                // this branch only logs.
                logger.warn("Interuppted while waiting on swing worker result");
            } catch (CancellationException e) {
                logger.debug("Task canceled");

            } catch (ExecutionException e) {
                // The cause is the exception thrown by connect or by retrieveSettings in
                // doInBackground.
                logger.error("Excetion in action", e);
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                       "Connect Error", JOptionPane.ERROR_MESSAGE);
            }

            // Reached after every outcome, so the progress dialog raised in doInBackground is
            // always hidden. Unlike the other workers, a successful connect shows no message.
            TSUIModel.INSTANCE.setShowProgressDialog(false);

        }
    }

    /**
     * Retrieve settings from the terminal
     *
     */
    private class RetrieveSettingsWorker extends SwingWorker<Void, String> {

        /**
         * Same loop as in ConnectWorker, but with no connect first; it uses the terminal version
         * the model already holds.
         */
        @Override
        protected Void doInBackground() throws Exception {
            TSUIModel.INSTANCE.setShowProgressDialog(true); // Block app

            // update all aids for enabled application
            for( Versions.Applications.Application curApp : TSUIModel.INSTANCE.getTerminalVersion().getApplications().getApplication() ) {
                TSUIModel.INSTANCE.retrieveSettings(curApp.getAid());
            }

            return null;
        }

        @Override
        protected void done() {

            // Ensure that there were no exceptions and set the result accordingly
            boolean isSuccess = false;
            try {
                get();
                // Set only when get returns normally, so a cancellation or an error skips the
                // success message.
                isSuccess = true;
            } catch (InterruptedException e) {
                logger.warn("Interuppted while waiting on swing worker result");
            } catch (CancellationException e) {
                logger.debug("Task canceled");
            } catch (ExecutionException e) {
                logger.error("Exception in action", e);
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Retrieve Error", JOptionPane.ERROR_MESSAGE);
            }

            TSUIModel.INSTANCE.setShowProgressDialog(false);

            // The success box opens only after the progress dialog has been hidden.
            if( isSuccess ) {
                JOptionPane.showMessageDialog(null, "Settings retrieved from terminal",
                        "Retrieve Settings", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Send settings to the terminal
     *
     */
    private class SendSettingsWorker extends SwingWorker<Void, String> {

        @Override
        protected Void doInBackground() throws Exception {
            TSUIModel.INSTANCE.setShowProgressDialog(true); // Block app

            // update all aids for enabled application
            for( Versions.Applications.Application curApp : TSUIModel.INSTANCE.getTerminalVersion().getApplications().getApplication() ) {
                // Settings are sent one AID at a time. A failure part way through stops the loop
                // and leaves the earlier applications already updated.
                TSUIModel.INSTANCE.sendSettings(curApp.getAid());
            }

            return null;
        }

        @Override
        protected void done() {

            // Ensure that there were no exceptions and set the result accordingly
            boolean isSuccess = false;
            try {
                get();
                isSuccess = true;
            } catch (InterruptedException e) {
                logger.warn("Interuppted while waiting on swing worker result");
            } catch (CancellationException e) {
                logger.debug("Task canceled");
            } catch (ExecutionException e) {
                logger.error("Exception in action", e);
                // Send failures are titled Connect Error, the same title ConnectWorker uses.
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Connect Error", JOptionPane.ERROR_MESSAGE);

            }

            TSUIModel.INSTANCE.setShowProgressDialog(false);

            if( isSuccess ) {
                JOptionPane.showMessageDialog(null, "Settings set on terminal",
                        "Send Settings", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Worker to upload firmware to the connected terminal
     *
     */
    private class FWUploadWorker extends SwingWorker<Void, String> {

        @Override
        protected Void doInBackground() throws Exception {

            TSUIModel.INSTANCE.setShowProgressDialog(true); // Block app

            // A single blocking call; cancel(true) interrupts this thread, and the upload stops
            // early only if uploadFirmware responds to interruption.
            TSUIModel.INSTANCE.uploadFirmware(); // Perform upload
            return null;
        }

        @Override
        protected void done() {

            // Ensure that there were no exceptions and set the result accordingly
            boolean isSuccess = false;
            try {
                get();
                // Only a normal return from get reaches this line, so the Firmware Uploaded box is
                // shown just for a completed upload.
                isSuccess = true;
            } catch (InterruptedException e) {
                logger.warn("Interuppted while waiting on swing worker result");
            } catch (CancellationException e) {
                logger.debug("Task canceled");
            } catch (ExecutionException e) {
                logger.error("Exception in action", e);
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Firmware Upload", JOptionPane.ERROR_MESSAGE);
            }

            TSUIModel.INSTANCE.setShowProgressDialog(false);

            if( isSuccess ) {
                JOptionPane.showMessageDialog(null, "Firmware Uploaded",
                        "Firmware Upload", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }


    /**
     * Worker to apply new serial and mac value to terminal
     *
     */
    private class ApplySerialMacWorker extends SwingWorker<Void, String> {

        @Override
        protected Void doInBackground() throws Exception {

            // The serial number and MAC are read from the dialog on this worker thread, at the
            // moment the task runs. If setSerialAndMac throws, retrieveVersion is skipped.
            TSUIModel.INSTANCE.setShowProgressDialog(true); // Block app
            // Apply the serial and mac to the terminal
            TSUIModel.INSTANCE.setSerialAndMac(SerialMacDialog.INSTANCE.getSerialNumber(),
                                           SerialMacDialog.INSTANCE.getMacAddress());

            // Retrieve the new version with the serial and mac
            TSUIModel.INSTANCE.retrieveVersion();

            // Reached only when both the set and the version refresh have returned.
            return null;
        }

        @Override
        protected void done() {

            // Ensure that there were no exceptions and set the result accordingly
            boolean isSuccess = false;
            try {
                get();
                isSuccess = true;
            } catch (InterruptedException e) {
                logger.warn("Interuppted while waiting on swing worker result");
            } catch (CancellationException e) {
                logger.debug("Task canceled");
            } catch (ExecutionException e) {
                logger.error("Exception in action", e);
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }

            TSUIModel.INSTANCE.setShowProgressDialog(false);

            if( isSuccess ) {
                JOptionPane.showMessageDialog(null, "Serial and Mac set on terminal",
                        "Set Serial and Mac", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Worker to apply new date / time value to terminal
     *
     */
    private class ApplyDateTimeWorker extends SwingWorker<Void, String> {

        @Override
        protected Void doInBackground() throws Exception {

            TSUIModel.INSTANCE.setShowProgressDialog(true); // Block app
            // The dialog's date/time is read when the worker runs and passed to the model in one
            // call.
            TSUIModel.INSTANCE.setDateTime(DateTimeDialog.INSTANCE.getDateTime());

            return null;
        }

        @Override
        protected void done() {

            // Ensure that there were no exceptions and set the result accordingly
            boolean isSuccess = false;
            try {
                get();
                isSuccess = true;
            } catch (InterruptedException e) {
                logger.warn("Interuppted while waiting on swing worker result");
            } catch (CancellationException e) {
                logger.debug("Task canceled");
            } catch (ExecutionException e) {
                logger.error("Exception in action", e);
                JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Hidden after every outcome, the same as in the other workers, before any success box
            // opens.
            TSUIModel.INSTANCE.setShowProgressDialog(false);

            if( isSuccess ) {
                JOptionPane.showMessageDialog(null, "Date / Time set on terminal",
                        "Set Date / Time", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

}
