/*
 * Exercises the pro actions: summary recreation, record creation, FT merge, merging and appending
 * files into one view, and the recent-files list. dump renders records as type names, or with ':'
 * and '|'-joined formatted fields.
 */
package spry.ui.pro;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;
import static spry.TestSupport.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import javax.swing.SwingUtilities;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import spry.input.*;
import spry.ui.*;

public class ProActionsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static String dump(List<DataRecord> rs, boolean fields) {
		return rs.stream().map(r -> r.getType() + (fields ? IntStream.range(0, r.getType().getFieldCount())
				.mapToObj(i -> DataRecordType.format(r.get(i))).collect(joining("|", ":", "")) : "")).collect(joining(" "));
	}

	@Test
	public void createSummaries() {
		// TEST_NUM 7 has two PTRs, one flagged 0x80, so exec 2, fail 1, min -1.0, max 2.0, sum
		// 1.0, sum of squares 5.0; the 0x40 MPR counts no failure. Hard bin 2 is F and takes its
		// name from the given HBR, and the PART_FLG 8 part is not good, leaving GOOD_CNT 2.
		assertEquals("TSR:255|0|F|3|1|1|||||||||| TSR:255|0|M|5|1|0|||||||||| TSR:255|0|P|7|2|1||vdd|||||-1.0|2.0|1.0|5.0"
				+ " HBR:255|0|1|1|P| HBR:255|0|2|2|F|bad SBR:255|0|1|2|P| SBR:255|0|5|1|F| PCR:255|0|3|||2|",
				dump(RecreateSummariesAction.createSummaries(List.of(rec("HBR", "HBIN_NUM", 2L, "HBIN_NAM", "bad"),
						rec("PTR", "TEST_NUM", 7L, "RESULT", 2f, "TEST_TXT", "vdd"),
						rec("PTR", "TEST_NUM", 7L, "TEST_FLG", 0x80L, "RESULT", -1f),
						rec("FTR", "TEST_NUM", 3L, "TEST_FLG", 0x80L), rec("MPR", "TEST_NUM", 5L, "TEST_FLG", 0x40L),
						rec("PRR", "HARD_BIN", 2L, "SOFT_BIN", 1L),
						rec("PRR", "PART_FLG", 8L, "HARD_BIN", 2L, "SOFT_BIN", 5L),
						rec("PRR", "PART_FLG", 0x10L, "HARD_BIN", 1L, "SOFT_BIN", 1L))), true));
	}

	@Test
	public void recreateSummariesAndCreateRecord() throws Exception {
		DataFileView view = open(stdf(dir.newFile(), rec("MIR"), rec("PIR"), rec("PRR", "HARD_BIN", 4L),
				rec("HBR"), rec("PCR"), rec("MRR")).getPath());
		List<DataRecord> r = view.getDataStore().getRecords();
		SwingUtilities.invokeAndWait(() -> new RecreateSummariesAction().actionPerformed(null));
		// The old HBR and PCR are replaced in place by totals for the one part in bin 4, in the
		// same data file as the FAR.
		assertEquals("HBR:255|0|4|1|P| PCR:255|0|1|||1|", dump(r.subList(4, 6), true));
		assertEquals(r.get(0).getDataFile(), r.get(5).getDataFile());
		SwingUtilities.invokeAndWait(() -> new CreateRecordAction(r.get(1).getType(), view).actionPerformed(null));
		// The new MIR goes in before the MRR, is marked edited, and is shown with its first field
		// as column 0.
		assertEquals("FAR MIR PIR PRR HBR PCR MIR MRR", dump(r, false));
		assertEquals(Set.of(r.get(6)), view.getEditedRecords());
		assertEquals("SETUP_T", view.getSelectedView().getColumnName(0));
	}

	@Test
	public void ftMerge() throws Exception {
		File a = stdf(dir.newFile("a.stdf"), rec("MIR"), rec("PMR"), rec("PIR", "SITE_NUM", 1L), rec("PIR", "SITE_NUM", 2L),
				rec("PTR", "SITE_NUM", 2L), rec("PTR", "SITE_NUM", 1L), rec("PRR", "SITE_NUM", 1L, "PART_ID", "1"),
				rec("PRR", "SITE_NUM", 2L, "PART_ID", "2"), rec("HBR", "HBIN_NAM", "good"), rec("MRR", "FINISH_T", 1L));
		File b = stdf(dir.newFile(), rec("MIR"), rec("PIR", "SITE_NUM", 3L),
				rec("PRR", "SITE_NUM", 3L, "PART_ID", "2"), rec("MRR", "FINISH_T", 2L));
		var m = FtMergeAction.merge(List.of(a, b));
		// The merged file is named after the first input, prefixed ftmerge_, in the same folder.
		assertEquals(new File(dir.getRoot(), "ftmerge_a.stdf"), m.getDataFile(0).getSourceFile());
		List<DataRecord> r = m.getRecords();
		// Part 2 is in both files: a's site-2 part drops out and b's follows a's site-1 part, so
		// the summaries count 2 parts, test 0 runs once, and the MRR takes FINISH_T 2 from b.
		assertEquals("FAR MIR PMR PIR PTR PRR PIR:0|3 PRR:0|3|0|0|0|0|0|0|0|2|| TSR:255|0|P|0|1|0|||||||||| HBR:255|0|0|2|P|good SBR:255|0|0|2|P| "
				+ "PCR:255|0|2|||2| MRR:2|||", dump(r.subList(0, 6), false) + " " + dump(r.subList(6, 13), true));
		assertTrue(r.stream().allMatch(x -> x.getDataFile() == m.getDataFile(0)));
	}

	@Test
	public void mergeAndAppend() throws Exception {
		File[] f = new File[3];
		for (int i = 0; i < 3; i++) {
			f[i] = stdf(dir.newFile(), rec("MIR"), rec("PIR"), rec("PRR"), rec("MRR"));
		}
		DataFileView view = load(null, f[0], f[1]);
		assertSame(view, load(view, f[2]));
		// f[0] and f[1] load into one view and f[2] is appended to it, giving one data file with
		// one FAR, MIR and MRR around the three parts.
		assertEquals(1, view.getDataStore().getDataFileCount());
		assertEquals("FAR MIR PIR PRR PIR PRR PIR PRR MRR", dump(view.getDataStore().getRecords(), false));
	}

	private static DataFileView load(DataFileView view, File... files) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		QuickEditApp.getInstance().createView(Stream.of(files).map(DataFile::new).toArray(DataFile[]::new), true, view,
				done::countDown);
		done.await(60, TimeUnit.SECONDS);
		return QuickEditApp.getInstance().getCurrentView();
	}

	@Test
	public void recentFiles() {
		for (int i = 0; i < 12; i++) {
			// Eleven distinct names, then f5 again: f5 moves to the front without a duplicate, and
			// the list keeps ten, losing the oldest, f0.
			OpenRecentFilesAction.addRecentFile(new File("f" + (i < 11 ? i : 5)));
		}
		assertEquals(List.of("f5", "f10", "f9", "f8", "f7", "f6", "f4", "f3", "f2", "f1"), OpenRecentFilesAction.getRecentFiles());
	}
}
