/*
 * Builds a modal, fixed-size dialog for viewing and editing fifteen keys, ids 0 to 14, of the
 * model's key store. Each key sits in a masked field of sixteen hex pairs separated by dashes.
 * buildUI must run before the other methods, since it creates the fields. loadKeyStoreKeys copies
 * each key's string form into its field, saveKeyStoreKeys writes each field's text back under the
 * same id, and a model listener shows or hides the dialog when its flag changes.
 */
package com.dravefen.ts;

import com.dravefen.tapi.crypto.TapiKeyStore;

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

/**
 * Class representing the "Edit Key Store" dialog.
 * 
 * 
 */
public class EditKeysDialog {

	/**
	 * Single shared instance. Nothing is built until buildUI runs.
	 */
	public final static EditKeysDialog INSTANCE = new EditKeysDialog();

	private EditKeysDialog() {
	}

	// swing GUI elements

	JDialog theDialog;

	private JPanel contentPanel;
	private JLabel[] keyEntryLabels;
	private JFormattedTextField[] keyEntryFields;
	private JButton okButton;
	private JButton cancelButton;

	public void buildUI(JFrame parent) {
		theDialog = new JDialog(parent, "Serial and Mac", true);

		okButton = new JButton(TSUIActionFactory.INSTANCE
				.getApplyEditKeys());
		cancelButton = new JButton(TSUIActionFactory.INSTANCE
				.getCancelEditKeys());

		contentPanel = new JPanel();
		// The count 15 is repeated in every array size and loop in this class, so the labels,
		// fields and key ids must stay in step.
		keyEntryLabels = new JLabel[15];
		keyEntryFields = new JFormattedTextField[15];

		for (int i = 0; i < 15; i++) {
			keyEntryLabels[i] = new JLabel("Key " + i + ":");

			try {
				// Each H accepts one hex digit, so a field holds 16 bytes as 32 digits. The dashes
				// are fixed literals, and untyped positions show as '_'.
				MaskFormatter formatter = new MaskFormatter(
				"HH-HH-HH-HH-HH-HH-HH-HH-HH-HH-HH-HH-HH-HH-HH-HH");
				formatter.setPlaceholderCharacter('_');
				keyEntryFields[i] = new JFormattedTextField(formatter);
			} catch (ParseException e) {
				// MaskFormatter raises ParseException only for a malformed mask, and this mask is
				// a constant, so the checked exception is turned into an error.
				throw new InternalError("Invalid Mask for formatter");
			}

		}

		GroupLayout layout = new GroupLayout(contentPanel);
		contentPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		GroupLayout.ParallelGroup labelGroup;
		GroupLayout.ParallelGroup fieldGroup;

		// The two column groups are captured mid-chain and filled in the loop below. GroupLayout
		// keeps references to its groups, so components added afterwards still take part in the
		// layout.
		layout.setHorizontalGroup(layout
				.createParallelGroup()
				.addGroup(
						layout.createSequentialGroup()
						.addGroup(labelGroup = layout.createParallelGroup())
						.addGroup(fieldGroup = layout.createParallelGroup()))
						.addGroup(
								layout.createSequentialGroup()
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(okButton).addComponent(
												cancelButton)));

		layout.linkSize(new Component[] { okButton, cancelButton });

		for (int i = 0; i < 15; i++) {
			labelGroup.addComponent(keyEntryLabels[i]);
			fieldGroup.addComponent(keyEntryFields[i]);
		}

		GroupLayout.SequentialGroup sequentialGroup = null;

		// One baseline-aligned label/field row per key, followed by a growing gap and the button
		// row at the bottom.
		layout.setVerticalGroup(sequentialGroup = layout
				.createSequentialGroup());

		for (int i = 0; i < 15; i++) {
			sequentialGroup.addGroup(layout.createParallelGroup(
					GroupLayout.Alignment.BASELINE).addComponent(
							keyEntryLabels[i]).addComponent(keyEntryFields[i]));
		}

		sequentialGroup.addPreferredGap(
				LayoutStyle.ComponentPlacement.UNRELATED,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
						layout.createParallelGroup().addComponent(okButton)
						.addComponent(cancelButton));

		theDialog.setContentPane(contentPanel);
		theDialog.getRootPane().setDefaultButton(okButton);
		theDialog.pack();
		theDialog.setLocationRelativeTo(parent);
		theDialog.setResizable(false);

		TSUIModel.INSTANCE
		.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only this flag shows or hides the dialog. The fields are not reset here, so
				// their content comes from loadKeyStoreKeys or from the user's edits.
				if ("showEditKeysDialog".equals(evt.getPropertyName())) {
					theDialog.setLocationRelativeTo(theDialog
							.getParent());
					theDialog.setVisible(TSUIModel.INSTANCE
							.isShowEditKeysDialog());
				}
			}
		});
	}

	/**
	 * Fills each field from getKeyForIdAsString for ids 0 to 14, then repacks so the dialog fits
	 * the loaded text.
	 */
	public void loadKeyStoreKeys() {
		TapiKeyStore keyStore = TSUIModel.INSTANCE.getKeyStore();

		for (int i = 0; i < 15; i++) {
			String keyString = keyStore.getKeyForIdAsString(i);
			keyEntryFields[i].setText(keyString);
		}
		
		theDialog.pack();
	}

	/**
	 * Writes each field's displayed text to putKeyForId under the same id, with the mask's dashes
	 * and any '_' placeholders included.
	 */
	public void saveKeyStoreKeys() {
		TapiKeyStore keyStore = TSUIModel.INSTANCE.getKeyStore();

		for (int i = 0; i < 15; i++) {
			keyStore.putKeyForId(i, keyEntryFields[i].getText());
		}
	}
}
