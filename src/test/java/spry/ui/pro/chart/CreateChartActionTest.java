/*
 * Checks the Bin Summary and Histogram datasets and that an unknown chart name returns null.
 */
package spry.ui.pro.chart;

import static org.junit.Assert.*;
import static spry.TestSupport.rec;
import static spry.ui.pro.chart.CreateChartAction.getChartAction;

import java.util.*;
import java.util.stream.IntStream;

import org.junit.Test;

public class CreateChartActionTest {
	@Test
	public void countsBinsAndBinsResults() {
		var recs = new ArrayList<>(List.of(rec("PTR", "RESULT", 9f)));
		for (int i = 0; i < 30; i++) {
			recs.addAll(List.of(rec("PTR", "TEST_NUM", 7L, "RESULT", i * i * 1f), rec("PRR", "HARD_BIN", i % 3 * 2L)));
		}
		var bins = getChartAction("Bin Summary").createChart(recs, null).getCategoryPlot().getDataset();
		// i % 3 * 2 gives bins 0, 2 and 4 with ten parts each, so column 2, bin 4, holds 10.
		assertEquals(List.of(0L, 2L, 4L), bins.getColumnKeys());
		assertEquals(10, bins.getValue(0, 2));
		var h = getChartAction("Histogram").createChart(recs, "7 a").getXYPlot().getDataset();
		// Only the 30 TEST_NUM 7 results fall into the histogram's 20 bins; the first PTR is left
		// out.
		assertEquals(20, h.getItemCount(0));
		assertEquals(30, IntStream.range(0, 20).mapToDouble(i -> h.getYValue(0, i)).sum(), 0);
		assertNull(getChartAction("Pie"));
	}
}
