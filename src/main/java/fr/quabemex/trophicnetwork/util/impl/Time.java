package fr.quabemex.trophicnetwork.util.impl;

/**
 * Represents time in format HH:MM:SS.
 * 
 */
public class Time {
	/**
	 * The whole time is stored as one signed total of seconds, and the hour, minute and second
	 * values are derived from it when read.
	 */
	private long second;

	/**
	 * Creates a new instance of {@link Time} with the time 00:00:00.
	 */
	public Time() {
		setTime(0, 0, 0);
	}

	/**
	 * Creates a new instance of {@link Time} with the specified value of time.
	 * 
	 * @param second
	 *            the time of the object.
	 */
	public Time(long second) {
		setTime(second);
	}

	/**
	 * Creates a new instance of {@link Time} with the specified value of hour,
	 * minute and second.
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public Time(int hour, int minute, int second) {
		setTime(hour, minute, second);
	}

	/**
	 * Sets a new value of time.
	 * 
	 * @param second
	 */
	public void setTime(long second) {
		this.second = second;
	}

	/**
	 * Sets a new value of time.
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public void setTime(int hour, int minute, int second) {
		// Only minute and second are range-checked; hour may be any int, including a negative one.
		if ((minute < 0) || (minute > 59)) {
			throw new IllegalArgumentException();
		} else {
			if ((second < 0) || (second > 59)) {
				throw new IllegalArgumentException();
			} else {
				// The sign of hour applies to the whole value, so (-1, 30, 0) gives -(60 + 30) *
				// 60 = -5400 seconds.
				setTime((hour >= 0 ? 1L : -1L)
						* ((Math.abs(hour) * 60L + minute) * 60L
						+ second));
			}
		}
	}

	/**
	 * Returns the hour.
	 * 
	 * @return the hour.
	 */
	public long getHour() {
		// Java division truncates toward zero, so the hour keeps the sign: -5400 gives -1.
		return ((second / 60) / 60);
	}

	/**
	 * Returns the minutes.
	 * 
	 * @return the minutes.
	 */
	public long getMinute() {
		// The absolute value keeps the minute between 0 and 59 for negative totals, so the sign
		// shows only in the hour.
		return Math.abs((second / 60) % 60);
	}

	/**
	 * Returns the seconds.
	 * 
	 * @return the seconds.
	 */
	public long getSecond() {
		return Math.abs(second % 60);
	}

	/**
	 * Returns the time in seconds.
	 * 
	 * @return the time in seconds.
	 */
	public long getTotalSecond() {
		return second;
	}

	/**
	 * Increase the time of a second.
	 */
	public void inc() {
		inc(0, 0, 1);
	}

	/**
	 * Increase the time of the specified values.
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public void inc(int hour, int minute, int second) {
		// Only non-negative amounts are accepted; use dec to go backwards.
		if ((hour < 0) || (minute < 0) || (minute >= 60) || (second < 0)
				|| (second >= 60)) {
			throw new IllegalArgumentException();
		} else {
			this.second += (long) ((hour * 60 + minute) * 60 + second);
		}
	}

	/**
	 * Decrease the time of a second.
	 */
	public void dec() {
		dec(0, 0, 1);
	}

	/**
	 * Decrease the time of the specified values.
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public void dec(int hour, int minute, int second) {
		if ((hour < 0) || (minute < 0) || (minute >= 60) || (second < 0)
				|| (second >= 60)) {
			throw new IllegalArgumentException();
		} else {
			this.second -= (long) ((hour * 60 + minute) * 60 + second);
		}
	}

	@Override
	public String toString() {
		long hour = getHour(), minute = getMinute(), second = getSecond();
		// Minute and second are padded to two digits, but the hour is not, so 3661 prints as
		// "1:01:01". A negative time under an hour has hour 0, so its sign is written here:
		// -1 prints as "-0:00:01".
		String hourString = (this.second < 0 && hour == 0 ? "-" : "")
				+ Long.toString(hour), minuteString = (minute >= 10 ? ""
				: "0")
				+ Long.toString(minute), secondString = (second >= 10 ? "" : "0")
				+ Long.toString(second);
		return hourString + ":" + minuteString + ":" + secondString;
	}
}
