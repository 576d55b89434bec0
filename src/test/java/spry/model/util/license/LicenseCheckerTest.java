/*
 * Checks only refusals of VerifyValidSerialNumber and the null and dated results of getExpiration,
 * using made-up inputs.
 */
package spry.model.util.license;

import static org.junit.Assert.*;
import static spry.model.util.license.LicenseChecker.*;

import java.math.BigInteger;
import java.util.*;

import org.junit.Test;

public class LicenseCheckerTest {
	/** Made-up keys, not the application's: refusals only. */
	@Test
	public void refusals() {
		Set<Long> keys = Set.of(42L);
		BigInteger serial = BigInteger.valueOf(42 ^ 7);
		BigInteger day = BigInteger.TEN.pow(15);
		// Refused in turn: a null serial, a null key set, a serial that is in the third set, and
		// two other serials built from the key.
		assertFalse(VerifyValidSerialNumber(null, keys, Set.of(), 7));
		assertFalse(VerifyValidSerialNumber(serial, null, Set.of(), 7));
		assertFalse(VerifyValidSerialNumber(serial, keys, Set.of(serial), 7));
		assertFalse(VerifyValidSerialNumber(BigInteger.valueOf(42), keys, Set.of(), 7));
		assertFalse(VerifyValidSerialNumber(day.add(serial), keys, Set.of(), 7));
		assertNull(getExpiration(null));
		assertNull(getExpiration(serial));
		assertEquals(new Date(86_400_000L), getExpiration(day.add(serial)));
	}
}
