/*
 * Exports the current view's data store to a file the user picks, as JSON or ATDF according to the
 * menu item's action command. The save dialog proposes the first data file's base name in its
 * folder, with the command as the suffix. Write errors go to the shared exception handler.
 */
package spry.ui;

import com.google.common.io.Files;

import java.awt.event.*;
import java.io.*;

import javax.swing.*;

import spry.model.RecordBasedDataStore;
import spry.model.util.ExceptionHandlerManager;
import spry.reader.stdf.StdfTextFormats;

/** Exports the current data store in the format named by the action command, "atdf" or "json". */
public class FileController implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		DataFileView view = QuickEditApp.getInstance().getCurrentView();
		if (view == null) {
			JOptionPane.showMessageDialog(null, "There is no current data store to export", "Error exporting data",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		RecordBasedDataStore store = view.getDataStore();
		File source = store.getDataFile(0).getSourceFile();
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(source.getParentFile(),
				Files.getNameWithoutExtension(source.getName()) + "." + e.getActionCommand()));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Any command other than "json" writes ATDF, so an unexpected command still produces an
		// ATDF file that carries that command as its suffix.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(chooser.getSelectedFile()))) {
			if (e.getActionCommand().equals("json")) {
				StdfTextFormats.writeJson(store, out);
			} else {
				StdfTextFormats.writeAtdf(store, out);
			}
		} catch (IOException x) {
			ExceptionHandlerManager.getInstance().handleException(x);
		}
	}
}
