/*
 * Rebuilds TSR, HBR, SBR and PCR records from the PRR and PTR/MPR/FTR records and swaps them into
 * the current view; FtMergeAction also calls createSummaries.
 */
package spry.ui.pro;

import java.awt.event.ActionEvent;
import java.util.*;
import javax.swing.*;
import spry.input.*;
import spry.ui.*;

/** Replaces the current view's summary records with new ones. */
public class RecreateSummariesAction extends AbstractAction {
	/** Makes the action. */
	public RecreateSummariesAction() {
		super("Recreate Summaries");
	}

	/** Returns the TSRs, HBRs, SBRs and PCR that summarize the records. */
	public static List<DataRecord> createSummaries(List<DataRecord> records) {
		// TreeMaps order the output by test number and by bin number.
		Map<Object, DataRecord> tsrs = new TreeMap<>(), hbrs = new TreeMap<>(), sbrs = new TreeMap<>();
		Map<String, Object> names = new HashMap<>();
		// Sets PART_CNT and GOOD_CNT to zero so that add can increment them; the fields in between
		// stay null.
		DataRecord pcr = rec("PCR", 0L, null, null, 0L);
		for (DataRecord r : records) {
			String t = r.getType().getName();
			if (t.matches("HBR|SBR")) {
				// The key combines type and bin number, such as "HBR5", and the first name seen
				// for it wins.
				names.putIfAbsent(t + r.get(2), r.get(5)); // xBIN_NUM, xBIN_NAM
			} else if (t.equals("PRR")) {
				// A part passes unless PART_FLG has bit 0x08 set; a missing flag counts as a pass.
				boolean pass = !(r.get("PART_FLG") instanceof Long f && (f & 0x08) != 0);
				add(pcr, "PART_CNT", 1);
				add(pcr, "GOOD_CNT", pass ? 1 : 0);
				bin(hbrs, "HBR", r.get("HARD_BIN"), pass);
				bin(sbrs, "SBR", r.get("SOFT_BIN"), pass);
			} else if (t.matches("PTR|MPR|FTR") && r.get("TEST_NUM") != null) {
				DataRecord s = tsrs.computeIfAbsent(r.get("TEST_NUM"),
						n -> rec("TSR", t.substring(0, 1), n, 0L, 0L, null, r.get("TEST_TXT")));
				add(s, "EXEC_CNT", 1);
				add(s, "FAIL_CNT", r.get("TEST_FLG") instanceof Long f && (f & 0x80) != 0 ? 1 : 0);
				if (r.get(5) instanceof Float v) { // RESULT: only a PTR has a Float here
					boolean first = s.get("TEST_MIN") == null;
					// For example, results 2.0 and then 3.0 give min 2, max 3, sums 5 and squares
					// 13.
					s.set("TEST_MIN", first ? v : Math.min((Float) s.get("TEST_MIN"), v));
					s.set("TEST_MAX", first ? v : Math.max((Float) s.get("TEST_MAX"), v));
					s.set("TST_SUMS", first ? v : (Float) s.get("TST_SUMS") + v);
					s.set("TST_SQRS", first ? v * v : (Float) s.get("TST_SQRS") + v * v);
				}
			}
		}
		List<DataRecord> result = new ArrayList<>(tsrs.values());
		result.addAll(hbrs.values());
		result.addAll(sbrs.values());
		// Only the bin records get names; a bin that no input HBR/SBR names gets null.
		for (DataRecord b : result.subList(tsrs.size(), result.size())) {
			b.set(5, names.get(b.getType().getName() + b.get(2)));
		}
		result.add(pcr);
		return result;
	}

	// HEAD_NUM 255, SITE_NUM 0, then the values
	private static DataRecord rec(String type, Object... values) {
		DataRecord r = new DataRecord(DataRecordTypeList.getInstance().getType(type));
		r.set(0, 255L);
		r.set(1, 0L);
		for (int i = 0; i < values.length; i++) {
			r.set(i + 2, values[i]);
		}
		return r;
	}

	private static void add(DataRecord r, String field, long n) {
		// The field must already hold a Long.
		r.set(field, (Long) r.get(field) + n);
	}

	private static void bin(Map<Object, DataRecord> bins, String type, Object num, boolean pass) {
		if (num != null) {
			// A new bin starts with count 0 and flag "P"; one failing part turns the flag to "F"
			// for good.
			DataRecord b = bins.computeIfAbsent(num, n -> rec(type, n, 0L, "P"));
			add(b, type.charAt(0) + "BIN_CNT", 1);
			b.set(4, pass ? b.get(4) : "F"); // xBIN_PF
		}
	}

	public void actionPerformed(ActionEvent e) {
		QuickEditApp app = QuickEditApp.getInstance();
		DataFileView view = app.getCurrentView();
		if (view == null) {
			JOptionPane.showMessageDialog(app.getFrame(), "There is no current view");
			return;
		}
		List<DataRecord> records = view.getDataStore().getRecords(), mrrs = new ArrayList<>();
		List<DataRecord> summaries = createSummaries(records);
		// the MRR goes back after the new summaries
		records.removeIf(r -> r.getType().getName().equals("MRR") ? mrrs.add(r)
				: r.getType().getName().matches("TSR|HBR|SBR|PCR"));
		summaries.forEach(view.getDataStore()::addRecord);
		records.addAll(mrrs);
		view.redrawViews();
	}
}
