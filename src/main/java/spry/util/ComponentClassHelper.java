package spry.util;

import java.util.Properties;

public class ComponentClassHelper {
	/** The class the property names; null when absent or not loadable. */
	public static Class<?> getPropClass(Properties p, String key) {
		try {
			return Class.forName(p.getProperty(key));
		} catch (Exception | LinkageError e) { // absent: forName(null) throws
			return null;
		}
	}
}
