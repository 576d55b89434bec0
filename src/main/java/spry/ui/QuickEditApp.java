/*
 * Builds and runs the desktop window of an STDF test-data viewer and editor. A single JFrame holds
 * a desktop pane with one internal frame per DataFileView, plus a "Messages" frame that log
 * handlers write into. main checks the license serial against the static key sets, then creates
 * the singleton, shows it, and turns the command-line arguments into file lists, files or a chart
 * to open. Files load off the event thread in StdfReadProgressTracker, which reports byte-based
 * progress and hands the finished view to finishOpeningView to be registered in frameViews. Menus
 * find their target through getCurrentView when used, and several rebuild their items each time
 * they open.
 */
package spry.ui;

import com.google.common.io.Files;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import spry.input.DataFile;
import spry.input.DataFileReaderFactory;
import spry.input.DataRecordType;
import spry.input.DataRecordTypeList;
import spry.model.DataStore;
import spry.model.DataStoreFactory;
import spry.model.RecordBasedDataStore;
import spry.model.util.ExceptionHandlerManager;
import spry.model.util.license.LicenseChecker;
import spry.reader.stdf.ATR;
import spry.reader.stdf.StdfDataStore;
import spry.stdf.AuditWriter;
import spry.stdf.UserRecordTypesAuditWriter;
import spry.ui.pro.AppendStdfsAction;
import spry.ui.pro.CreateRecordAction;
import spry.ui.pro.FtMergeAction;
import spry.ui.pro.MergeStdfsAction;
import spry.ui.pro.OpenRecentFilesAction;
import spry.ui.pro.RecreateSummariesAction;
import spry.ui.pro.chart.CreateChartAction;
import spry.ui.util.FileDropListener;
import spry.ui.util.FileSuffixConverterAction;
import spry.ui.util.LicenseRegisterTool;
import spry.ui.util.OpenAction;
import spry.ui.util.OptionListener;
import spry.ui.util.PrintUtilities;
import spry.ui.util.ProgressDialog;
import spry.ui.util.StdfFromCsvAction;
import spry.ui.util.StdfFromJsonAction;
import spry.ui.util.TextAreaLogHandler;
import spry.util.ApplicationSettings;
import spry.util.ComponentClassHelper;
import spry.util.FileUtils;
import spry.util.NewOptionsManager;
import spry.util.StringUtils;
import spry.util.VersionFile;

public class QuickEditApp implements WindowListener {

	/**
	 * Loads an array of DataFiles into one view on a SwingWorker thread. The constructor sums the
	 * expected uncompressed size so that propertyChange can turn "bytesRead" events into a 0 to
	 * 100 progress value. done() then runs on the event thread to place the view on the desktop
	 * and run the optional finishing action.
	 */
	private class StdfReadProgressTracker extends SwingWorker<DataFileView, DataFile>
			implements PropertyChangeListener {
		/**
		 * May hold null entries; both the size pass in the constructor and the load loop in
		 * doInBackground skip them.
		 */
		private DataFile[] filesToRead;
		/** Reuse view rather than creating New one */
		DataFileView newView;
		/** Set to true if newView was created newly during this operation */
		boolean viewIsNew = false;
		/**
		 * Denominator of the progress fraction: the sum of the uncompressed sizes worked out in
		 * the constructor.
		 */
		long expectedTotalBytes = 0L;
		/**
		 * Bytes of files already finished, added to the per-file bytesRead value of the file being
		 * read so progress keeps rising across files.
		 */
		long bytesReadFromPriorFiles = 0L;
		/**
		 * Highest progress already reported, so setProgress is only called when the value goes up.
		 */
		int priorProgress = 0;
		boolean mergeIfMultiple;
		/**
		 * Run after finishOpeningView in done(), for example the chart-opening lambda that main
		 * builds for "-chart".
		 */
		Runnable finishedAction;

		/**
		 * Constructor. If ViewToUse is null, a new view is created. Otherwise the
		 * passed View is used.
		 */
		StdfReadProgressTracker(DataFile[] files, boolean mergeIfMultiple, DataFileView view, Runnable finished) {
			finishedAction = finished;
			filesToRead = files;
			this.mergeIfMultiple = mergeIfMultiple;
			newView = view;
			// With no file array the expected total stays 0.
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null) {
					continue;
				}
				File f = files[i].getSourceFile();
				// Missing or non-regular files add nothing to the expected total.
				if (f == null || !f.exists() || !f.isFile()) {
					continue;
				}
				// For gzip files the last four bytes are the gzip trailer's ISIZE field: the
				// uncompressed length modulo 2^32, stored little-endian. That is why the first
				// byte read (b4) is the lowest one.
				if (FileUtils.isGzipped(f)) {
					try {
						RandomAccessFile raf = new RandomAccessFile(f, "r");
						raf.seek(raf.length() - 4);
						int b4 = raf.read();
						int b3 = raf.read();
						int b2 = raf.read();
						int b1 = raf.read();

						// Example: trailer bytes 0x10 0x27 0x00 0x00 give b4=16 and b3=39, so the
						// sum is 39<<8 + 16 = 10000 bytes. Each shifted term fills its own byte,
						// so mixing | and + gives the same result.
						expectedTotalBytes = expectedTotalBytes + ((long) b1 << 24 | (b2 << 16) + (b3 << 8) + b4);
						raf.close();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else if (Files.getFileExtension(f.getName()).equalsIgnoreCase("zip")) {
					try {
						List<ZipEntry> stdfEntries = FileUtils.getZipStdfEntries(new ZipFile(f));
						if (stdfEntries != null) {
							for (ZipEntry nextEntry : stdfEntries) {
								expectedTotalBytes = expectedTotalBytes + nextEntry.getSize();
							}
						}
					} catch (IOException io) {
						io.printStackTrace();
					}
				} else {
					// Uncompressed files count their on-disk length.
					expectedTotalBytes = expectedTotalBytes + f.length();
				}
			}
		}

		@Override
		public DataFileView doInBackground() {
			// A view is created here only when none was passed in. viewIsNew tells
			// finishOpeningView to register the frame and add it to the desktop.
			if (newView == null) {
				try {
					viewIsNew = true;
					newView = new DataFileView();
				} catch (Throwable t) {
					ExceptionHandlerManager.getInstance().handleException(t);
				}
			}
			boolean loadedFiles = false;
			boolean mergeFtRetest = false;
			// The wafer-merge option is read once per load, before any file is read.
			boolean mergeWafers = ApplicationSettings.checkOptionSafely("Merge Wafers When Merging Files");
			for (int i = 0; i < filesToRead.length; i++) {

				if (filesToRead[i] == null) {
					continue;
				}
				// Skips entries with no source file, and files that do not exist locally unless
				// DataStoreFactory recognises the path as S3.
				if (filesToRead[i].getSourceFile() == null
						|| (!filesToRead[i].getSourceFile().exists()
								&& !DataStoreFactory.isS3Path(filesToRead[i].getSourceFile()))) {
					continue;
				}
				try {
					// Publishes the file about to be read as an interim result of the worker.
					this.publish(filesToRead[i]);
					// The tracker passes itself to addDataFile. Because addDataFile is evaluated
					// before the ||, it is still called for every file after one has loaded, and
					// loadedFiles stays true once any call returns true.
					loadedFiles = newView.addDataFile(filesToRead[i], true, mergeIfMultiple, this, null) || loadedFiles;
				} catch (Throwable n) {
					ExceptionHandlerManager.getInstance().handleException(n);
				}
				// Adds the finished file's length so bytesRead events from the next file are
				// offset from here.
				bytesReadFromPriorFiles = bytesReadFromPriorFiles + filesToRead[i].getSourceFile().length();
			}
			// Wafers are merged once, after all files, and only when the option is on and merging
			// was requested.
			if (!mergeFtRetest && mergeWafers && mergeIfMultiple) {
				newView.mergeWafers();
			}
			// Forces progress to 100 even if the bytesRead events stopped short of the expected
			// total.
			this.setProgress(100);
			// When no file loaded, a null view is returned so that finishOpeningView does nothing.
			if (!loadedFiles) {
				newView = null;
			}
			return newView;
		}

		@Override
		protected void done() {
			// done() runs on the event dispatch thread, so the desktop changes in
			// finishOpeningView happen there. It reads the newView field directly rather than
			// calling get().
			finishOpeningView(newView, viewIsNew);
			if (finishedAction != null) {
				finishedAction.run();
			}
		}

		/**
		 * Example: 1000 bytes from earlier files, an event value of 500 and an expected total of
		 * 3000 give round(100*1500/3000) = 50. The result is capped at 100 and only passed on when
		 * it exceeds priorProgress.
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("bytesRead")) {
				long totalBytesRead = bytesReadFromPriorFiles + ((Long) evt.getNewValue()).longValue();
				int progress = (int) Math.round(100.0 * totalBytesRead / expectedTotalBytes);
				if (progress > 100) {
					progress = 100;
				}
				if (progress > priorProgress) {
					priorProgress = progress;
					logger.finer("Progress " + progress);
					this.setProgress(progress);
				}
			} else if (evt.getPropertyName().equals("finished")) {

			}
		}
	};

	/**
	 * Valid key sets indexed by application base name. getAppKeys looks them up with the "base"
	 * property.
	 */
	private static Map<String, Set<Long>> keys = new TreeMap<String, Set<Long>>();

	/** Serial numbers refused by the license check */
	private static Set<BigInteger> blackListKeys = new TreeSet<BigInteger>();
	/**
	 * Set once by getInstance and never cleared.
	 */
	private static QuickEditApp instance = null;

	public static final String APP_LONG_TITLE = "QuickEdit by Acme Data Tools";
	/**
	 * Passed unchanged to every LicenseChecker.VerifyValidSerialNumber call, both in main and in
	 * validationCall.
	 */
	private static long apiKey = 91310740952883L;

	// UI elements
	private JFrame frame;
	private JToolBar toolbar;
	private JMenuBar menuBar;
	private JDesktopPane desktop;
	/**
	 * Holds only frames of data views. messageFrame is never added, so removing or closing views
	 * never touches it.
	 */
	private Map<JInternalFrame, DataFileView> frameViews;
	private JInternalFrame messageFrame;
	private JTextArea messagePane;

	private Logger logger = Logger.getLogger("spry.ui");
	private String buildDate = null;

	/**
	 * Loaded once in the static initializer and read by the menus, main and getAppKeys.
	 */
	private static Properties props;

	/**
	 * Menu item clicked by doDefaultStartupAction; makeFileMenu may overwrite it with the
	 * recent-files item.
	 */
	private JMenuItem fileOpen = null;

	/** The auditWriter inserts audit information in saved STDFs */
	private AuditWriter auditWriter = new UserRecordTypesAuditWriter();

	/**
	 * Given to LicenseRegisterTool so that a newly entered serial is checked against the same key
	 * sets, blacklist and apiKey that main uses.
	 */
	private static Function<BigInteger, Boolean> validationCall = licenseNum -> {
		return LicenseChecker.VerifyValidSerialNumber(licenseNum, getAppKeys(), blackListKeys, apiKey);
	};
	static {
		// The class initializer runs before main reads props. It creates the DataStoreFactory
		// instance, fills the key and blacklist sets, and loads the properties.
		DataStoreFactory.getInstance();
		// Data used for key validation
		Set<Long> proKeys = new TreeSet<Long>();
		proKeys.add(401236859L);
		proKeys.add(452942827L);
		proKeys.add(906343609L);
		proKeys.add(61069899958137L);
		proKeys.add(86116126730195L);
		proKeys.add(933688171528971L);
		proKeys.add(740479347279703L);
		proKeys.add(497195020855762L);
		proKeys.add(760654361745137L);
		proKeys.add(292420144660617L);
		proKeys.add(584058370219293L);
		proKeys.add(282988507390259L);
		proKeys.add(293248157600293L);
		proKeys.add(200203136748422L);
		proKeys.add(543747213945593L);
		proKeys.add(168407457133981L);
		proKeys.add(639581836745463L);
		proKeys.add(814744169196989L);
		// The keys are stored under a single base name, so getAppKeys returns null for any other
		// "base" property value.
		keys.put("quickEdit", proKeys);
		// Blacklist keys
		blackListKeys.add(BigInteger.valueOf(569124804862930L));
		blackListKeys.add(BigInteger.valueOf(762549633254976L));
		blackListKeys.add(BigInteger.valueOf(603122610980891L));
		blackListKeys.add(BigInteger.valueOf(667691029405677L));
		blackListKeys.add(BigInteger.valueOf(951312932082909L));
		blackListKeys.add(BigInteger.valueOf(116714586203933L));
		blackListKeys.add(BigInteger.valueOf(339284977535236L));

		try {

			// Properties are read from a classpath resource and shared with NewOptionsManager. An
			// IOException is only printed, leaving props empty.
			InputStream propStream = LicenseChecker.class.getResourceAsStream("/spry/ui/QuickEdit.properties");
			props = new Properties();
			props.load(propStream);
			propStream.close();
			NewOptionsManager.getInstance().setProps(props);
		} catch (IOException i) {
			i.printStackTrace();
		}

	}

	/**
	 * Returns the singleton instance.
	 */
	public static QuickEditApp getInstance() {
		// Created lazily on first call. initialize runs once, before the instance is returned, so
		// callers always get a built window.
		if (instance == null) {
			instance = new QuickEditApp();
			instance.initialize();
		}
		return instance;
	}

	/**
	 * Private constructor.
	 */
	private QuickEditApp() {

	}

	/**
	 * Displays this component
	 */
	public void show() {
		frame.setVisible(true);
	}

	/**
	 * Initialize the UI.
	 */
	private void initialize() {
		// Any exception here is only printed, which can leave the window partly built.
		try {
			ExceptionHandlerManager.getInstance().addExceptionHandler(QuickEditExceptionHandler.getInstance());
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			frame = new JFrame(APP_LONG_TITLE);
			frame.getContentPane().setLayout(new BorderLayout());

			desktop = new JDesktopPane();
			frame.getContentPane().add(desktop, BorderLayout.CENTER);
			frame.setSize(900, 750);
			// Closing the main window ends the JVM.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.addWindowListener(this);
			frameViews = new HashMap<JInternalFrame, DataFileView>();

			messageFrame = new JInternalFrame();
			messageFrame.setClosable(true);
			messageFrame.setMaximizable(true);
			messageFrame.setIconifiable(true);
			messageFrame.setVisible(true);
			messageFrame.setTitle("Messages");
			messageFrame.setSize(740, 100);
			messageFrame.setResizable(true);
			messagePane = new JTextArea();
			JScrollPane sp = new JScrollPane(messagePane);
			sp.setSize(840, 200);
			messageFrame.getContentPane().add(sp, BorderLayout.CENTER);
			messageFrame.setPreferredSize(new Dimension(820, 100));
			// One handler mirrors the records of the spry.reader, spry.model and spry.ui logger
			// hierarchies into the message pane.
			TextAreaLogHandler handler = new TextAreaLogHandler(messagePane);
			Logger.getLogger("spry.reader").addHandler(handler);
			Logger.getLogger("spry.model").addHandler(handler);
			Logger.getLogger("spry.ui").addHandler(handler);
			messageFrame.setLocation(new Point(0, 570));
			desktop.add(messageFrame);
			desktop.setSelectedFrame(messageFrame);
			desktop.moveToFront(messageFrame);
			// Needs frame, desktop and props to exist, so it must run after the lines above.
			initializeMenu();
			// Allows dropping files on the desktop pane
			FileDropListener listener = new FileDropListener();
			// The DropTarget attaches itself to the desktop, so files dropped anywhere on it go to
			// the listener.
			new DropTarget(desktop, listener);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Not supported for tabbed panes; always returns null.
	 */
	public DataFileView getCurrentView(JTabbedPane pane) {
		return null;
	}

	/**
	 * Returns the default current DataFileView, or null if no DataFile view is
	 * being operated on.
	 */
	public DataFileView getCurrentView() {
		// The "Messages" frame is never treated as a view. If it, or no frame, is selected, the
		// first other frame from getAllFrames is used. Returns null when that frame has no entry
		// in frameViews.
		JInternalFrame cFrame = desktop.getSelectedFrame();
		if (cFrame == null || cFrame.getTitle().equals("Messages")) {

			cFrame = null;
			JInternalFrame[] allFrames = desktop.getAllFrames();
			if (allFrames == null)
				return null;
			for (int i = 0; i < allFrames.length && cFrame == null; i++) {
				if (!allFrames[i].getTitle().equals("Messages"))
					cFrame = allFrames[i];
			}
		}
		if (cFrame == null)
			return null;
		return frameViews.get(cFrame);
	}

	/**
	 * Called when an internal frame is closed. Its view is removed from the
	 * underlying list. If the frame was selected, another open frame is selected.
	 */
	public void removeInternalFrame(JInternalFrame iFrame) {

		if (iFrame == null)
			return;
		// The replacement selection is the first key in HashMap iteration order, so which frame is
		// chosen follows no fixed order.
		frameViews.remove(iFrame);
		if (desktop.getSelectedFrame() == iFrame && frameViews.size() > 0) {
			// Select another frame
			JInternalFrame nextSelection = null;
			Iterator<JInternalFrame> iter = frameViews.keySet().iterator();
			while (nextSelection == null & iter.hasNext()) {
				nextSelection = iter.next();
			}
			if (nextSelection != null)
				desktop.setSelectedFrame(nextSelection);
		}
	}

	public void closeCurrentFile() {

		DataFileView view = getCurrentView();
		if (view == null)
			return;
		// The frame is unregistered before view.close(), so getCurrentView and the Window menu
		// stop offering it.
		removeInternalFrame(view.getViewFrame());

		view.close();

		System.gc();

	}

	/**
	 * Gets data store of current view. Returns null if no current view or current
	 * view has no data store.
	 */
	public DataStore getCurrentDataStore() {
		DataFileView currentView = getCurrentView();
		if (currentView == null)
			return null;
		return currentView.getDataStore();
	}

	/**
	 * Initializes menu and toolbar, creates the menu bar if necessary
	 */
	private void initializeMenu() {
		// Each menu group sits in its own try so a failure logs a warning and the others are still
		// built. The last six menus share one try, so a failure stops the ones after it; menu bar
		// order follows call order.
		toolbar = new JToolBar();
		menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);
		frame.getContentPane().add(toolbar, BorderLayout.NORTH);

		try {
			makeFileMenu();
		} catch (Throwable t) {
			t.printStackTrace();
			logger.warning(StringUtils.getStackTraceString(t));
		}
		try {
			makeEditMenu();
		} catch (Throwable t) {
			t.printStackTrace();
			logger.warning(StringUtils.getStackTraceString(t));
		}
		try {
			makeViewMenu();
			makeOptionsMenu();
			makeChartMenu();
			makeAdvancedMenu();
			makeWindowMenu();
			makeHelpMenu();
		} catch (Throwable t) {
			t.printStackTrace();
			logger.warning(StringUtils.getStackTraceString(t));
		}
	}

	private void makeOptionsMenu() {
		JMenu optionsMenu = new JMenu("Options");
		menuBar.add(optionsMenu);
		new OptionListener(optionsMenu);
	}

	private JMenu createReportMenu(String name, boolean useReports) {
		JMenu tabMenu = new JMenu(name);
		// The items are not built here; the ReportMenuBuilder listener fills the menu, with
		// useReports choosing between the two kinds of list.
		tabMenu.addMenuListener(new ReportMenuBuilder(tabMenu, useReports));
		return tabMenu;
	}

	private void makeViewMenu() {
		// The View menu is left out entirely when ShowAllViews is "true", ignoring case.
		String showAllViews = props.getProperty("ShowAllViews");
		if (showAllViews != null && showAllViews.equalsIgnoreCase(Boolean.TRUE.toString())) {
			return;
		}
		JMenu viewMenu = new JMenu("View");
		menuBar.add(viewMenu);
		viewMenu.add(createReportMenu("Reports", true));
		viewMenu.add(createReportMenu("STDF Record Types", false));
	}

	/**
	 * Native call that displays the registration.
	 */
	public native static short DisplayRegistration();

	/**
	 * Native call that returns the value of the named property.
	 */
	public native static String GetPropertyValue(String propertyName) throws Exception;

	/**
	 * Finishes set up of newly created view.
	 */
	private void finishOpeningView(DataFileView newView, boolean viewIsNew) {
		// Does nothing for a null view, a view without a data store, or one without a frame. Only
		// new views are registered and added to the desktop; reused ones are just brought forward
		// and redrawn.
		if (newView == null) {
			return;
		}
		if (newView.getDataStore() == null) {
			return;
		}
		newView.setTitle();
		JInternalFrame iFrame = newView.getViewFrame();
		if (iFrame == null)
			return;
		if (viewIsNew) {
			frameViews.put(iFrame, newView);
			iFrame.setClosable(true);
			iFrame.setMaximizable(true);
			iFrame.setIconifiable(true);
			iFrame.setVisible(true);
			iFrame.setResizable(true);
			desktop.add(iFrame);
		}
		desktop.setSelectedFrame(iFrame);
		desktop.moveToFront(iFrame);
		newView.redrawViews();
	}

	/**
	 * Opens view for passed data stores.
	 *
	 * @param dsList           List of DataStore objects to view. Cannot be
	 *                         modififed until this method ends
	 * @param viewToUseOrNull, if non-null, data should be merged into this.
	 */
	public void createViewFromDataStores(final List<DataStore> dsList, boolean mergeIfMultiple,
			DataFileView viewToUseOrNull) {
		// Unlike createView this runs on the calling thread with no progress dialog. Stores that
		// are not record based are logged and skipped, and each other store is added with its
		// first data file.
		if (dsList == null || dsList.isEmpty()) {
			return;
		}
		boolean viewIsNew = false;
		if (viewToUseOrNull == null) {
			viewToUseOrNull = new DataFileView();
			viewIsNew = true;
		}
		for (DataStore ds : dsList) {
			if (ds instanceof RecordBasedDataStore) {
				viewToUseOrNull.addDataStore((RecordBasedDataStore) ds, ds.getDataFile(0), mergeIfMultiple);
			} else {
				logger.warning("Can't view non-record based data store" + ds);
			}
		}
		finishOpeningView(viewToUseOrNull, viewIsNew);
	}

	/**
	 * Displays files from the passed list. If mergeIfMultiple is true, all records
	 * are merged into one DataStore. If a view to use is passed, this reuses it
	 * rather than creating a new one.
	 */
	public void createView(List<File> fileList, boolean mergeIfMultiple, DataFileView viewToUse) {
		if (fileList == null || fileList.size() == 0) {
			return;
		}
		// Wraps each File in a DataFile and delegates with no post-load action.
		DataFile[] files = new DataFile[fileList.size()];
		int index = 0;
		Iterator<File> iter = fileList.iterator();
		while (iter.hasNext()) {
			files[index++] = new DataFile(iter.next());
		}
		createView(files, mergeIfMultiple, viewToUse, null);
	}

	/**
	 * Displays files from the passed array. If mergeIfMultiple is true, all records
	 * are merged into one DataStore. If a view to use is passed, this reuses it
	 * rather than creating a new one. If post load action is non-null, it is run
	 * when loading is complete.
	 */
	public void createView(DataFile[] files, boolean mergeIfMultiple, DataFileView viewToUse,
			Runnable postLoadAction) {
		if (files == null) {
			return;
		}
		// execute() returns at once. The view appears later from done(), while the dialog follows
		// the worker's progress.
		StdfReadProgressTracker sw = new StdfReadProgressTracker(files, mergeIfMultiple, viewToUse, postLoadAction);
		final ProgressDialog progressDialog = new ProgressDialog(frame, "Loading files");
		progressDialog.setupPropertyChangeListener(sw);
		sw.execute();

	}

	/**
	 * Adds a menu action if it is non-null The action is registered with the
	 * specified menu item and toolbar. The key stroke, if non-null, is the
	 * accelerator for the menu.
	 *
	 * @return 3-element array containing:Action, JMenuItem, JToolbarItem(possibly
	 *         null)
	 */
	private Object[] addMenuAction(Action newAction, JMenu menu, KeyStroke accelerator, JToolBar toolbar) {
		// Always returns a three-slot array. A slot stays null when the action, menu or toolbar is
		// null, and the accelerator is only set on the menu item.
		Object[] items = new Object[3];
		items[0] = newAction;
		if (newAction != null) {
			if (menu != null) {
				JMenuItem newMenuItem = menu.add(newAction);
				if (accelerator != null) {
					newMenuItem.setAccelerator(accelerator);
				}
				items[1] = newMenuItem;
			}
			if (toolbar != null) {
				items[2] = toolbar.add(newAction);
			}
		}
		return items;
	}

	/**
	 * Adds File menu items
	 */
	private void makeFileMenu() {
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		try {
			try {
				// Open is placed in both the menu and the toolbar with Ctrl+O.
				Action open = OpenAction.getOpenAction("Open");
				fileOpen = fileMenu.add(open);
				toolbar.add(open);
				fileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				// addMenuAction always returns three slots, and slot 1 is filled whenever the
				// action is built. So fileOpen becomes the recent-files item, and the default
				// startup click opens that instead of Open.
				Object[] menuItems = addMenuAction(new OpenRecentFilesAction(), fileMenu,
						KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), toolbar);
				if (menuItems != null && menuItems.length >= 2) {
					fileOpen = (JMenuItem) menuItems[1];
				}
			} catch (Throwable t) {
				t.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t));
			}
			try {
				addMenuAction(new FtMergeAction(), fileMenu, null, null);
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				addMenuAction(new MergeStdfsAction(), fileMenu, null, null);
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				addMenuAction(new AppendStdfsAction(), fileMenu, null, null);
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}

			try {
				addMenuAction(new RecreateSummariesAction(), fileMenu,
						KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), null);
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				// Closes the current view, with Ctrl+F4 as the shortcut.
				JMenuItem close = new JMenuItem("Close", KeyEvent.VK_C);
				close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK));
				fileMenu.add(close);
				close.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						closeCurrentFile();
						System.gc();
					}
				});
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				// Save As goes in both the menu and the toolbar with Ctrl+S.
				Action saveAs = new SaveAction(this, FileUtils.getIcon("spry/ui/save_16_h.gif"));
				if (saveAs != null) {
					JMenuItem saveItem = fileMenu.add(saveAs);
					saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
					toolbar.add(saveAs);
				}
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				// The export submenu uses a FileController as its action listener.
				FileController fileController = new FileController();
				JMenu export = new ExportMenu();
				fileMenu.add(export);
				export.addActionListener(fileController);
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				JMenuItem print = new JMenuItem("Print", KeyEvent.VK_P);
				print.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
				fileMenu.add(print);
				print.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						DataFileView view = getCurrentView();
						// Printing is skipped when there is no view or the view has no selected
						// sub-view.
						if (view == null || view.getSelectedView() == null) {
							return;
						}
						PrintUtilities.printComponent(view.getSelectedView());
					}
				});
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
			try {
				JMenuItem exit = new JMenuItem("Exit", KeyEvent.VK_E);
				exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
				fileMenu.add(exit);
				exit.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						System.exit(0);
					}
				});
			} catch (Throwable t2) {
				t2.printStackTrace();
				logger.warning(StringUtils.getStackTraceString(t2));
			}
		} catch (Throwable t2) {
			t2.printStackTrace();
			logger.warning(StringUtils.getStackTraceString(t2));
		}
	}

	private void makeAdvancedMenu() {
		JMenu advancedMenu = new JMenu("Advanced");
		menuBar.add(advancedMenu);
		StdfFromCsvAction stdfFromCsv = new StdfFromCsvAction();
		advancedMenu.add(stdfFromCsv);
		// Each converter action is built from a file suffix, a description and a flag, and added
		// as an Advanced menu item.
		Action stdfFromAtdf = new FileSuffixConverterAction("atdf", "ASCII Text Data Format file", false);
		advancedMenu.add(stdfFromAtdf);
		Action stdfFromTdtf = new FileSuffixConverterAction("tdtf", "Tester Data Text Format file", false);
		advancedMenu.add(stdfFromTdtf);
		Action stdfFromJson = new StdfFromJsonAction();
		advancedMenu.add(stdfFromJson);
		Action stdfFromWat = new FileSuffixConverterAction("wat", "Foundry WAT file", true);
		advancedMenu.add(stdfFromWat);
		Action stdfFromDta = new FileSuffixConverterAction("dta", "Tesec DTA file", true);
		advancedMenu.add(stdfFromDta);
		try {
			// An optional action is loaded by class name. Any failure, such as a missing class or
			// a wrong type, silently leaves it out.
			Class<?> cl = Class.forName("spry.ext.tdkinvensense.WafFileOpenAction");
			OpenAction oa = (OpenAction) cl.newInstance();
			advancedMenu.add(oa);
		} catch (Throwable t) { // If unable to get the class, do not add the menu
		}
	}

	private void makeChartMenu() {
		JMenu chartMenu = new JMenu("Charts");
		// The Charts menu is only added when at least one chart name is supported. Its items are
		// rebuilt on every open and stay empty while no view is current.
		Set<String> chartNames = CreateChartAction.getSupportedChartNames();
		if (chartNames == null || chartNames.isEmpty()) {
			return;
		}
		menuBar.add(chartMenu);
		chartMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent m) {
			}

			public void menuDeselected(MenuEvent m) {
			}

			public void menuSelected(MenuEvent e) {
				chartMenu.removeAll();
				QuickEditApp app = QuickEditApp.getInstance();
				DataFileView currentView = app.getCurrentView();

				if (currentView == null || chartNames == null) {
					return;
				}

				Iterator<String> iter = chartNames.iterator();
				while (iter.hasNext()) {
					String chartName = iter.next();
					Action a = CreateChartAction.getChartAction(chartName);
					if (a != null) {
						chartMenu.add(a);
					}
				}
			}
		});
	}

	private void makeWindowMenu() {
		JMenu windowMenu = new JMenu("Window");
		menuBar.add(windowMenu);
		windowMenu.addMenuListener(new MenuListener() {

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}

			// Rebuilt on every open from the registered view frames plus the message frame.
			// Choosing an item shows, maximizes, selects and raises that frame.
			public void menuSelected(MenuEvent e) {
				windowMenu.removeAll();
				List<JInternalFrame> views = new ArrayList<JInternalFrame>();
				views.addAll(frameViews.keySet());
				views.add(messageFrame);
				for (Iterator<JInternalFrame> iterator = views.iterator(); iterator.hasNext();) {
					final JInternalFrame iFrame = iterator.next();
					JMenuItem nextWindow = new JMenuItem(iFrame.getTitle());
					windowMenu.add(nextWindow);
					nextWindow.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							iFrame.show();
							try {
								iFrame.setMaximum(true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							desktop.setSelectedFrame(iFrame);
							desktop.moveToFront(iFrame);
						}
					});
				}
			}
		});
	}

	private void makeEditMenu() {
		JMenu editMenu = new JMenu("Edit");
		menuBar.add(editMenu);
		final JMenu createRecord;
		// The Create Record submenu exists only when ComponentClassHelper finds a class for
		// "CreateRecordAction" in props.
		Class<?> createClass = ComponentClassHelper.getPropClass(props, "CreateRecordAction");
		if (createClass != null) {
			JMenu createItem = new JMenu("Create Record...");
			editMenu.add(createItem);
			createRecord = createItem;
		} else {
			createRecord = null;
		}
		final JMenuItem searchData = new JMenuItem("Find...");
		searchData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
		editMenu.add(searchData);
		// Cut, Copy and Paste share one TransferActionListener. Each item's action command is the
		// name of the matching TransferHandler action.
		final ActionListener taActionListener = new TransferActionListener();
		final JMenuItem cutData = new JMenuItem("Cut");
		cutData.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
		cutData.addActionListener(taActionListener);
		cutData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		cutData.setMnemonic(KeyEvent.VK_X);
		editMenu.add(cutData);
		final JMenuItem copyData = new JMenuItem("Copy");
		copyData.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
		copyData.addActionListener(taActionListener);
		copyData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		copyData.setMnemonic(KeyEvent.VK_C);
		editMenu.add(copyData);
		final JMenuItem pasteData = editMenu.add(new JMenuItem("Paste"));
		pasteData.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
		pasteData.addActionListener(taActionListener);
		pasteData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		pasteData.setMnemonic(KeyEvent.VK_P);
		editMenu.add(pasteData);

		editMenu.addMenuListener(new MenuListener() {

			// Enabled states are recomputed on each open and depend only on whether a current data
			// store exists.
			public void menuSelected(MenuEvent e) {
				if (createRecord != null) {
					createRecord.setEnabled(QuickEditApp.this.getCurrentDataStore() != null);
				}
				searchData.setEnabled(QuickEditApp.this.getCurrentDataStore() != null);
				cutData.setEnabled(QuickEditApp.this.getCurrentDataStore() != null);
				copyData.setEnabled(QuickEditApp.this.getCurrentDataStore() != null);
				pasteData.setEnabled(QuickEditApp.this.getCurrentDataStore() != null);
			}

			public void menuDeselected(MenuEvent e) {

			}

			public void menuCanceled(MenuEvent e) {

			}
		});
		if (createRecord != null) {
			createRecord.addMenuListener(new MenuListener() {
				public void menuSelected(MenuEvent e) {
					// Rebuilt on each open from the sorted DataRecordTypeList, keeping only
					// user-creatable types. Each action is bound to the view that is current at
					// that moment.
					createRecord.removeAll();
					Iterator<DataRecordType> typeIter = DataRecordTypeList.getInstance().getTypes();
					ArrayList<DataRecordType> types = new ArrayList<DataRecordType>();
					DataRecordType nextType;
					while (typeIter.hasNext()) {
						nextType = typeIter.next();
						types.add(nextType);
					}
					Collections.sort(types);
					for (int index = 0; index < types.size(); index++) {
						DataRecordType recordType = types.get(index);
						if (recordType.isUserCreatable()) {
							CreateRecordAction createAction = new CreateRecordAction(recordType,
									QuickEditApp.getInstance().getCurrentView());
							createRecord.add(createAction);
						}
					}
				}

				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
				}
			});
		}
		searchData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The shortcut works while the Edit menu is closed, so there may be no view.
				DataFileView view = QuickEditApp.this.getCurrentView();
				if (view != null) {
					view.find();
				}
			}
		});
	}

	private void makeHelpMenu() {
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		// Opens the user guide in the system browser through java.awt.Desktop; a failure is only
		// logged.
		Action contentsAction = new AbstractAction("QuickEdit Help") {
			static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String helpUrl = "https://www.acmedatatools.example/QLC_user_guide.pdf";
				try {
					Desktop.getDesktop().browse(new URI(helpUrl));
				} catch (Exception e1) {
					logger.warning("Could not open " + helpUrl + ": " + e1);
				}
			}

		};
		JMenuItem contents = new JMenuItem(contentsAction);
		helpMenu.add(contents);
		helpMenu.addSeparator();

		// register license menu
		JMenuItem registerLicense = new JMenuItem("Register QuickEdit License");
		// The registration tool gets the "base" and title properties plus validationCall to verify
		// a new serial.
		registerLicense.addActionListener(new LicenseRegisterTool(props.getProperty("base"),
				props.getProperty("QuickEdit"), validationCall));
		helpMenu.add(registerLicense);

		helpMenu.addSeparator();

		JMenuItem about = new JMenuItem("About QuickEdit");
		helpMenu.add(about);
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds the About text: version, build date, VM versions, license serial with its
				// expiry if any, OS name, and third-party notices.
				String vmImpVersion = System.getProperty("java.vm.version");
				String vmVersion = System.getProperty("java.vm.specification.version");
				String osVersion = System.getProperty("os.name");
				String title = props.getProperty("QuickEdit");
				BigInteger num = LicenseChecker.findSerialNumber(props.getProperty("base"));
				String lineSep = System.getProperty("line.separator");
				StringBuffer aboutText = new StringBuffer();
				aboutText.append(title);
				aboutText.append(" version ");
				aboutText.append(getVersion());
				aboutText.append(lineSep);
				aboutText.append("Copyright Acme Data Tools Inc, 2005-2023");
				aboutText.append(lineSep);

				aboutText.append("Built ");
				aboutText.append(getBuildDate());
				aboutText.append(lineSep);
				aboutText.append("Java VM version ");
				aboutText.append(vmVersion);
				aboutText.append(" (").append(vmImpVersion).append(")");
				aboutText.append(lineSep);
				aboutText.append("License ").append(num);
				// A null expiration adds nothing after the serial.
				Date expiration = LicenseChecker.getExpiration(num);
				aboutText.append(expiration == null ? ""
						: new StringBuilder(" expires on ").append(StringUtils.dateOnly.format(expiration)).toString());
				aboutText.append(lineSep).append("OS version ").append(osVersion).append(lineSep);
				aboutText.append(
						"Includes components developed by JIDE Software, Yuvi Masonry, Google, JFree.org, Qoppa Software and the Apache Commons project\n");
				aboutText.append(
						"All rights are reserved by the copyright holders and files may only be re-used according to their respective license terms.\n");
				aboutText.append(
						"See https://github.com/ymasory/OrangeExtensions/blob/master/LICENSE for Yuvi Masonry copyright information\n");
				aboutText.append("See http://www.apache.org/licenses/ for Apache Commons license and copyright information\n");
				aboutText.append("PDF Technology by Qoppa Software, LLC www.qoppa.com\n");
				aboutText.append("See http://commons.apache.org/ for information about the Apache Commons project\n");
				aboutText.append("The Google Guava libary is used under the Apache license. \n");
				aboutText.append("See https://code.google.com/p/guava-libraries/source/checkout for source information\n");
				aboutText.append(
						"See http://www.jfree.org/index.html for information about the JFreeChart and JCommon libraries \n");
				aboutText.append(
						"published by JFree.org under the LGPL.  LGPL information is available at http://www.gnu.org/licenses/lgpl.html\n");
				aboutText.append(
						"Custom modifications to certain JFreeChart classes are published at https://code.acmedatatools.example/jfreechart-quickeditmods\n");
				JOptionPane.showMessageDialog(frame, aboutText.toString());
			}
		});

	}

	/** Returns the version number */
	public String getVersion() {
		// Read from a version resource on the class path next to this class.
		return VersionFile.getVersion(getClass(), "/spry/ui/QuickEditApp.version");
	}

	/**
	 * Returns the build date. If this cannot be obtained, "Unknown" is returns.
	 */
	public String getBuildDate() {
		// Candidate jars are tried in order, relative to the working directory, and their
		// last-modified time is used. The value is cached only once found, so a miss is retried on
		// the next call.
		if (buildDate == null) {
			File currentDir = new File(System.getProperty("user.dir"));
			File jar = new File("quickEdit.jar");
			if (!jar.exists())
				jar = new File("quickEditPro.jar");
			if (!jar.exists())
				jar = new File("quickEditBasic.jar");
			if (!jar.exists())
				jar = new File(new File(currentDir.getParentFile(), "lib"), "QuickEdit.jar");

			if (jar.exists()) {
				Date bd = new Date(jar.lastModified());
				DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				buildDate = df.format(bd);
			}
		}
		if (buildDate == null)
			return "Unknown";
		return buildDate;
	}

	public JFrame getFrame() {
		return frame;
	}

	public static Properties getProperties() {
		return props;
	}

	/**
	 * Encapsulates the 'Save As' action
	 */
	private class SaveAction extends AbstractAction {
		/**
		 * Remembered across saves for this action and also stored in Preferences under
		 * "SaveDirectory".
		 */
		private File lastDirectory = null;
		private Preferences prefs = null;
		private QuickEditApp app;
		private static final long serialVersionUID = 1L;

		public SaveAction(QuickEditApp application, ImageIcon icon) {
			super("Save As", icon);
			app = application;
			prefs = Preferences.userNodeForPackage(SaveAction.class);
		}

		public void actionPerformed(ActionEvent event) {
			try {

				// Both checks run before any dialog appears. A refused save shows the store's own
				// message.
				if (app.getCurrentDataStore() == null) {
					JOptionPane.showMessageDialog(app.frame.getContentPane(),
							"There is no current data store to save", "Error saving data", JOptionPane.ERROR_MESSAGE);
					return;
				}
				StringBuffer messageBuffer = new StringBuffer();
				if (!app.getCurrentDataStore().isSaveAllowed(messageBuffer)) {
					JOptionPane.showMessageDialog(app.frame.getContentPane(), messageBuffer.toString(),
							"Error saving data", JOptionPane.ERROR_MESSAGE);
					return;
				}
				DataFileView view = QuickEditApp.this.getCurrentView();
				DataStore store = view.getDataStore();
				// One save dialog per data file in the store. Cancelling one skips just that file.
				for (int i = 0; i < store.getDataFileCount(); i++) {
					JFileChooser chooser = new JFileChooser();
					chooser.setMultiSelectionEnabled(false);
					// The start folder comes from preferences until a save sets lastDirectory. An
					// empty or missing folder leaves the chooser's default.
					if (lastDirectory == null) {
						String dirName = prefs == null ? System.getProperty("user.home")
								: prefs.get("SaveDirectory", "");
						if (!dirName.equals("")) {
							lastDirectory = new File(dirName);
							if (!lastDirectory.exists()) {
								lastDirectory = null;
							}
						}
					}

					DataFile df = store.getDataFile(i);
					if (lastDirectory != null) {
						chooser.setCurrentDirectory(lastDirectory);
					}

					// The suggested name is "copy_" plus the source name in the source's folder,
					// for example lot1.stdf becomes copy_lot1.stdf.
					File sourceFile = df.getSourceFile();
					File newFile = new File(sourceFile.getParentFile(),
							new StringBuffer("copy_").append(sourceFile.getName()).toString());

					chooser.setSelectedFile(newFile);
					int saveOption = chooser.showSaveDialog(null);
					if (saveOption == JFileChooser.APPROVE_OPTION) {
						File saveFile = chooser.getSelectedFile();
						lastDirectory = saveFile.getParentFile();
						prefs.put("SaveDirectory", lastDirectory.getPath());
						OutputStream output = null;
						ATR auditAtr = null;
						try {
							output = new BufferedOutputStream(new FileOutputStream(saveFile));
							// The buffered stream is wrapped in GZIPOutputStream when
							// FileUtils.isGzipped reports the target as gzipped.
							if (FileUtils.isGzipped(saveFile)) {
								output = new GZIPOutputStream(output);
							}
							if (QuickEditApp.getInstance().auditWriter != null
									&& app.getCurrentDataStore() instanceof StdfDataStore) {
								StdfDataStore ds = (StdfDataStore) app.getCurrentDataStore();
								// The audit record is inserted just after the saved file's first
								// record (its FAR) and taken out of the store once written, so each
								// save writes one.
								auditAtr = QuickEditApp.this.auditWriter
										.createAuditRecord(view.getEditedRecords());
								if (auditAtr != null) {
									int at = 0;
									while (ds.getRecords().get(at).getDataFile() != df) {
										at++;
									}
									ds.insertRecord(auditAtr, at + 1);
								}
							}

							app.getCurrentDataStore().save(output, df);
						} finally {
							// Runs even when save throws, so the audit record never stays in the
							// store and the stream is always closed.
							if (auditAtr != null) {
								view.getDataStore().getRecords().remove(auditAtr);
							}
							if (output != null) {
								output.close();
							}
						}
						logger.info("Finished saving " + saveFile.getAbsolutePath());
					}
				}

			} catch (IOException i) {
				StringBuffer message = new StringBuffer("Error saving file: ");
				message.append(i.getMessage());
				JOptionPane.showMessageDialog(null, message.toString());
				System.out.println(message.toString());
			} catch (Exception e) {
				ExceptionHandlerManager.getInstance().handleException(e);
			}

		}

		/**
		 * Always enabled, so the menu and toolbar never grey it out; the checks happen in
		 * actionPerformed instead.
		 */
		@Override
		public boolean isEnabled() {
			return true;
		}
	}

	/**
	 * Does nothing if makeFileMenu failed before assigning fileOpen.
	 */
	private void doDefaultStartupAction() {
		if (fileOpen != null)
			fileOpen.doClick();
	}

	/**
	 * Displays the files listed in the file with the specified name relative to the
	 * current directory.
	 */
	protected void readFileList(String fileName) {
		// Each line of the list is one path, resolved against the working directory. Files are
		// merged only when the option value is Boolean.TRUE.
		try {
			File listFile = new File(fileName);
			if (!listFile.exists()) {
				Logger.getLogger("spry.reader.stdf")
						.warning("File list file " + listFile.getCanonicalPath() + " does not exist.");
				return;
			}
			LineNumberReader lineReader = new LineNumberReader(new FileReader(listFile));
			boolean moreData = true;
			ArrayList<String> fileList = new ArrayList<String>();
			while (moreData) {
				String nextLine = lineReader.readLine();
				if (nextLine == null) {
					moreData = false;
				} else {
					fileList.add(nextLine);
				}
			}
			lineReader.close();
			DataFile[] files = new DataFile[fileList.size()];
			int index = 0;
			Iterator<String> iter = fileList.iterator();
			while (iter.hasNext()) {
				files[index++] = new DataFile(new File(iter.next()));
			}
			createView(files,
					NewOptionsManager.getInstance().getOption("Merge Simultaneously Opened Files") == Boolean.TRUE,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	/**
	 * Closes every registered view, then empties the map.
	 */
	public void windowClosed(WindowEvent e) {
		// Close all open views
		if (frameViews != null) {
			Iterator<DataFileView> iter = frameViews.values().iterator();
			while (iter.hasNext()) {

				DataFileView view = iter.next();
				view.close();
			}
			frameViews.clear();
		}
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/*-----------------------------------------------------------------
	// Data used for key validation
	// ------------------------------------------------------------------*/
	private static Set<Long> getAppKeys() {
		// Picks the key set matching the "base" property; returns null when no set is stored under
		// that name.
		String base = props.getProperty("base");

		return keys.get(base);
	}

	/**
	 * Launches the QuickEdit UI with the passed files.
	 */
	public static void launchWithFiles(DataFile[] files, Runnable launchAction) {
		// Shows the window first, then loads asynchronously. launchAction runs after loading, and
		// only when there are files.
		QuickEditApp app = QuickEditApp.getInstance();
		app.show();
		if (files != null && files.length > 0) {
			app.createView(files,
					NewOptionsManager.getInstance().getOption("Merge Simultaneously Opened Files") == Boolean.TRUE,
					null, launchAction);
		}
	}

	/**
	 * Launches QuickEdit with specified files in the list
	 *
	 * @param startIndex index of first element in args that is a file
	 */
	public static void launchWithFiles(String[] args, int startIndex, Runnable launchAction) {
		// Sized for every argument from startIndex on. Null or empty names leave null slots, which
		// the loader skips; for example {"a.stdf","","b.stdf"} from 0 gives [a, null, b].
		int index = startIndex;
		DataFile[] files = new DataFile[args.length - index];
		int fileIndex = 0;
		while (index < args.length) {
			String nextName = args[index];
			if (nextName != null && !nextName.isEmpty()) {
				files[fileIndex] = new DataFile(new File(nextName));

			}
			index++;
			fileIndex++;
		}
		launchWithFiles(files, launchAction);
	}

	/**
	 * Checks the license, then opens the files, file lists or chart given on the
	 * command line.
	 */
	public static void main(String[] args) {
		// Any failure while starting is only printed.
		try {
			String appBase = props.getProperty("base");
			BigInteger serialNumber = LicenseChecker.findSerialNumber(appBase);
			// The license is verified before any window is built.
			if (LicenseChecker.VerifyValidSerialNumber(serialNumber, getAppKeys(), blackListKeys, apiKey)) {
				// Initialize the reader factory
				DataFileReaderFactory.getInstance();
				QuickEditApp app = QuickEditApp.getInstance();
				app.show();
				int argsIndex = 0;
				Runnable launchAction = null;
				// "-list name" loads a list file, and "-chart name" records a chart to show after
				// loading. The first other argument and everything after it are opened as files.
				while (argsIndex < args.length) {
					if (args[argsIndex].equals("-list")) {
						argsIndex = argsIndex + 1; // Skip past '-list' argument
						if (argsIndex < args.length) {
							app.readFileList(args[argsIndex++]);
						}
					} else if (args[argsIndex].equals("-chart")) { // Chart to show once files are loaded
						if (args.length > argsIndex + 1) {
							argsIndex = argsIndex + 1; // Move to the chart name
							final String startingChart = args[argsIndex];
							System.out.println("chart name is " + startingChart);
							launchAction = () -> {
								CreateChartAction a = CreateChartAction.getChartAction(startingChart);
								if (a != null) {
									a.actionPerformed(null);
								} else {
									System.out.println("Chart action is null");
								}
							};
						} else {
							argsIndex = argsIndex + 1; // No chart name follows
						}
					} else {
						// All remaining arguments are assumed to be files to open
						launchWithFiles(args, argsIndex, launchAction);
						argsIndex = args.length;
					}
				}
				// With no arguments, the default startup action clicks fileOpen.
				if (argsIndex == 0)
					app.doDefaultStartupAction();

			} else {
				// Without a valid license the window is shown only if registration succeeds, and
				// then with no files.
				JOptionPane.showMessageDialog(null, "You do not have a valid QuickEdit license installed.");
				LicenseRegisterTool lrt = new LicenseRegisterTool(appBase, props.getProperty("QuickEdit"),
						validationCall);
				if (lrt.performRegisterLicense()) {
					QuickEditApp app = QuickEditApp.getInstance();
					app.show();

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
