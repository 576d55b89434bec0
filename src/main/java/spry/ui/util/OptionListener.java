/*
 * Turns each option of the options manager into a check box menu item, and writes its state back
 * to the option of the same name when it is clicked.
 */
package spry.ui.util;

import java.awt.event.*;
import javax.swing.*;

import spry.util.NewOptionsManager;

public class OptionListener implements ActionListener {
	/** Adds the check boxes to menu. */
	public OptionListener(JMenu menu) {
		NewOptionsManager options = NewOptionsManager.getInstance();
		for (String name : options.getOptionNames()) {
			// Only Boolean.TRUE starts checked; null or any other value starts unchecked.
			menu.add(new JCheckBoxMenuItem(name, options.getOption(name) == Boolean.TRUE)).addActionListener(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
		NewOptionsManager.getInstance().setOption(item.getText(), item.isSelected());
	}
}
