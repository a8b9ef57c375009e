package app.cache;

public class PushIdGenerator {

	/* Modeled after base64 web-safe chars, but ordered by ASCII. */
	private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

	//Timestamp of last push, used to prevent local collisions if you push twice in one ms.
	public static long lastTimestamp;

	// We generate 72-bits of randomness which get turned into 12 characters and appended to the
	// timestamp to prevent collisions with other clients.  We store the last characters we
	// generated because in the event of a collision, we'll use those same characters except
	// "incremented" by one.
	public static int[] randomDigits = new int[72];

	/**
	 * Fancy ID generator that creates 20-character string identifiers with the
	 * following properties:
	 *
	 * <p>1. They're based on timestamp so that they sort <i>after</i> any existing ids.
	 * 2. They contain 72-bits of random data after the timestamp so that IDs won't collide with other clients' IDs.
	 * 3. They sort <i>lexicographically</i> (so the timestamp is converted to characters that will sort properly).
	 * 4. They're monotonically increasing.  Even if you generate more than one in the same timestamp, the
	 * latter ones will sort after the former ones.  We do this by using the previous random bits
	 * but "incrementing" them by 1 (only in the case of a timestamp collision).
	 */
	public static synchronized String nextPushId() {
		// The time is read once, so the duplicate check and the encoded prefix always agree.
		long now = System.currentTimeMillis();

		// This comparison must come before lastTimestamp is overwritten. A second call in the same
		// millisecond takes the increment branch instead of drawing new digits.
		boolean duplicateTime = (now == lastTimestamp);
		lastTimestamp = now;

		// Convert to base 64.
		char[] timeStampChars = new char[8];
		// Digits are filled from the right, so the most significant digit comes first and the ids
		// sort by time. Eight base-64 digits hold 48 bits.
		for (int i = 7; i >= 0; i--) {
			timeStampChars[i] = PUSH_CHARS.charAt((int)(now % 64));
			now = (long) Math.floor(now / 64);
		}
		// Anything left over means the time needed more than 8 digits, which is at least 2^48 ms.
		if (now != 0)
			throw new AssertionError("We should have converted the entire timestamp.");

		// Create the stringId..
		StringBuilder stringId = new StringBuilder(20);
		for (int i=0; i<8; i++)
			stringId.append(timeStampChars[i]);

		if (duplicateTime) {
			// If the timestamp hasn't changed since last push, use the same random number,
			// but increment it by 1.
			int i;
			// This carries like an odometer: trailing 63s roll to 0 and the next digit goes up, so
			// [.., 5, 63] becomes [.., 6, 0].
			for (i=11; i>=0 && randomDigits[i] == 63; i--)
				randomDigits[i] = 0;
			randomDigits[i]++;
		} else {
			// If the timestamp has changed let's generate a new random number for the end of the
			// ID
			for (int i=0; i<12; i++)
				randomDigits[i] = (int) Math.floor(new Double(Math.random() * 64).intValue());
		}

		// Add the random number to the ID. We don't have to mask out the high order bits
		// since they should take care of themselves
		for (int i=0; i<12; i++)
			stringId.append(PUSH_CHARS.charAt(randomDigits[i]));

		// The id is always 8 time characters plus 12 random characters.
		if (stringId.length() != 20)
			throw new AssertionError("Length should be 20.");

		return stringId.toString();
	}
}
