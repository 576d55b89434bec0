/*
 * Round-trips records through StdfDataStore: store builds a FAR plus records from text, save
 * writes one data file's records to bytes, read parses them back, and text flattens records to one
 * comparable string. Equal text after reading and equal bytes after a second save show the round
 * trip loses nothing.
 */
package spry.reader.stdf;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.stream.*;

import org.junit.Test;

import spry.TestSupport;
import spry.input.*;
import spry.stdf.UserRecordTypesAuditWriter;

public class StdfDataStoreTest {
	static final DataFile F = new DataFile(null), G = new DataFile(null);

	// a FAR, then records given as "NAME field|field|..."
	static StdfDataStore store(DataFile f, long cpu, String... recs) {
		StdfDataStore s = new StdfDataStore(f);
		s.addRecord(TestSupport.rec("FAR", "CPU_TYPE", cpu, "STDF_VER", 4L));
		for (String line : recs) {
			// The -1 limit keeps trailing empty values, so every listed field is parsed, empty
			// ones included.
			String[] w = line.split(" "), v = w[1].split("\\|", -1);
			DataRecord r = new DataRecord(DataRecordTypeList.getInstance().getType(w[0]));
			for (int i = 0; i < v.length; i++) {
				r.set(i, r.getType().parse(i, v[i]));
			}
			s.addRecord(r);
		}
		return s;
	}

	static byte[] save(StdfDataStore s, DataFile f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.save(out, f);
		return out.toByteArray();
	}

	static StdfDataStore read(byte[] b) throws IOException {
		return StdfDataStore.read(F, new ByteArrayInputStream(b));
	}

	static String text(StdfDataStore s) {
		// Trailing empty fields are dropped from each record's text.
		return s.getRecords().stream().map(r -> r.getType() + " " + IntStream.range(0, r.getType().getFieldCount())
				.mapToObj(i -> DataRecordType.format(r.get(i))).collect(Collectors.joining("|")).replaceAll("\\|+$", ""))
				.collect(Collectors.joining(","));
	}

	@Test
	public void roundTripsBothByteOrdersAndRejectsBadInput() throws IOException {
		// Looked up before store() asks for REC_99_1 by name.
		DataRecordTypeList.getInstance().getType(99, 1);
		for (long cpu = 1; cpu < 3; cpu++) {
			StdfDataStore s = store(F, cpu, "MPR 4000000000|255|1|128|0|3|2|1,2,15|1.5,-2.0|t|a|2|-3", "PTR 1|1|1",
					"PRR 1|1|8|0|1|1|-1|2|0|p||0aff", "WCR 8.5|0|0|1|L", "REC_99_1 c0ffee",
					"FTR 1|1|1|0|0|0|0|0|0|-5|7|-2|1|0|9|4|||1011000001");
			byte[] b = save(s, F);
			// The FAR's two-byte length is 2; CPU_TYPE 1 writes it big-endian, giving a leading 0,
			// and CPU_TYPE 2 little-endian, giving 2.
			assertEquals(cpu == 1 ? 0 : 2, b[0]);
			// The FTR's last bit field 1011000001 packs with its first character as bit 0: bits 0,
			// 2 and 3 give 13, and bit 9 gives 2 in the second byte.
			assertArrayEquals(new byte[] { 13, 2 }, Arrays.copyOfRange(b, b.length - 2, b.length)); // Dn bits
			assertEquals(text(s), text(read(b)));
			assertArrayEquals(b, save(read(b), F));
			for (byte[] bad : new byte[][] { { 2, 0, 1, 10, 0, 0 }, Arrays.copyOf(b, b.length - 1) }) {
				assertThrows(IOException.class, () -> read(bad));
			}
		}
		// an MPR whose REC_LEN ends inside TEST_TXT
		assertEquals("FAR 2|4,MPR 1|1|1|0|0|3|0|1,2,15", text(read(
				new byte[] { 2, 0, 0, 10, 2, 4, 16, 0, 15, 15, 1, 0, 0, 0, 1, 1, 0, 0, 3, 0, 0, 0, 0x21, 15, 5, 97 })));
	}

	@Test
	public void mergesOrNotSavesEachFileAndAudits() throws IOException {
		for (boolean merge : new boolean[] { false, true }) {
			StdfDataStore a = store(F, 2, "MIR 1", "MRR 1");
			a.add(store(G, 1, "MIR 2", "MRR 2"), merge);
			byte[] g = save(a, G);
			// Merged, F keeps its own MIR but takes G's MRR, and G saves nothing; unmerged, each
			// file saves only its own records, G with its own FAR.
			assertEquals(merge ? "FAR 2|4,MIR 1,MRR 2" : "FAR 2|4,MIR 1,MRR 1", text(read(save(a, F))));
			assertEquals(merge ? "" : "FAR 1|4,MIR 2,MRR 2", g.length == 0 ? "" : text(read(g)));
		}
		StdfDataStore s = store(F, 2, "MIR 1", "PTR 1");
		UserRecordTypesAuditWriter w = new UserRecordTypesAuditWriter();
		assertNull(w.createAuditRecord(List.of()));
		// The audit record built from the MIR and PTR goes right after the FAR and, once saved and
		// reread, names both types in CMD_LINE.
		s.insertRecord(w.createAuditRecord(s.getRecords().subList(1, 3)), 1);
		assertEquals("QuickEdit edited MIR, PTR", read(save(s, F)).getRecords().get(1).get("CMD_LINE"));
	}
}
