package spry.ui.util;

/** Converts JSON files to STDF. */
public class StdfFromJsonAction extends FileSuffixConverterAction {
	/** Makes the action. */
	public StdfFromJsonAction() {
		super("json", "JSON file", false);
	}
}
