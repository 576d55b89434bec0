package spry.util;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.zip.*;
import javax.swing.ImageIcon;

public class FileUtils {
	/** Whether the name ends with .gz. */
	public static boolean isGzipped(File f) {
		return f.getName().toLowerCase().endsWith(".gz");
	}

	/** The entries named *.stdf or *.std. */
	public static List<ZipEntry> getZipStdfEntries(ZipFile z) {
		return z.stream().filter(e -> e.getName().matches("(?i).*\\.stdf?")).map(e -> (ZipEntry) e).toList();
	}

	/** The class-path resource's icon; null when absent. */
	public static ImageIcon getIcon(String path) {
		URL url = FileUtils.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
