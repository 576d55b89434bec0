package spry.input;

/** One record: its type and a value for each of the type's fields (null when absent). */
public class DataRecord {
	private final DataRecordType type;
	private final Object[] values;
	private DataFile dataFile;

	/** Makes a record of the passed type with every field null. */
	public DataRecord(DataRecordType type) {
		this.type = type;
		values = new Object[type.getFieldCount()];
	}

	/** Returns the record type. */
	public DataRecordType getType() {
		return type;
	}

	/** Returns the value of the field at index. */
	public Object get(int index) {
		return values[index];
	}

	/** Returns the value of the named field. */
	public Object get(String field) {
		return values[type.getFieldIndex(field)];
	}

	/** Sets the value of the field at index. */
	public void set(int index, Object value) {
		values[index] = value;
	}

	/** Sets the value of the named field. */
	public void set(String field, Object value) {
		values[type.getFieldIndex(field)] = value;
	}

	/** Returns the file this record belongs to. */
	public DataFile getDataFile() {
		return dataFile;
	}

	/** Sets the file this record belongs to. */
	public void setDataFile(DataFile dataFile) {
		this.dataFile = dataFile;
	}
}
