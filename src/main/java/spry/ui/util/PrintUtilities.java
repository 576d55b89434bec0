package spry.ui.util;

import java.awt.*;
import java.awt.print.*;

import spry.model.util.ExceptionHandlerManager;

/** Prints components. */
public class PrintUtilities {
	/** Prints the component on one page, scaled down to the page width, after the print dialog. */
	public static void printComponent(Component c) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable((g, page, index) -> {
			if (index > 0) {
				return Printable.NO_SUCH_PAGE;
			}
			Graphics2D g2 = (Graphics2D) g;
			double scale = Math.min(1, page.getImageableWidth() / c.getWidth());
			g2.translate(page.getImageableX(), page.getImageableY());
			g2.scale(scale, scale);
			c.printAll(g2);
			return Printable.PAGE_EXISTS;
		});
		try {
			if (job.printDialog()) {
				job.print();
			}
		} catch (PrinterException e) {
			ExceptionHandlerManager.getInstance().handleException(e);
		}
	}
}
