/*
 * Offers a "Bin Summary" chart and a "Histogram", each as an action made by name, and shows the
 * chosen one for the current view in a dialog. The bin summary counts PRRs per hard bin. The
 * histogram asks for a PTR test and then spreads its results over 20 bins.
 */
package spry.ui.pro.chart;

import java.awt.event.ActionEvent;
import java.util.*;

import javax.swing.*;

import org.jfree.chart.*;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;

import spry.input.DataRecord;
import spry.ui.QuickEditApp;

/** Shows a chart of the current view's records. */
public class CreateChartAction extends AbstractAction {
	/**
	 * The TreeSet returns the names in alphabetical order.
	 */
	private static final Set<String> NAMES = new TreeSet<>(Set.of("Bin Summary", "Histogram"));

	private CreateChartAction(String name) {
		super(name);
	}

	/** Returns the chart names. */
	public static Set<String> getSupportedChartNames() {
		return NAMES;
	}

	/** Returns the action showing the named chart, or null. */
	public static CreateChartAction getChartAction(String name) {
		// An unknown name gives null, and each call makes a new action.
		return NAMES.contains(name) ? new CreateChartAction(name) : null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		QuickEditApp app = QuickEditApp.getInstance();
		if (app.getCurrentView() == null) {
			JOptionPane.showMessageDialog(app.getFrame(), "There is no current view");
			return;
		}
		List<DataRecord> records = app.getCurrentView().getDataStore().getRecords();
		String test = null;
		if (getValue(NAME).equals("Histogram")) {
			Map<Object, String> tests = new LinkedHashMap<>();
			for (DataRecord r : records) {
				if (r.getType().getName().equals("PTR")) {
					Object num = r.get("TEST_NUM");
					// The first TEST_TXT seen labels each test, such as "100 Vdd"; a null text
					// gives "100 ".
					tests.putIfAbsent(num, num + " " + Objects.toString(r.get("TEST_TXT"), ""));
				}
			}
			test = (String) JOptionPane.showInputDialog(app.getFrame(), "Test", "Histogram",
					JOptionPane.QUESTION_MESSAGE, null, tests.values().toArray(), null);
			// A cancelled choice returns null and no chart is shown.
			if (test == null) {
				return;
			}
		}
		JDialog dialog = new JDialog(app.getFrame(), (String) getValue(NAME));
		dialog.add(new ChartPanel(createChart(records, test)));
		dialog.pack();
		dialog.setVisible(true);
	}

	/** Returns the Bin Summary (null test) or the histogram of the test ("number name"). */
	JFreeChart createChart(List<DataRecord> records, String test) {
		if (test == null) {
			Map<Long, Integer> counts = new TreeMap<>();
			for (DataRecord r : records) {
				// PRRs whose HARD_BIN is missing or not a Long are skipped.
				if (r.getType().getName().equals("PRR") && r.get("HARD_BIN") instanceof Long bin) {
					counts.merge(bin, 1, Integer::sum);
				}
			}
			DefaultCategoryDataset data = new DefaultCategoryDataset();
			counts.forEach((bin, n) -> data.addValue(n, "Parts", bin));
			return ChartFactory.createBarChart("Bin Summary", "Hard bin", "Parts", data);
		}
		HistogramDataset data = new HistogramDataset();
		// The chosen label is matched back by the prefix "number ", and the space keeps test 1
		// from matching "10 Vdd". Records with a null RESULT are skipped.
		data.addSeries(test, records.stream().filter(r -> r.getType().getName().equals("PTR")
				&& test.startsWith(r.get("TEST_NUM") + " ") && r.get("RESULT") != null)
				.mapToDouble(r -> (Float) r.get("RESULT")).toArray(), 20);
		return ChartFactory.createHistogram("Histogram", "Result", "Parts", data);
	}
}
