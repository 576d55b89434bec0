/*
 * Keeps up to ten recently opened file paths in user preferences, newest first, as one
 * newline-joined string under "recent". The action lists them so the user can open some, merged or
 * not according to the "Merge Simultaneously Opened Files" option.
 */
package spry.ui.pro;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.*;
import java.util.prefs.Preferences;
import java.util.stream.Stream;
import javax.swing.*;
import spry.ui.QuickEditApp;
import spry.util.ApplicationSettings;

/** Opens files chosen from the ones opened last. */
public class OpenRecentFilesAction extends AbstractAction {
	private static final Preferences prefs = Preferences.userNodeForPackage(OpenRecentFilesAction.class);

	/** Makes the action. */
	public OpenRecentFilesAction() {
		super("Open Recent Files");
	}

	/** Makes the file the newest of the last 10 distinct paths opened. */
	public static void addRecentFile(File f) {
		// For example, with "b" and "a" stored, adding "a" gives "a", "b": the new path goes
		// first, duplicates keep their first occurrence, and the list is cut to ten.
		prefs.put("recent", String.join("\n",
				Stream.concat(Stream.of(f.getPath()), getRecentFiles().stream()).distinct().limit(10).toList()));
	}

	static List<String> getRecentFiles() {
		// A missing key yields "", which splits into one empty entry; the filter drops it, so the
		// result is an empty list.
		return Stream.of(prefs.get("recent", "").split("\n")).filter(p -> !p.isEmpty()).toList();
	}

	public void actionPerformed(ActionEvent e) {
		QuickEditApp app = QuickEditApp.getInstance();
		JList<String> list = new JList<>(new Vector<>(getRecentFiles()));
		if (list.getModel().getSize() == 0) {
			JOptionPane.showMessageDialog(app.getFrame(), "There are no recent files");
		} else if (JOptionPane.showConfirmDialog(app.getFrame(), list, "Open Recent Files",
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// Pressing OK with nothing selected passes an empty list.
			app.createView(list.getSelectedValuesList().stream().map(File::new).toList(),
					ApplicationSettings.checkOptionSafely("Merge Simultaneously Opened Files"), null);
		}
	}
}
