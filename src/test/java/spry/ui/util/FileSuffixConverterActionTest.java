/*
 * Checks that ATDF, JSON and CSV inputs convert to STDF files beside the input: file writes text
 * into the temporary folder, and convert runs a FileSuffixConverterAction over the files, with or
 * without merging.
 */
package spry.ui.util;

import static org.junit.Assert.*;
import static spry.TestSupport.rec;
import static spry.reader.stdf.StdfTextFormats.*;

import java.io.*;
import java.nio.file.Files;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import spry.input.DataFile;
import spry.reader.stdf.StdfDataStore;

public class FileSuffixConverterActionTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File file(String name, Object text) throws IOException {
		return Files.writeString(new File(dir.getRoot(), name).toPath(), text.toString()).toFile();
	}

	private List<File> convert(boolean merge, File... files) throws IOException {
		return new FileSuffixConverterAction("", "", merge).convert(List.of(files));
	}

	@Test
	public void convertsTextFormatsAndTablesBesideTheInput() throws IOException {
		StdfDataStore s = new StdfDataStore(new DataFile(null));
		List.of(rec("FAR", "CPU_TYPE", 2L, "STDF_VER", 4L), rec("MIR", "LOT_ID", "a:b"),
				rec("PTR", "RESULT", 0.1f, "HI_LIMIT", Float.NaN), rec("PRR", "PART_FIX", "00ff"), rec("REC_99_1", "DATA", "0a0b"),
				rec("MPR", "RTN_STAT", List.of(1L, 15L), "RTN_RSLT", List.of(-2.5f))).forEach(s::addRecord);
		ByteArrayOutputStream stdf = new ByteArrayOutputStream(), atdf = new ByteArrayOutputStream(),
				json = new ByteArrayOutputStream();
		s.save(stdf, s.getDataFile(0));
		writeAtdf(s, atdf);
		writeJson(s, json);
		// Both text forms convert back to exactly the STDF bytes the store saved.
		for (File f : convert(false, file("x.atdf", atdf), file("y.json", json))) {
			assertArrayEquals(stdf.toByteArray(), Files.readAllBytes(f.toPath()));
		}
		// An unknown record name is reported with its line number and text.
		assertTrue(assertThrows(IOException.class, () -> convert(false, file("z.atdf", "FAR:2|4\nXYZ:1"))).getMessage()
				.contains("line 2: XYZ:1"));
		File a = file("a.csv", "PART_ID,Vdd,HARD_BIN,SITE_NUM,Idd\nA,1.5,2,,\n,2.5,,3,4"), b = file("b.csv", "V\n2");
		atdf.reset();
		writeAtdf(readTable(new DataFile(a), new FileInputStream(a)), atdf);
		// Columns take their 1-based position as TEST_NUM (Vdd 2, Idd 5), while PART_ID, HARD_BIN
		// and SITE_NUM fill the PIR and PRR; empty cells are skipped, the first row gets site 1,
		// the second gets hard bin 1 and part id 2, and the MIR holds the base name a.
		assertEquals("FAR:2|4\nMIR:||||||||a\nPIR:1|1\nPTR:2|1|1|||1.5|Vdd\nPRR:1|1||1|2|1||||A\nPIR:1|3\n"
				+ "PTR:2|1|3|||2.5|Vdd\nPTR:5|1|3|||4.0|Idd\nPRR:1|3||2|1|1||||2\nMRR:\n",
				atdf.toString().replaceAll("\\|+\n", "\n"));
		File aStdf = new File(dir.getRoot(), "a.stdf"), bStdf = new File(dir.getRoot(), "b.stdf");
		assertEquals(List.of(aStdf, bStdf), convert(false, a, b));
		bStdf.delete();
		assertEquals(List.of(aStdf), convert(true, a, b));
		// Merged, a.stdf holds FAR, MIR, a's seven part records, b's PIR, PTR and PRR, and MRR, 13
		// in all; b.stdf, deleted above, is not made again.
		assertEquals(13, StdfDataStore.read(null, new FileInputStream(aStdf)).getRecords().size());
		assertFalse(bStdf.exists());
	}
}
