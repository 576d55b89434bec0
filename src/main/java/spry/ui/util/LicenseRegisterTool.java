package spry.ui.util;

import java.awt.Component;
import java.awt.event.*;
import java.math.BigInteger;
import java.util.function.Function;
import javax.swing.JOptionPane;

import spry.model.util.license.LicenseChecker;
import spry.ui.QuickEditApp;

public class LicenseRegisterTool implements ActionListener {
	private String base;
	private String title;
	private Function<BigInteger, Boolean> validate;
	private Component parent; // null until the main frame exists

	/** Stores under base the serials validate accepts. */
	public LicenseRegisterTool(String base, String title, Function<BigInteger, Boolean> validate) {
		this.base = base;
		this.title = title;
		this.validate = validate;
	}

	/** Registers on the main frame. */
	public void actionPerformed(ActionEvent e) {
		parent = QuickEditApp.getInstance().getFrame();
		performRegisterLicense();
	}

	/** Asks for a serial; whether a valid one was stored. */
	public boolean performRegisterLicense() {
		String text = JOptionPane.showInputDialog(parent, "Enter your " + title + " serial number:");
		if (text == null) {
			return false;
		}
		try {
			BigInteger serial = new BigInteger(text.trim());
			if (validate.apply(serial)) {
				LicenseChecker.storeSerialNumber(base, serial);
				JOptionPane.showMessageDialog(parent, "Thank you for registering " + title + ".");
				return true;
			}
		} catch (NumberFormatException e) {
			// not a number: not valid
		}
		JOptionPane.showMessageDialog(parent,
				text.isBlank() ? "Please enter a serial number." : text + " is not a valid serial number.");
		return false;
	}
}
