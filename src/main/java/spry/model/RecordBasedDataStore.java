package spry.model;

import java.util.ArrayList;
import java.util.List;

import spry.input.DataFile;
import spry.input.DataRecord;

/** A data store holding its files and one list of records in file order. */
public abstract class RecordBasedDataStore implements DataStore {
	private final List<DataFile> dataFiles = new ArrayList<DataFile>();
	private final List<DataRecord> records = new ArrayList<DataRecord>();

	/** Makes an empty store of the passed file. */
	public RecordBasedDataStore(DataFile file) {
		dataFiles.add(file);
	}

	@Override
	public int getDataFileCount() {
		return dataFiles.size();
	}

	@Override
	public DataFile getDataFile(int index) {
		return dataFiles.get(index);
	}

	/** Returns the live list of records. */
	public List<DataRecord> getRecords() {
		return records;
	}

	/** Appends a record, tagging it with the first file if it has none. */
	public void addRecord(DataRecord record) {
		if (record.getDataFile() == null) {
			record.setDataFile(dataFiles.get(0));
		}
		records.add(record);
	}

	/** Inserts a record at index; an untagged record takes the file of the record before it. */
	public void insertRecord(DataRecord record, int index) {
		if (record.getDataFile() == null) {
			record.setDataFile(index > 0 ? records.get(index - 1).getDataFile() : dataFiles.get(0));
		}
		records.add(index, record);
	}

	/**
	 * Adds the other store's records. Without merge its files and records are appended as they are;
	 * with merge they become part of this store's first file: the other's FAR and MIR and this
	 * store's MRR are dropped.
	 */
	public void add(RecordBasedDataStore other, boolean merge) {
		if (!merge) {
			dataFiles.addAll(other.dataFiles);
			records.addAll(other.records);
			return;
		}
		records.removeIf(r -> r.getType().getName().equals("MRR"));
		for (DataRecord r : other.records) {
			String name = r.getType().getName();
			if (!name.equals("FAR") && !name.equals("MIR")) {
				r.setDataFile(dataFiles.get(0));
				records.add(r);
			}
		}
	}
}
