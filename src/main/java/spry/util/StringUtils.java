/*
 * Holds shared text helpers: a day-month-year date format and a stack trace rendered as a string
 * through Guava.
 */
package spry.util;

import java.text.*;

import com.google.common.base.Throwables;

public class StringUtils {
	/** dd-MMM-yyyy */
	public static final DateFormat dateOnly = new SimpleDateFormat("dd-MMM-yyyy");

	/** The printed stack trace. */
	public static String getStackTraceString(Throwable t) {
		return Throwables.getStackTraceAsString(t);
	}
}
