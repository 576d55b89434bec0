/*
 * Merges an initial final-test file and its retests into one STDF data store named "ftmerge_" plus
 * the first file's name, in that file's folder, and opens it in a new view. Each part's records,
 * from PIR to PRR, are gathered per head/site and then keyed by PART_ID, so a retest of the same
 * ID replaces the earlier records. The replacement keeps the part's first position. Input
 * summaries are dropped and recreated, and the last MRR goes at the end.
 */
package spry.ui.pro;

import java.awt.event.ActionEvent;
import java.io.*;
import java.util.*;
import javax.swing.AbstractAction;
import spry.input.*;
import spry.model.DataStoreFactory;
import spry.model.util.ExceptionHandlerManager;
import spry.reader.stdf.StdfDataStore;
import spry.ui.QuickEditApp;
import spry.ui.util.OpenAction;

/** Merges a final test with its retests into one file. */
public class FtMergeAction extends AbstractAction {
	/** Makes the action. */
	public FtMergeAction() {
		super("FT Merge...");
	}

	public void actionPerformed(ActionEvent e) {
		List<File> files = OpenAction.chooseFiles("Initial test, then retests", null);
		try {
			if (!files.isEmpty()) {
				QuickEditApp.getInstance().createViewFromDataStores(List.of(merge(files)), false, null);
			}
		} catch (IOException x) {
			ExceptionHandlerManager.getInstance().handleException(x);
		}
	}

	static StdfDataStore merge(List<File> files) throws IOException {
		File first = files.get(0);
		DataFile df = new DataFile(new File(first.getParentFile(), "ftmerge_" + first.getName()));
		StdfDataStore store = new StdfDataStore(df);
		List<DataRecord> head = store.getRecords(), old = new ArrayList<>();
		Map<Object, List<DataRecord>> parts = new LinkedHashMap<>();
		DataRecord mrr = null;
		for (File f : files) {
			Map<String, List<DataRecord>> open = new HashMap<>(); // the part under way at each head/site
			// Only the first file's header records reach head. In a retest file part starts null,
			// so records before its first PIR are dropped.
			List<DataRecord> part = f == first ? head : null; // where records without a site go
			for (DataRecord r : DataStoreFactory.getInstance().createDataStore(new DataFile(f), null, null)
					.getRecords()) {
				// The site key looks like "1/3" for HEAD_NUM 1 and SITE_NUM 3. It is null for
				// types without a SITE_NUM field.
				String t = r.getType().getName(), site = r.getType().getFieldIndex("SITE_NUM") < 0 ? null
						: r.get("HEAD_NUM") + "/" + r.get("SITE_NUM");
				r.setDataFile(df);
				// Only the last MRR across all files is kept.
				if (t.equals("MRR")) {
					mrr = r;
				} else if (t.matches("TSR|HBR|SBR|PCR")) {
					// Old summaries only supply bin names: they come first in old, so their names
					// win in createSummaries.
					old.add(r);
				} else {
					if (t.equals("PIR")) {
						// A PIR opens a fresh part for its head/site, replacing any unfinished one
						// there.
						open.put(site, part = new ArrayList<>());
					} else if (part != head && site != null) {
						// A site record with no open part at its site gets a null part and is
						// dropped.
						part = open.get(site);
					}
					if (part != null) {
						part.add(r);
						if (t.equals("PRR")) {
							// A null PART_ID gets a unique key, so such a part is never replaced.
							parts.put(r.get("PART_ID") == null ? new Object() : r.get("PART_ID"), part);
						}
					}
				}
			}
		}
		parts.values().forEach(head::addAll);
		old.addAll(head); // for the bin names
		RecreateSummariesAction.createSummaries(old).forEach(store::addRecord);
		// The MRR is added after the recreated summaries so that it stays last.
		if (mrr != null) {
			head.add(mrr);
		}
		return store;
	}
}
