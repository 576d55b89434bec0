package spry.reader.stdf;

import spry.input.DataRecord;
import spry.input.DataRecordTypeList;

/** An audit trail record. */
public class ATR extends DataRecord {
	/** Makes an ATR with MOD_TIM (seconds since 1970) and CMD_LINE. */
	public ATR(long modTime, String commandLine) {
		super(DataRecordTypeList.getInstance().getType("ATR"));
		set("MOD_TIM", modTime);
		set("CMD_LINE", commandLine);
	}
}
