package spry.model.util;

import java.util.*;

public class ExceptionHandlerManager {
	private static final ExceptionHandlerManager instance = new ExceptionHandlerManager();
	private final List<ExceptionHandler> handlers = new ArrayList<>();

	/** The singleton. */
	public static ExceptionHandlerManager getInstance() {
		return instance;
	}

	/** Adds a handler. */
	public void addExceptionHandler(ExceptionHandler h) {
		handlers.add(h);
	}

	/** Passes t to every handler; with none, prints its stack trace. */
	public void handleException(Throwable t) {
		if (handlers.isEmpty()) {
			t.printStackTrace();
		}
		handlers.forEach(h -> h.handleException(t));
	}
}
