package spry.input;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An STDF record type: name, REC_TYP, REC_SUB and its fields. A field type code is an STDF type
 * (U1, Cn, ...) or an array "TYPE*COUNT", COUNT naming the earlier field that holds its length.
 */
public class DataRecordType implements Comparable<DataRecordType> {
	private final String name;
	private final int recType;
	private final int recSubType;
	private final List<String> fieldNames;
	private final String[] fieldTypes;
	private final boolean userCreatable;

	/** Makes a record type. */
	public DataRecordType(String name, int recType, int recSubType, String[] fieldNames, String[] fieldTypes,
			boolean userCreatable) {
		this.name = name;
		this.recType = recType;
		this.recSubType = recSubType;
		this.fieldNames = Arrays.asList(fieldNames);
		this.fieldTypes = fieldTypes;
		this.userCreatable = userCreatable;
	}

	/** Returns the name, such as "PTR". */
	public String getName() {
		return name;
	}

	/** Returns REC_TYP. */
	public int getRecType() {
		return recType;
	}

	/** Returns REC_SUB. */
	public int getRecSubType() {
		return recSubType;
	}

	/** Returns the number of fields. */
	public int getFieldCount() {
		return fieldTypes.length;
	}

	/** Returns the name of the field at index. */
	public String getFieldName(int index) {
		return fieldNames.get(index);
	}

	/** Returns the type code of the field at index, such as "U2" or "U2*INDX_CNT". */
	public String getFieldType(int index) {
		return fieldTypes[index];
	}

	/** Returns the index of the named field, or -1. */
	public int getFieldIndex(String field) {
		return fieldNames.indexOf(field);
	}

	/** Returns true if a user may create records of this type. */
	public boolean isUserCreatable() {
		return userCreatable;
	}

	/** Converts the text form of a value of the field at index to the value; empty text is null. */
	public Object parse(int field, String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		String[] code = fieldTypes[field].split("\\*");
		if (code.length == 1) {
			return parseValue(code[0], text.trim());
		}
		List<Object> list = new ArrayList<Object>();
		for (String item : text.split(",", -1)) {
			list.add(parseValue(code[0], item.trim()));
		}
		return list;
	}

	private static Object parseValue(String code, String text) {
		switch (code) {
		case "R4":
			return Float.valueOf(text);
		case "R8":
			return Double.valueOf(text);
		case "C1":
		case "Cn":
			return text;
		case "Bn":
		case "Vn":
			if (!text.matches("([0-9a-fA-F]{2})*")) {
				throw new NumberFormatException("Not hex bytes: " + text);
			}
			return text;
		case "Dn":
			if (!text.matches("[01]*")) {
				throw new NumberFormatException("Not bits: " + text);
			}
			return text;
		default:
			return Long.valueOf(text);
		}
	}

	/** Returns the text form of a value: lists joined by ',', null as empty text. */
	public static String format(Object value) {
		if (value instanceof List) {
			return ((List<?>) value).stream().map(DataRecordType::format).collect(Collectors.joining(","));
		}
		return value == null ? "" : value.toString();
	}

	@Override
	public int compareTo(DataRecordType other) {
		return name.compareTo(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
