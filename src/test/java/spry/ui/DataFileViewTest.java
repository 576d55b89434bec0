/*
 * Drives a DataFileView opened on a saved STDF file through per-type tabs, table edits and their
 * error path, the HBR summary, wrapping find and closing; a second test merges one wafer's WIR and
 * WRR records.
 */
package spry.ui;

import static org.junit.Assert.*;
import static spry.TestSupport.rec;

import java.awt.Component;
import java.io.File;
import java.util.*;

import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import spry.TestSupport;
import spry.input.*;
import spry.model.util.ExceptionHandlerManager;
import spry.reader.stdf.StdfDataStore;

public class DataFileViewTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void showsEditsReportsFindsAndCloses() throws Exception {
		File f = TestSupport.stdf(dir.newFile("view.stdf"), rec("MIR"), rec("PIR"), rec("PRR", "HARD_BIN", 1L, "PART_ID", "x1"),
				rec("PIR"), rec("PRR", "HARD_BIN", 2L, "PART_ID", "Y2"), rec("PIR"), rec("PRR", "HARD_BIN", 1L, "PART_ID", "x3"),
				rec("MRR"));
		DataFileView v = TestSupport.open(f.getPath());
		DataRecord prr = v.getDataStore().getRecords().get(3);
		List<Throwable> errors = new ArrayList<>();
		ExceptionHandlerManager.getInstance().addExceptionHandler(errors::add);
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = (JTabbedPane) v.getViewFrame().getContentPane().getComponent(0);
			// There is one tab per record type in the file, so the three PIR and PRR pairs share
			// two tabs.
			assertEquals(5, tabs.getTabCount());
			assertEquals("FAR MIR PIR PRR MRR", String.join(" ", tabs.getTitleAt(0), tabs.getTitleAt(1),
					tabs.getTitleAt(2), tabs.getTitleAt(3), tabs.getTitleAt(4)));
			v.showRecords(prr.getType(), false);
			assertEquals(3, v.getSelectedView().getRowCount());
			// Row 0 is the first PRR, part x1, and column 4 holds HARD_BIN, so that part's bin
			// becomes 5.
			v.getSelectedView().getModel().setValueAt("5", 0, 4);
		});
		assertEquals(5L, prr.get("HARD_BIN"));
		assertEquals(Set.of(prr), v.getEditedRecords());
		// Column 8 is TEST_T; the unparsable text goes to the registered exception handler and the
		// value stays 0.
		v.getSelectedView().getModel().setValueAt("abc", 0, 8);
		TestSupport.dismissDialogs();
		assertTrue(errors.get(0) instanceof NumberFormatException);
		assertEquals(0L, prr.get("TEST_T"));
		SwingUtilities.invokeAndWait(() -> {
			// After the edit the parts' hard bins are 5, 2 and 1, and the summary rows are
			// read-only.
			v.showRecords(DataRecordTypeList.getInstance().getType("HBR"), true);
			JTable t = v.getSelectedView();
			assertEquals(Set.of("1", "2", "5"), Set.of(t.getValueAt(0, 2), t.getValueAt(1, 2), t.getValueAt(2, 2)));
			assertFalse(t.isCellEditable(0, 2));
			v.showRecords(prr.getType(), false);
			t = v.getSelectedView();
			// Find ignores case and continues after the selected row, wrapping: X hits x1 at row
			// 0, x then hits x3 at row 2, x again wraps to row 0, and y hits Y2 at row 1.
			assertTrue(v.find("X"));
			assertEquals(0, t.getSelectedRow());
			assertTrue(v.find("x"));
			assertEquals(2, t.getSelectedRow());
			assertTrue(v.find("x"));
			assertEquals(0, t.getSelectedRow());
			assertTrue(v.find("y"));
			assertEquals(1, t.getSelectedRow());
			assertFalse(v.find("zz"));
			v.getViewFrame().doDefaultCloseAction();
			// After the close, the Window menu's first listener is fired and none of its items may
			// still name view.stdf.
			assertNotSame(v, QuickEditApp.getInstance().getCurrentView());
			JMenuBar bar = QuickEditApp.getInstance().getFrame().getJMenuBar();
			JMenu window = null;
			for (int i = 0; i < bar.getMenuCount(); i++) {
				window = bar.getMenu(i).getText().equals("Window") ? bar.getMenu(i) : window;
			}
			window.getMenuListeners()[0].menuSelected(null);
			for (Component c : window.getMenuComponents()) {
				assertNotEquals("view.stdf", ((JMenuItem) c).getText());
			}
		});
	}

	@Test
	public void mergeWafersKeepsFirstWirAndLastWrrAndAddsCounts() {
		// The two W1 WRRs fold into the last one: PART_CNT 3 + 4 = 7, RTST_CNT 1 and GOOD_CNT 2
		// come from whichever side has them, and ABRT_CNT stays null when neither does; the second
		// W1 WIR goes and W2's WRR is untouched.
		DataRecord wir = rec("WIR", "WAFER_ID", "W1"), wrr = rec("WRR", "WAFER_ID", "W1", "PART_CNT", 4L, "RTST_CNT", 1L),
				other = rec("WRR", "WAFER_ID", "W2", "PART_CNT", 9L);
		StdfDataStore s = new StdfDataStore(new DataFile(new File("w.stdf")));
		for (DataRecord r : List.of(wir, rec("WRR", "WAFER_ID", "W1", "PART_CNT", 3L, "GOOD_CNT", 2L),
				rec("WIR", "WAFER_ID", "W1"), wrr, other)) {
			s.addRecord(r);
		}
		DataFileView v = new DataFileView();
		v.addDataStore(s, s.getDataFile(0), false);
		v.mergeWafers();
		assertEquals(List.of(wir, wrr, other), s.getRecords());
		assertEquals(List.of(7L, 1L, 2L, 9L), List.of(wrr.get("PART_CNT"), wrr.get("RTST_CNT"), wrr.get("GOOD_CNT"),
				other.get("PART_CNT")));
		assertNull(wrr.get("ABRT_CNT"));
	}
}
