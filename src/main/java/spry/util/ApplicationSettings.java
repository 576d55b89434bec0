package spry.util;

public class ApplicationSettings {
	/** Whether the option is true; false on any failure. */
	public static boolean checkOptionSafely(String name) {
		try {
			return NewOptionsManager.getInstance().getOption(name) == Boolean.TRUE;
		} catch (Exception e) {
			return false;
		}
	}
}
