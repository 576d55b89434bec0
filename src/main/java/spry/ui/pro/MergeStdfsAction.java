package spry.ui.pro;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import spry.ui.QuickEditApp;
import spry.ui.util.OpenAction;

/** Opens the chosen files merged into one. */
public class MergeStdfsAction extends AbstractAction {
	/** Makes the action. */
	public MergeStdfsAction() {
		super("Merge STDFs...");
	}

	public void actionPerformed(ActionEvent e) {
		QuickEditApp.getInstance().createView(OpenAction.chooseFiles("Merge STDFs", null), true, null);
	}
}
