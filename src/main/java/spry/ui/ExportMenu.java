package spry.ui;

import java.awt.event.ActionListener;

import javax.swing.JMenu;

/** The Export menu: an item a text format, its action command the suffix. */
public class ExportMenu extends JMenu {
	/** Makes the menu. */
	public ExportMenu() {
		super("Export");
		add("ATDF...").setActionCommand("atdf");
		add("JSON...").setActionCommand("json");
	}

	/** Adds the listener to every item. */
	public void addActionListener(ActionListener l) {
		getItem(0).addActionListener(l);
		getItem(1).addActionListener(l);
	}
}
