package spry.ui.util;

import java.awt.event.ActionEvent;
import java.io.*;
import java.util.*;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import com.google.common.io.Files;

import spry.input.DataFile;
import spry.model.*;
import spry.model.util.ExceptionHandlerManager;
import spry.ui.QuickEditApp;

/** Converts the chosen files of one suffix to STDF files beside them and opens those. */
public class FileSuffixConverterAction extends AbstractAction {
	private final String suffix;
	private final boolean mergeFiles;

	/** Makes the action; mergeFiles makes one STDF file of all the chosen files. */
	public FileSuffixConverterAction(String suffix, String description, boolean mergeFiles) {
		super("Convert " + description + " to STDF...");
		this.suffix = suffix;
		this.mergeFiles = mergeFiles;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			QuickEditApp.getInstance()
					.createView(convert(OpenAction.chooseFiles((String) getValue(NAME), suffix)), false, null);
		} catch (IOException | RuntimeException ex) {
			ExceptionHandlerManager.getInstance().handleException(ex);
		}
	}

	/** Reads all the files, then writes and returns the STDF files. */
	List<File> convert(List<File> files) throws IOException {
		List<RecordBasedDataStore> stores = new ArrayList<>();
		for (File f : files) {
			stores.add(DataStoreFactory.getInstance().createDataStore(new DataFile(f), null, null));
			if (mergeFiles && stores.size() > 1) {
				stores.get(0).add(stores.remove(1), true);
			}
		}
		List<File> written = new ArrayList<>();
		for (RecordBasedDataStore store : stores) {
			File in = store.getDataFile(0).getSourceFile();
			File out = new File(in.getParentFile(), Files.getNameWithoutExtension(in.getName()) + ".stdf");
			try (OutputStream os = new FileOutputStream(out)) {
				store.save(os, store.getDataFile(0));
			}
			Logger.getLogger("spry.ui").info("Wrote " + out);
			written.add(out);
		}
		return written;
	}
}
