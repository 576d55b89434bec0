package spry.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.*;

import javax.swing.*;

/** Runs the action named by the action command ("cut", "copy", "paste") of the permanent focus owner. */
public class TransferActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		Object c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		Action a = c instanceof JComponent j ? j.getActionMap().get(e.getActionCommand()) : null;
		if (a != null) {
			a.actionPerformed(new ActionEvent(c, e.getID(), null));
		}
	}
}
