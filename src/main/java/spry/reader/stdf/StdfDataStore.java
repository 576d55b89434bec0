/*
 * Reads and writes binary STDF, where each record is a four-byte header (two-byte body length,
 * REC_TYP, REC_SUB) followed by the body. Reading takes the byte order from the first header,
 * which must be a FAR, decodes each body field by field with its record type's codes, and appends
 * the records to the store. Saving writes, in store order, only the given file's records, in the
 * byte order set by that file's FAR; array lengths come from earlier count fields both ways.
 */
package spry.reader.stdf;

import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import spry.input.*;
import spry.model.RecordBasedDataStore;

/** Records read from and saved to binary STDF V4 files. */
public class StdfDataStore extends RecordBasedDataStore {
	/** Makes an empty store of the passed file. */
	public StdfDataStore(DataFile file) {
		super(file);
	}

	/** Reads the STDF stream of the passed file. */
	public static StdfDataStore read(DataFile file, InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(new BufferedInputStream(in));
		StdfDataStore store = new StdfDataStore(file);
		byte[] head = new byte[4];
		ByteOrder order = null;
		// readNBytes returns 0 at the end; the order test makes an empty stream still enter once
		// and fail the FAR check.
		for (int n; (n = d.readNBytes(head, 0, 4)) > 0 || order == null;) {
			if (order == null) {
				if (n < 4 || head[2] != 0 || head[3] != 10) {
					throw new IOException("Not an STDF file: " + file);
				}
				// A FAR body is two bytes long, so a big-endian length reads 0, 2 and a
				// little-endian one 2, 0.
				order = head[0] == 0 && head[1] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
			} else if (n < 4) {
				throw new EOFException("The file ends inside a record: " + file);
			}
			byte[] body = new byte[ByteBuffer.wrap(head).order(order).getShort() & 0xFFFF];
			d.readFully(body);
			store.addRecord(decode(DataRecordTypeList.getInstance().getType(head[2] & 0xFF, head[3] & 0xFF),
					ByteBuffer.wrap(body).order(order)));
		}
		return store;
	}

	private static DataRecord decode(DataRecordType type, ByteBuffer b) {
		DataRecord r = new DataRecord(type);
		try {
			// Stops when the body runs out, leaving the remaining fields null; save drops trailing
			// nulls, so short records are written back short.
			for (int i = 0; i < type.getFieldCount() && b.hasRemaining(); i++) {
				String[] code = type.getFieldType(i).split("\\*");
				// An array's length is the value of its earlier count field, already decoded into
				// r; a null count gives 0.
				int n = code.length == 1 ? 1 : num(r.get(code[1])).intValue();
				// N1 packs two values a byte, low nibble first: n = 3 reads two bytes and takes
				// the low, high, then low nibble.
				byte[] nibbles = code[0].equals("N1") ? bytes(b, (n + 1) / 2) : null;
				List<Object> list = new ArrayList<>();
				for (int k = 0; k < n; k++) {
					list.add(nibbles == null ? readValue(code[0], b) : (long) (nibbles[k / 2] >> k % 2 * 4 & 15));
				}
				r.set(i, code.length == 1 ? list.get(0) : list);
			}
		} catch (BufferUnderflowException e) {
			// the record ends here: this field and the later ones stay null
		}
		return r;
	}

	private static Object readValue(String code, ByteBuffer b) {
		return switch (code) {
		case "U2" -> (long) (b.getShort() & 0xFFFF);
		case "U4" -> b.getInt() & 0xFFFFFFFFL;
		case "I1" -> (long) b.get();
		case "I2" -> (long) b.getShort();
		case "I4" -> (long) b.getInt();
		case "R4" -> b.getFloat();
		case "R8" -> b.getDouble();
		case "C1" -> String.valueOf((char) (b.get() & 0xFF));
		// Cn and Bn carry a one-byte length prefix; ISO-8859-1 maps each byte to one char.
		case "Cn" -> new String(bytes(b, b.get() & 0xFF), StandardCharsets.ISO_8859_1);
		case "Bn" -> HexFormat.of().formatHex(bytes(b, b.get() & 0xFF));
		case "Vn" -> HexFormat.of().formatHex(bytes(b, b.remaining()));
		case "Dn" -> {
			// Dn starts with a two-byte bit count; bits are taken least significant first, so 10
			// bits read two bytes.
			int bits = b.getShort() & 0xFFFF;
			byte[] data = bytes(b, (bits + 7) / 8);
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < bits; i++) {
				s.append(data[i / 8] >> i % 8 & 1);
			}
			yield s.toString();
		}
		default -> (long) (b.get() & 0xFF); // U1, B1
		};
	}

	private static byte[] bytes(ByteBuffer b, int length) {
		byte[] data = new byte[length];
		b.get(data);
		return data;
	}

	@Override
	public boolean isSaveAllowed(StringBuffer message) {
		boolean far = !getRecords().isEmpty() && getRecords().get(0).getType().getName().equals("FAR");
		message.append(far ? "" : "The first record is not a FAR");
		return far;
	}

	@Override
	public void save(OutputStream out, DataFile file) throws IOException {
		// Big endian only when this file's FAR has CPU_TYPE 1, else little endian.
		boolean big = getRecords().stream().anyMatch(r -> r.getDataFile() == file
				&& r.getType().getName().equals("FAR") && Objects.equals(r.get(0), 1L));
		ByteBuffer b = ByteBuffer.allocate(65540).order(big ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		for (DataRecord r : getRecords()) {
			if (r.getDataFile() != file) {
				continue;
			}
			DataRecordType type = r.getType();
			int end = 4;
			b.clear().position(4);
			for (int i = 0; i < type.getFieldCount(); i++) {
				String[] code = type.getFieldType(i).split("\\*");
				// A scalar is wrapped so one loop writes both; a null array writes nothing, a null
				// scalar is written as zero, a blank or empty text.
				List<?> list = code.length > 1 ? (List<?>) r.get(i) : Arrays.asList(r.get(i));
				for (int k = 0; list != null && k < list.size(); k++) {
					if (code[0].equals("N1") && k % 2 == 1) { // the high nibble of the byte before
						int p = b.position() - 1;
						// ORs the odd value into the byte just written, so [3, 5] becomes 0x53.
						b.put(p, (byte) (b.get(p) | num(list.get(k)).intValue() << 4));
					} else {
						writeValue(code[0], list.get(k), b);
					}
				}
				// Only non-null fields move end, so trailing nulls are cut off, while inner nulls
				// still take their bytes and keep later offsets.
				end = r.get(i) == null ? end : b.position();
			}
			// The header is filled last, when the body length, excluding the header, is known.
			b.putShort(0, (short) (end - 4)).put(2, (byte) type.getRecType()).put(3, (byte) type.getRecSubType());
			out.write(b.array(), 0, end);
		}
	}

	private static void writeValue(String code, Object v, ByteBuffer b) {
		String s = Objects.toString(v, "");
		switch (code) {
		case "U2", "I2" -> b.putShort(num(v).shortValue());
		case "U4", "I4" -> b.putInt(num(v).intValue());
		case "R4" -> b.putFloat(num(v).floatValue());
		case "R8" -> b.putDouble(num(v).doubleValue());
		case "C1" -> b.put((byte) (s.isEmpty() ? ' ' : s.charAt(0)));
		case "Cn" -> b.put((byte) s.length()).put(s.getBytes(StandardCharsets.ISO_8859_1));
		case "Bn" -> b.put((byte) (s.length() / 2)).put(HexFormat.of().parseHex(s));
		case "Vn" -> b.put(HexFormat.of().parseHex(s));
		case "Dn" -> {
			byte[] data = new byte[(s.length() + 7) / 8];
			for (int i = 0; i < s.length(); i++) {
				data[i / 8] |= (s.charAt(i) - '0') << i % 8;
			}
			b.putShort((short) s.length()).put(data);
		}
		default -> b.put(num(v).byteValue()); // U1, I1, B1, N1
		}
	}

	private static Number num(Object v) {
		return v == null ? 0 : (Number) v;
	}
}
