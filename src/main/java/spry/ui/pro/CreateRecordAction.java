package spry.ui.pro;

import java.awt.event.ActionEvent;
import java.util.List;
import javax.swing.AbstractAction;
import spry.input.*;
import spry.ui.DataFileView;

/** Adds an empty record of one type to a view. */
public class CreateRecordAction extends AbstractAction {
	private final DataRecordType type;
	private final DataFileView view;

	/** Makes the action for records of the type in the view. */
	public CreateRecordAction(DataRecordType type, DataFileView view) {
		super(type.getName());
		this.type = type;
		this.view = view;
	}

	public void actionPerformed(ActionEvent e) {
		List<DataRecord> records = view.getDataStore().getRecords();
		int at = records.size();
		if (at > 0 && records.get(at - 1).getType().getName().equals("MRR")) {
			at--;
		}
		DataRecord record = new DataRecord(type);
		view.getDataStore().insertRecord(record, at);
		view.getEditedRecords().add(record);
		view.redrawViews();
		view.showRecords(type, false);
	}
}
