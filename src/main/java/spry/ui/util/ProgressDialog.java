package spry.ui.util;

import javax.swing.*;

public class ProgressDialog extends JDialog {
	private final JProgressBar bar = new JProgressBar(0, 100);

	/** Makes it, hidden. */
	public ProgressDialog(JFrame owner, String title) {
		super(owner, title, false);
		add(bar);
		setSize(300, 70);
		setLocationRelativeTo(owner);
	}

	/** Follows w's progress, closes when w is done, and shows itself. */
	public void setupPropertyChangeListener(SwingWorker<?, ?> w) {
		w.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("progress")) {
				bar.setValue((Integer) e.getNewValue());
			} else if (e.getNewValue() == SwingWorker.StateValue.DONE) {
				dispose();
			}
		});
		setVisible(true);
	}
}
