package spry.ui;

import java.beans.PropertyChangeListener;
import java.util.*;
import java.util.logging.Logger;
import java.util.stream.*;

import javax.swing.*;
import javax.swing.event.*;
import javax.swing.table.AbstractTableModel;

import spry.input.*;
import spry.model.*;
import spry.model.util.ExceptionHandlerManager;
import spry.ui.pro.*;

/** A frame showing a data store's records, a tab a record type. */
public class DataFileView {
	private final JInternalFrame frame = new JInternalFrame();
	private final JTabbedPane tabs = new JTabbedPane();
	private final List<JTable> tables = new ArrayList<>();
	private final Set<DataRecord> edited = new HashSet<>();
	private RecordBasedDataStore store;

	/** Makes an empty view. */
	public DataFileView() {
		frame.add(tabs);
		frame.setSize(880, 560);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				QuickEditApp.getInstance().removeInternalFrame(frame);
			}
		});
	}

	/** Reads the file and adds its records; false when it cannot be read. */
	public boolean addDataFile(DataFile file, boolean addToRecent, boolean merge, PropertyChangeListener progress,
			DataFileReader reader) {
		try {
			addDataStore(DataStoreFactory.getInstance().createDataStore(file, progress, reader), file, merge);
			if (addToRecent) {
				OpenRecentFilesAction.addRecentFile(file.getSourceFile());
			}
			return true;
		} catch (Exception e) {
			ExceptionHandlerManager.getInstance().handleException(e);
			return false;
		}
	}

	/** Makes the store this view's, or adds it to the view's store. */
	public void addDataStore(RecordBasedDataStore ds, DataFile file, boolean merge) {
		if (store == null) {
			store = ds;
		} else {
			store.add(ds, merge);
		}
		Logger.getLogger("spry.ui").info("Loaded " + file.getSourceFile());
	}

	/** Returns the view's data store. */
	public RecordBasedDataStore getDataStore() {
		return store;
	}

	/** Returns the live set of the records the user edited. */
	public Set<DataRecord> getEditedRecords() {
		return edited;
	}

	/** Sets the frame's title to the names of the store's files. */
	public void setTitle() {
		frame.setTitle(IntStream.range(0, store.getDataFileCount()).mapToObj(i -> store.getDataFile(i).toString())
				.collect(Collectors.joining(", ")));
	}

	/** Returns the frame. */
	public JInternalFrame getViewFrame() {
		return frame;
	}

	/** Adds a tab for each new record type, in order of first appearance, and reloads every tab. */
	public void redrawViews() {
		store.getRecords().stream().map(DataRecord::getType).distinct().forEach(t -> tab(t, false));
		tables.forEach(t -> ((Records) t.getModel()).reload());
	}

	/** Selects the tab of the type, adding it if needed; a report tab shows summaries of the records. */
	public void showRecords(DataRecordType type, boolean report) {
		int i = tab(type, report);
		((Records) tables.get(i).getModel()).reload();
		tabs.setSelectedIndex(i);
	}

	/** Returns the table of the selected tab, or null. */
	public JTable getSelectedView() {
		int i = tabs.getSelectedIndex();
		return i < 0 ? null : tables.get(i);
	}

	/** Asks for a text and selects the next row of the selected table that contains it. */
	public void find() {
		String text = JOptionPane.showInputDialog(frame, "Find:");
		if (text != null && !text.isEmpty() && !find(text)) {
			JOptionPane.showMessageDialog(frame, text + " was not found");
		}
	}

	/** Selects the next row after the selection, wrapping, with a cell containing text in any case. */
	boolean find(String text) {
		JTable t = getSelectedView();
		for (int k = 1, n = t == null ? 0 : t.getRowCount(); k <= n; k++) {
			int row = (t.getSelectedRow() + k) % n;
			for (int c = 0; c < t.getColumnCount(); c++) {
				if (((String) t.getValueAt(row, c)).toLowerCase().contains(text.toLowerCase())) {
					t.setRowSelectionInterval(row, row);
					t.scrollRectToVisible(t.getCellRect(row, 0, true));
					return true;
				}
			}
		}
		return false;
	}

	/** Keeps the first WIR and the last WRR of each wafer; the removed WRRs' counts go to the kept one. */
	public void mergeWafers() {
		List<DataRecord> records = store.getRecords();
		Map<Object, DataRecord> wirs = new HashMap<>(), wrrs = new HashMap<>();
		Set<DataRecord> removed = new HashSet<>();
		// backwards, so the last WRR is met first and each earlier WIR replaces the later one
		for (int i = records.size() - 1; i >= 0; i--) {
			DataRecord r = records.get(i), kept;
			String name = r.getType().getName();
			if (name.equals("WIR") && (kept = wirs.put(r.get("WAFER_ID"), r)) != null) {
				removed.add(kept);
			} else if (name.equals("WRR") && (kept = wrrs.putIfAbsent(r.get("WAFER_ID"), r)) != null) {
				removed.add(r);
				for (String f : "PART_CNT RTST_CNT ABRT_CNT GOOD_CNT".split(" ")) {
					if (r.get(f) != null) {
						kept.set(f, (Long) r.get(f) + (kept.get(f) == null ? 0 : (Long) kept.get(f)));
					}
				}
			}
		}
		records.removeIf(removed::contains);
	}

	/** Disposes the frame. */
	public void close() {
		frame.dispose();
	}

	private int tab(DataRecordType type, boolean report) {
		String title = report ? type + " Report" : type.getName();
		if (tabs.indexOfTab(title) < 0) {
			JTable table = new JTable(new Records(type, report));
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tables.add(table);
			tabs.addTab(title, new JScrollPane(table));
		}
		return tabs.indexOfTab(title);
	}

	private class Records extends AbstractTableModel {
		final DataRecordType type;
		final boolean report;
		List<DataRecord> rows = List.of();

		Records(DataRecordType type, boolean report) {
			this.type = type;
			this.report = report;
		}

		void reload() {
			rows = (report ? RecreateSummariesAction.createSummaries(store.getRecords()) : store.getRecords()).stream()
					.filter(r -> r.getType() == type).collect(Collectors.toList());
			fireTableDataChanged();
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return type.getFieldCount();
		}

		public String getColumnName(int c) {
			return type.getFieldName(c);
		}

		public Object getValueAt(int r, int c) {
			return DataRecordType.format(rows.get(r).get(c));
		}

		public boolean isCellEditable(int r, int c) {
			return !report;
		}

		public void setValueAt(Object value, int r, int c) {
			try {
				rows.get(r).set(c, type.parse(c, (String) value));
				edited.add(rows.get(r));
			} catch (RuntimeException e) {
				ExceptionHandlerManager.getInstance().handleException(e);
			}
		}
	}
}
