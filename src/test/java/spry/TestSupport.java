package spry;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import spry.input.DataFile;
import spry.input.DataRecord;
import spry.input.DataRecordTypeList;
import spry.reader.stdf.StdfDataStore;
import spry.ui.DataFileView;
import spry.ui.QuickEditApp;

/** Builds STDF input and opens it in QuickEdit as the program does. */
public class TestSupport {
	/** Returns a record of the named type with the passed field, value pairs. */
	public static DataRecord rec(String type, Object... fieldValues) {
		DataRecord r = new DataRecord(DataRecordTypeList.getInstance().getType(type));
		for (int i = 0; i < fieldValues.length; i += 2) {
			r.set((String) fieldValues[i], fieldValues[i + 1]);
		}
		return r;
	}

	/** Saves a FAR (CPU_TYPE 2, STDF_VER 4) and the records as the STDF file, and returns it. */
	public static File stdf(File file, DataRecord... records) throws IOException {
		StdfDataStore store = new StdfDataStore(new DataFile(file));
		store.addRecord(rec("FAR", "CPU_TYPE", 2L, "STDF_VER", 4L));
		for (DataRecord r : records) {
			store.addRecord(r);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			store.save(out, store.getDataFile(0));
		}
		return file;
	}

	/**
	 * Opens the paths with QuickEditApp.launchWithFiles and waits until loading is done. Returns
	 * the view it opened, or null when it opened none.
	 */
	public static DataFileView open(String... paths) throws Exception {
		DataFileView[] before = new DataFileView[1];
		SwingUtilities.invokeAndWait(() -> before[0] = QuickEditApp.getInstance().getCurrentView());
		CountDownLatch done = new CountDownLatch(1);
		QuickEditApp.launchWithFiles(paths, 0, done::countDown);
		if (!done.await(60, TimeUnit.SECONDS)) {
			throw new AssertionError("loading did not finish");
		}
		DataFileView[] after = new DataFileView[1];
		SwingUtilities.invokeAndWait(() -> after[0] = QuickEditApp.getInstance().getCurrentView());
		return after[0] == before[0] ? null : after[0];
	}

	/** Closes every dialog that is showing, such as an error message. */
	public static void dismissDialogs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
		});
	}
}
