/*
 * Routes java.util.logging records into a Swing text area, formatted by SimpleFormatter.
 */
package spry.ui.util;

import java.util.logging.*;
import javax.swing.*;

public class TextAreaLogHandler extends Handler {
	private final JTextArea area;

	/** Logs to a. */
	public TextAreaLogHandler(JTextArea a) {
		area = a;
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord r) {
		String text = getFormatter().format(r);
		// Formatting runs on the logging thread; only the append is queued to the Swing event
		// thread.
		SwingUtilities.invokeLater(() -> area.append(text));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
