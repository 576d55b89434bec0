package spry.model;

import java.beans.*;
import java.io.*;
import java.net.URL;
import java.util.zip.*;

import com.google.common.io.Files;

import spry.input.*;
import spry.util.FileUtils;

/** Reads data stores from local, gzipped, zipped and S3 files. */
public class DataStoreFactory {
	private static final DataStoreFactory instance = new DataStoreFactory();

	/** Returns the singleton instance. */
	public static DataStoreFactory getInstance() {
		return instance;
	}

	/** Returns true for an S3 path, s3://bucket/key. */
	public static boolean isS3Path(File f) {
		return f.getPath().startsWith("s3:");
	}

	/**
	 * Reads the file with the passed reader, or else the reader of its (inner) suffix, firing
	 * "bytesRead" events (Long, uncompressed bytes read so far) to progress.
	 */
	public RecordBasedDataStore createDataStore(DataFile file, PropertyChangeListener progress,
			DataFileReader reader) throws IOException {
		File f = file.getSourceFile();
		String name = f.getName();
		long[] count = { 0 };
		if (!name.toLowerCase().endsWith(".zip")) {
			InputStream in = isS3Path(f) ? new URL(System.getProperty("s3.endpoint", "https://s3.amazonaws.com")
					+ f.getPath().substring(3)).openStream() : new FileInputStream(f);
			if (FileUtils.isGzipped(f)) {
				in = new GZIPInputStream(in);
				name = name.substring(0, name.length() - 3);
			}
			return read(file, name, in, progress, reader, count);
		}
		try (ZipFile zip = new ZipFile(f)) {
			RecordBasedDataStore store = null;
			for (ZipEntry e : FileUtils.getZipStdfEntries(zip)) {
				RecordBasedDataStore next = read(file, e.getName(), zip.getInputStream(e), progress, reader, count);
				if (store == null) {
					store = next;
				} else {
					store.add(next, true);
				}
			}
			if (store == null) {
				throw new IOException("No STDF file in " + f);
			}
			return store;
		}
	}

	// count[0]: bytes read so far, reported every 64 KB and at the end
	private RecordBasedDataStore read(DataFile file, String name, InputStream in, PropertyChangeListener progress,
			DataFileReader reader, long[] count) throws IOException {
		DataFileReader r = reader != null ? reader
				: DataFileReaderFactory.getInstance().getReader(Files.getFileExtension(name));
		try (InputStream counted = new FilterInputStream(in) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				count[0] += Math.max(n, 0);
				if (progress != null && (n < 0 || count[0] >> 16 != (count[0] - n) >> 16)) {
					progress.propertyChange(new PropertyChangeEvent(this, "bytesRead", null, count[0]));
				}
				return n;
			}
		}) {
			return r.read(file, counted);
		}
	}
}
