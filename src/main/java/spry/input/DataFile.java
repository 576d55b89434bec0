package spry.input;

import java.io.File;

/** A file that records are read from and saved to. */
public class DataFile {
	private final File sourceFile;

	/** Makes a data file for the passed file. */
	public DataFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	/** Returns the file this was read from. */
	public File getSourceFile() {
		return sourceFile;
	}

	@Override
	public String toString() {
		return sourceFile == null ? "" : sourceFile.getName();
	}
}
