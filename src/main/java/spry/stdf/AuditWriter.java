package spry.stdf;

import java.util.Collection;

import spry.input.DataRecord;
import spry.reader.stdf.ATR;

/** Makes the audit record that is saved with edited records. */
public interface AuditWriter {
	/** Returns the audit record for the edited records, or null for none. */
	ATR createAuditRecord(Collection<DataRecord> edited);
}
