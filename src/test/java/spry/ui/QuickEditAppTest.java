/*
 * Checks the main frame's menu titles, that Find with every view closed runs without failing, the
 * Options menu's defaults and saving, and the version string.
 */
package spry.ui;

import static org.junit.Assert.*;

import java.util.*;
import java.util.prefs.Preferences;
import javax.swing.*;

import org.junit.Test;

import spry.util.NewOptionsManager;

public class QuickEditAppTest {
	/** Menus, Find with no view, options (defaults, toggling saves), version. */
	@Test
	public void mainWindowAndOptions() throws Exception {
		List<String> menus = new ArrayList<>();
		JMenu[] options = new JMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = QuickEditApp.getInstance().getFrame().getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				menus.add(bar.getMenu(i).getText());
			}
			// Index 3 is Options, as the title list asserted below confirms.
			options[0] = bar.getMenu(3);
		});
		assertEquals(List.of("File", "Edit", "View", "Options", "Charts", "Advanced", "Window", "Help"), menus);
		SwingUtilities.invokeAndWait(() -> {
			QuickEditApp app = QuickEditApp.getInstance();
			while (app.getCurrentView() != null) {
				app.getCurrentView().getViewFrame().doDefaultCloseAction();
			}
			for (java.awt.Component c : app.getFrame().getJMenuBar().getMenu(1).getMenuComponents()) {
				if (c instanceof JMenuItem item && item.getText().equals("Find...")) {
					item.doClick();
				}
			}
		});
		NewOptionsManager manager = NewOptionsManager.getInstance();
		JMenuItem merge = options[0].getItem(0), wafers = options[0].getItem(1);
		String name = wafers.getText();
		// The first option defaults to false and the second to true, and each menu item's check
		// state matches.
		assertSame(Boolean.FALSE, manager.getOption(merge.getText()));
		assertSame(Boolean.TRUE, manager.getOption(name));
		assertFalse(merge.isSelected());
		assertTrue(wafers.isSelected());
		Preferences prefs = Preferences.userNodeForPackage(NewOptionsManager.class);
		try {
			// Clicking the checked item stores "false" under its text in the user preferences
			// node.
			SwingUtilities.invokeAndWait(wafers::doClick);
			assertEquals("false", prefs.get(name, null));
			assertSame(Boolean.FALSE, manager.getOption(name));
		} finally {
			// Clicking again and removing the key restore the item and the saved value, so later
			// runs start from the properties default.
			SwingUtilities.invokeAndWait(wafers::doClick);
			prefs.remove(name);
		}
		assertEquals("1.0", QuickEditApp.getInstance().getVersion());
	}
}
