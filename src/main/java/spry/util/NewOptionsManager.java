package spry.util;

import java.util.*;
import java.util.prefs.Preferences;

public class NewOptionsManager {
	private static final NewOptionsManager instance = new NewOptionsManager();
	private final Preferences prefs = Preferences.userNodeForPackage(getClass());
	private Properties props;

	/** The singleton. */
	public static NewOptionsManager getInstance() {
		return instance;
	}

	/** Sets the properties holding the defaults. */
	public void setProps(Properties p) {
		props = p;
	}

	/** The option names, sorted. */
	public List<String> getOptionNames() {
		return props.stringPropertyNames().stream().filter(k -> k.startsWith("option."))
				.map(k -> k.substring(7)).sorted().toList();
	}

	/** The saved value, else the default, as Boolean. */
	public Object getOption(String name) {
		return Boolean.valueOf(prefs.get(name, props.getProperty("option." + name)));
	}

	/** Saves the value. */
	public void setOption(String name, Object value) {
		prefs.put(name, String.valueOf(value));
	}
}
