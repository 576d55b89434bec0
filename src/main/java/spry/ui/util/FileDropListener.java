/*
 * Accepts drops of file lists as copies and opens the files, merged if the "Merge Simultaneously
 * Opened Files" option is set; any other drop is rejected.
 */
package spry.ui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.*;
import java.io.File;
import java.util.List;

import spry.model.util.ExceptionHandlerManager;
import spry.ui.QuickEditApp;
import spry.util.ApplicationSettings;

/** Opens the files dropped on the desktop. */
public class FileDropListener extends DropTargetAdapter {
	@SuppressWarnings("unchecked")
	public void drop(DropTargetDropEvent e) {
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.rejectDrop();
			return;
		}
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			QuickEditApp.getInstance().createView(
					(List<File>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor),
					ApplicationSettings.checkOptionSafely("Merge Simultaneously Opened Files"), null);
		} catch (Exception x) {
			// A failure reading or opening the files is reported, and the drop is still marked
			// complete below.
			ExceptionHandlerManager.getInstance().handleException(x);
		}
		e.dropComplete(true);
	}
}
