package spry.input;

import spry.reader.stdf.StdfDataStore;
import spry.reader.stdf.StdfTextFormats;

/** Finds the reader of a file by its name suffix. */
public class DataFileReaderFactory {
	private static final DataFileReaderFactory instance = new DataFileReaderFactory();

	/** Returns the singleton instance. */
	public static DataFileReaderFactory getInstance() {
		return instance;
	}

	/** Returns the reader of the file name suffix, ignoring case; STDF for any other. */
	public DataFileReader getReader(String suffix) {
		return switch (suffix.toLowerCase()) {
		case "atdf", "tdtf" -> StdfTextFormats::readAtdf;
		case "csv", "wat", "dta" -> StdfTextFormats::readTable;
		case "json" -> StdfTextFormats::readJson;
		default -> StdfDataStore::read;
		};
	}
}
