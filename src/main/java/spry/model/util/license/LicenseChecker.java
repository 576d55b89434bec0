package spry.model.util.license;

import java.math.BigInteger;
import java.util.*;
import java.util.prefs.Preferences;

public class LicenseChecker {
	private static final BigInteger DAY_UNIT = BigInteger.TEN.pow(15);

	/** The serial stored under base; null when none or unreadable. */
	public static BigInteger findSerialNumber(String base) {
		try {
			return new BigInteger(Preferences.userRoot().node("spry/license").get(base, null));
		} catch (Exception e) {
			return null;
		}
	}

	/** Stores the serial under base. */
	public static void storeSerialNumber(String base, BigInteger serial) {
		Preferences.userRoot().node("spry/license").put(base, serial.toString());
	}

	/** The expiry date; null for null or days 0. */
	public static Date getExpiration(BigInteger serial) {
		long days = serial == null ? 0 : serial.divide(DAY_UNIT).longValue();
		return days == 0 ? null : new Date(days * 86_400_000L);
	}

	/** Whether serial (days * 10^15 + (key XOR apiKey); days: 0 or the expiry since 1970) is valid. */
	public static boolean VerifyValidSerialNumber(BigInteger serial, Set<Long> keys, Set<BigInteger> blackList,
			long apiKey) {
		if (serial == null || keys == null || blackList.contains(serial)) {
			return false;
		}
		Date expiry = getExpiration(serial);
		return (expiry == null || expiry.after(new Date())) && keys.contains(serial.mod(DAY_UNIT).longValue() ^ apiKey);
	}
}
