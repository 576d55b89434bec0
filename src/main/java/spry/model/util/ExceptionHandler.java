/*
 * A callback given each throwable that the handler manager reports.
 */
package spry.model.util;

public interface ExceptionHandler {
	/** Reports t. */
	void handleException(Throwable t);
}
