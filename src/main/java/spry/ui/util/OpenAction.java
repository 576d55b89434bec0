package spry.ui.util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.*;
import java.util.prefs.Preferences;
import javax.swing.*;
import javax.swing.filechooser.FileNameExtensionFilter;
import spry.ui.QuickEditApp;
import spry.util.ApplicationSettings;

/** Opens the files the user chooses. */
public class OpenAction extends AbstractAction {
	private static final Preferences prefs = Preferences.userNodeForPackage(OpenAction.class);

	/** Makes the action. */
	public OpenAction(String name) {
		super(name);
	}

	/** Returns an open action of that name. */
	public static Action getOpenAction(String name) {
		return new OpenAction(name);
	}

	/** Returns the files the user chooses (of that suffix, if given); none when cancelled. */
	public static List<File> chooseFiles(String title, String suffixOrNull) {
		JFileChooser chooser = new JFileChooser(prefs.get("folder", null));
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(true);
		if (suffixOrNull != null) {
			chooser.setFileFilter(new FileNameExtensionFilter(suffixOrNull, suffixOrNull));
		}
		if (chooser.showOpenDialog(QuickEditApp.getInstance().getFrame()) != JFileChooser.APPROVE_OPTION) {
			return List.of();
		}
		prefs.put("folder", chooser.getCurrentDirectory().getPath());
		return List.of(chooser.getSelectedFiles());
	}

	public void actionPerformed(ActionEvent e) {
		QuickEditApp.getInstance().createView(chooseFiles("Open", null),
				ApplicationSettings.checkOptionSafely("Merge Simultaneously Opened Files"), null);
	}
}
