package spry.model;

import static org.junit.Assert.*;
import static spry.TestSupport.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class DataStoreFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensStdfGzZipAndS3() throws Exception {
		File a = stdf(tmp.newFile("a.stdf"), rec("MIR"), rec("PTR")), gz = tmp.newFile("a.stdf.gz"),
				zip = tmp.newFile("two.zip"), bad = tmp.newFile("bad.stdf");
		byte[] b = Files.readAllBytes(a.toPath());
		try (OutputStream o = new GZIPOutputStream(new FileOutputStream(gz))) {
			o.write(b);
		}
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String n : new String[] { "x.stdf", "y.STD" }) {
				z.putNextEntry(new ZipEntry(n));
				z.write(b);
			}
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/bucket/k.stdf", x -> {
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		System.setProperty("s3.endpoint", "http://127.0.0.1:" + s.getAddress().getPort());
		for (String p : new String[] { zip.getPath(), gz.getPath(), "s3://bucket/k.stdf", a.getPath() }) {
			// The zip has two entries, x.stdf and y.STD, and yields two MIR and PTR pairs after a
			// single FAR.
			assertEquals(p, p.endsWith("zip") ? "[FAR, MIR, PTR, PTR]" : "[FAR, MIR, PTR]",
					open(p).getDataStore().getRecords().stream().map(r -> r.getType()).toList().toString());
		}
		s.stop(0);
		// A path to a missing file and the empty bad.stdf each leave the current view unchanged,
		// so open returns null.
		assertNull(open(a + "x"));
		assertNull(open(bad.getPath()));
		dismissDialogs();
	}
}
