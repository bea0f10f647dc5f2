/*
 * Drives the window's dialogs on a real display. A dialog is opened from a thread of its own,
 * since a modal one blocks its caller, and showingDialog polls Window.getWindows until it appears.
 * Checks that the serial/MAC and date/time dialogs open on current values, that closing the
 * overwrite prompt leaves the file unchanged, and that the settings editor dialog gives every
 * component a size. closeWindows runs before and after each test, so a dialog left open is never
 * found by the next test.
 */
package com.dravefen.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravefen.tapi.generated.Versions;
import com.dravefen.ts.propgrid.XmlSettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's dialogs as a user sees them. They need a display (xvfb-run), and are skipped
 * without one.
 */
public class TSUIDialogsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void needsDisplay() throws Exception {
		// Assume marks the test as skipped rather than failed when there is no display, and the
		// rest of the setup is then not run.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TSUIModel.INSTANCE.initModel(true);
		closeWindows();
	}

	@After
	public void closeWindows() throws Exception {
		TSUIModel.INSTANCE.disconnect();
		// The windows are disposed on the event thread, and invokeAndWait returns only once they
		// are gone.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				for (Window window : Window.getWindows()) {
					if (window.isShowing()) {
						window.dispose();
					}
				}
			}
		});
	}

	/**
	 * Runs the task on a thread of its own, as a modal dialog blocks its caller while shown.
	 */
	private static Thread start(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * The dialog showing now, waiting at most 10 s for one.
	 */
	private static Dialog showingDialog() throws Exception {
		// 100 tries 100 ms apart make the 10 s limit. The first showing Dialog of any kind is
		// returned, which is why windows are closed around each test.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof Dialog && window.isShowing()) {
					return (Dialog) window;
				}
			}
			Thread.sleep(100);
		}
		fail("no dialog was shown");
		return null;
	}

	@Test
	public void serialMacDialogOpensOnTheTerminalsValues() throws Exception {
		StandInTerminals.connect(StandInTerminals.start());
		SerialMacDialog.INSTANCE.buildUI(null);
		// Setting the model flag is what opens the dialog, and the call doesn't return while the
		// modal dialog is open, so it runs on its own thread.
		start(new Runnable() {
			@Override
			public void run() {
				TSUIModel.INSTANCE.setShowSerialMacDialog(true);
			}
		});
		showingDialog();
		Versions.Product product = TSUIModel.INSTANCE.getTerminalVersion().getProduct();
		assertEquals(product.getSerialnr(), SerialMacDialog.INSTANCE.getSerialNumber());
		assertEquals(product.getMacaddr(), SerialMacDialog.INSTANCE.getMacAddress());
	}

	@Test
	public void dateTimeDialogOpensOnTheTimeItIsShown() throws Exception {
		DateTimeDialog.INSTANCE.buildUI(null);
		// The 10 ms pause puts shown after everything buildUI did. A time fixed when the dialog
		// was built would then read as before shown.
		Thread.sleep(10);
		Date shown = new Date();
		start(new Runnable() {
			@Override
			public void run() {
				TSUIModel.INSTANCE.setShowDateTimeDialog(true);
			}
		});
		showingDialog();
		assertFalse(DateTimeDialog.INSTANCE.getDateTime().before(shown));
	}

	@Test
	public void closingTheOverwritePromptKeepsTheFile() throws Exception {
		File file = folder.newFile("kept.tsf");
		Files.write(file.toPath(), "kept".getBytes(StandardCharsets.US_ASCII));
		// The save action opens a file chooser and then, for an existing file, an overwrite
		// prompt. Both are modal, so the action runs on its own thread and is joined at the end.
		Thread save = start(new Runnable() {
			@Override
			public void run() {
				TSUIActionFactory.INSTANCE.getSaveSettingsAction().actionPerformed(null);
			}
		});
		// The cast relies on the chooser being the first component of its dialog's content pane.
		final JFileChooser chooser = (JFileChooser) ((JDialog) showingDialog()).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		// Because the chosen file already exists, the next dialog shown is the overwrite prompt.
		final Dialog prompt = showingDialog();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// A WINDOW_CLOSING event acts as the close button would, so the prompt answers as
				// closed rather than with Yes or No.
				prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
			}
		});
		// join waits at most 2 s. The file must still hold kept, so closing the prompt counts as
		// not overwriting.
		save.join(2000);
		assertEquals("kept", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void largerEditorDialogLaysOutTextAndButtons() {
		// With a null owner the dialog is built without the main window, and pack lays it out
		// without showing it.
		XmlSettingsDialog dialog = new XmlSettingsDialog(null);
		dialog.pack();
		assertLaidOut(dialog.getContentPane());
	}

	private static void assertLaidOut(Container container) {
		// Recurses through every nested container, so a component deep inside that layout gave no
		// width or height also fails.
		for (Component component : container.getComponents()) {
			assertTrue(component.toString(), component.getWidth() > 0 && component.getHeight() > 0);
			assertLaidOut((Container) component);
		}
	}
}
