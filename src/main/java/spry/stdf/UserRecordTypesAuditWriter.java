package spry.stdf;

import java.util.Collection;
import java.util.stream.Collectors;

import spry.input.DataRecord;
import spry.reader.stdf.ATR;

/** Audits an edit by the names of the edited record types. */
public class UserRecordTypesAuditWriter implements AuditWriter {
	@Override
	public ATR createAuditRecord(Collection<DataRecord> edited) {
		if (edited.isEmpty()) {
			return null;
		}
		return new ATR(System.currentTimeMillis() / 1000, "QuickEdit edited " + edited.stream()
				.map(r -> r.getType().getName()).distinct().sorted().collect(Collectors.joining(", ")));
	}
}
