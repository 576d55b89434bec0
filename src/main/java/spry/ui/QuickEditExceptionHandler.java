/*
 * Reports exceptions by logging the full stack trace at severe level on the "spry.ui" logger and
 * then showing the message in an error dialog over the main frame.
 */
package spry.ui;

import java.util.logging.Logger;
import javax.swing.*;

import spry.model.util.ExceptionHandler;
import spry.util.StringUtils;

public class QuickEditExceptionHandler implements ExceptionHandler {
	private static final QuickEditExceptionHandler instance = new QuickEditExceptionHandler();

	/** The singleton. */
	public static QuickEditExceptionHandler getInstance() {
		return instance;
	}

	@Override
	public void handleException(Throwable t) {
		Logger.getLogger("spry.ui").severe(StringUtils.getStackTraceString(t));
		// The dialog is queued with invokeLater, so it is built on the event dispatch thread
		// whichever thread reported the error.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(QuickEditApp.getInstance().getFrame(),
				t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
	}
}
