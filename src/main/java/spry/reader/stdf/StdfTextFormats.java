package spry.reader.stdf;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.util.*;
import java.util.function.BiFunction;

import com.google.common.io.Files;
import com.google.gson.*;

import spry.input.*;
import spry.model.RecordBasedDataStore;

/** Reads and writes records as ATDF lines and JSON, and reads delimited tables. */
public class StdfTextFormats {
	/** Reads one record a line, NAME:field|field|... in field order. */
	public static RecordBasedDataStore readAtdf(DataFile file, InputStream in) throws IOException {
		StdfDataStore store = new StdfDataStore(file);
		List<String> lines = new String(in.readAllBytes(), UTF_8).lines().toList();
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			String[] cells = line.substring(line.indexOf(':') + 1).split("\\|", -1);
			if (!line.isBlank()) {
				store.addRecord(record(line.replaceFirst(":.*", ""), "on line " + (n + 1) + ": " + line,
						(t, i) -> i < cells.length ? cells[i] : null));
			}
		}
		return store;
	}

	/** Writes one record a line, NAME:field|field|... in field order. */
	public static void writeAtdf(RecordBasedDataStore store, OutputStream out) throws IOException {
		for (DataRecord rec : store.getRecords()) {
			StringJoiner line = new StringJoiner("|", rec.getType().getName() + ":", "\n");
			for (int i = 0; i < rec.getType().getFieldCount(); i++) {
				line.add(DataRecordType.format(rec.get(i)));
			}
			out.write(line.toString().getBytes(UTF_8));
		}
	}

	/** Reads an array of objects, each with the record name under "REC" and its fields by name. */
	public static RecordBasedDataStore readJson(DataFile file, InputStream in) throws IOException {
		StdfDataStore store = new StdfDataStore(file);
		for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			store.addRecord(record(o.get("REC").getAsString(), o, (t, i) -> text(o.get(t.getFieldName(i)))));
		}
		return store;
	}

	private static String text(JsonElement v) {
		return v == null || v.isJsonNull() ? null : v.isJsonArray()
				? DataRecordType.format(v.getAsJsonArray().asList().stream().map(StdfTextFormats::text).toList())
				: v.getAsString();
	}

	/** Writes an array of objects, each with the record name under "REC" and its non-null fields. */
	public static void writeJson(RecordBasedDataStore store, OutputStream out) throws IOException {
		List<Map<String, Object>> all = new ArrayList<>();
		for (DataRecord rec : store.getRecords()) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("REC", rec.getType().getName());
			for (int i = 0; i < rec.getType().getFieldCount(); i++) {
				o.put(rec.getType().getFieldName(i), rec.get(i)); // Gson leaves out the nulls
			}
			all.add(o);
		}
		out.write(new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(all).getBytes(UTF_8));
	}

	/**
	 * Reads comma or tab delimited text whose first row names the columns: a part a row, columns
	 * named like PRR fields fill its PIR and PRR, every other column is a PTR.
	 */
	public static RecordBasedDataStore readTable(DataFile file, InputStream in) throws IOException {
		StdfDataStore store = new StdfDataStore(file);
		String[] lines = lines(in);
		store.addRecord(rec("FAR", "CPU_TYPE", 2L, "STDF_VER", 4L));
		store.addRecord(rec("MIR", "LOT_ID", Files.getNameWithoutExtension(file.getSourceFile().getName())));
		String[] cols = lines[0].split("[,\t]", -1);
		for (int row = 1; row < lines.length; row++) {
			String[] cells = lines[row].split("[,\t]", -1);
			DataRecord prr = rec("PRR", "HEAD_NUM", 1L, "SITE_NUM", 1L, "HARD_BIN", 1L, "SOFT_BIN", 1L, "PART_ID",
					"" + row);
			List<DataRecord> part = new ArrayList<>(List.of(rec("PIR")));
			for (int c = 0; c < Math.min(cells.length, cols.length); c++) {
				int f = prr.getType().getFieldIndex(cols[c]);
				if (!cells[c].isBlank() && f >= 0) {
					prr.set(f, prr.getType().parse(f, cells[c]));
				} else if (!cells[c].isBlank()) {
					part.add(rec("PTR", "TEST_NUM", c + 1L, "TEST_TXT", cols[c], "RESULT", Float.valueOf(cells[c])));
				}
			}
			prr.set("NUM_TEST", part.size() - 1L);
			part.add(prr);
			for (DataRecord r : part) {
				r.set("HEAD_NUM", prr.get("HEAD_NUM"));
				r.set("SITE_NUM", prr.get("SITE_NUM"));
				store.addRecord(r);
			}
		}
		store.addRecord(rec("MRR"));
		return store;
	}

	private static String[] lines(InputStream in) throws IOException {
		return new String(in.readAllBytes(), UTF_8).lines().filter(s -> !s.isBlank()).toArray(String[]::new);
	}

	/** Returns a record of the named type, each field parsed from text(type, index). */
	private static DataRecord record(String name, Object where, BiFunction<DataRecordType, Integer, String> text)
			throws IOException {
		DataRecordType type = DataRecordTypeList.getInstance().getType(name);
		if (type == null) {
			throw new IOException("Unknown record " + where);
		}
		DataRecord rec = new DataRecord(type);
		for (int i = 0; i < type.getFieldCount(); i++) {
			rec.set(i, type.parse(i, text.apply(type, i)));
		}
		return rec;
	}

	private static DataRecord rec(String type, Object... fieldValues) {
		DataRecord r = new DataRecord(DataRecordTypeList.getInstance().getType(type));
		for (int i = 0; i < fieldValues.length; i += 2) {
			r.set((String) fieldValues[i], fieldValues[i + 1]);
		}
		return r;
	}
}
