/*
 * Lets the user pick files and opens them merged into the current view, which is passed as the
 * target. Without a current view it only shows a message.
 */
package spry.ui.pro;

import java.awt.event.ActionEvent;
import javax.swing.*;
import spry.ui.*;
import spry.ui.util.OpenAction;

/** Merges the chosen files into the current view. */
public class AppendStdfsAction extends AbstractAction {
	/** Makes the action. */
	public AppendStdfsAction() {
		super("Append STDFs...");
	}

	public void actionPerformed(ActionEvent e) {
		QuickEditApp app = QuickEditApp.getInstance();
		DataFileView view = app.getCurrentView();
		if (view == null) {
			JOptionPane.showMessageDialog(app.getFrame(), "There is no current view");
		} else {
			// A cancelled chooser yields an empty list, which is passed on as is.
			app.createView(OpenAction.chooseFiles("Append STDFs", null), true, view);
		}
	}
}
