package spry.ui.util;

/** Converts CSV files to STDF. */
public class StdfFromCsvAction extends FileSuffixConverterAction {
	/** Makes the action. */
	public StdfFromCsvAction() {
		super("csv", "CSV file", false);
	}
}
