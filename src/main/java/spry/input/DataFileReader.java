package spry.input;

import java.io.IOException;
import java.io.InputStream;

import spry.model.RecordBasedDataStore;

/** Reads one file format into a data store. */
public interface DataFileReader {
	/** Reads the stream of the passed file. */
	RecordBasedDataStore read(DataFile file, InputStream in) throws IOException;
}
