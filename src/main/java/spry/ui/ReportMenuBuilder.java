package spry.ui;

import javax.swing.JMenu;
import javax.swing.event.*;

import spry.input.*;

/** Fills a menu, as it opens, with the reports or the record types of the current view. */
public class ReportMenuBuilder implements MenuListener {
	private static final String[] REPORTS = { "Test", "TSR", "Hard Bin", "HBR", "Soft Bin", "SBR", "Part Count", "PCR" };
	private final JMenu menu;
	private final boolean useReports;

	/** Makes a builder of report items when useReports, else of record type items. */
	public ReportMenuBuilder(JMenu menu, boolean useReports) {
		this.menu = menu;
		this.useReports = useReports;
	}

	public void menuSelected(MenuEvent e) {
		menu.removeAll();
		DataFileView view = QuickEditApp.getInstance().getCurrentView();
		if (view == null) {
			return;
		}
		for (int i = 0; useReports && i < REPORTS.length; i += 2) {
			add(view, REPORTS[i] + " Summary", DataRecordTypeList.getInstance().getType(REPORTS[i + 1]));
		}
		if (!useReports) {
			view.getDataStore().getRecords().stream().map(DataRecord::getType).distinct().sorted()
					.forEach(t -> add(view, t.getName(), t));
		}
	}

	private void add(DataFileView view, String name, DataRecordType type) {
		menu.add(name).addActionListener(e -> view.showRecords(type, useReports));
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
