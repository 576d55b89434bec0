package spry.util;

import java.util.Scanner;

public class VersionFile {
	/** The resource's first line, trimmed; "Unknown" when missing. */
	public static String getVersion(Class<?> c, String resource) {
		try (Scanner s = new Scanner(c.getResourceAsStream(resource))) {
			return s.nextLine().trim();
		} catch (Exception e) {
			return "Unknown";
		}
	}
}
