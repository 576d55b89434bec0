package spry.model;

import java.io.IOException;
import java.io.OutputStream;

import spry.input.DataFile;

/** Data read from one or more files, that can be saved. */
public interface DataStore {
	/** Returns true if the store can be saved, else false with the reason in message. */
	boolean isSaveAllowed(StringBuffer message);

	/** Returns the number of files. */
	int getDataFileCount();

	/** Returns the file at index. */
	DataFile getDataFile(int index);

	/** Writes the data of the passed file. */
	void save(OutputStream out, DataFile file) throws IOException;
}
