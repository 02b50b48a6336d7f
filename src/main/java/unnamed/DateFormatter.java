package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts a String object that contains a time stamp to a readable date value.
 */
public final class DateFormatter
{
	public Calendar calendar = Calendar.getInstance();

	/**
	 * time holds seconds since the epoch as decimal text. Null or non-numeric text throws
	 * NumberFormatException.
	 */
	public DateFormatter(String time)
	{
		TimeZone tz = calendar.getTimeZone();
		// Adds 8 hours (28800000 ms) and removes the device's raw offset, so the calendar shows a
		// fixed +8 hour time in any zone. For example, "0" prints 1-01 08:00.
		Date date = new Date((Long.parseLong(time) * 1000L) + 28800000L - tz.getRawOffset());
		calendar.setTime(date);
	}

	/**
	 * Return the value as a <code>String</code> in the format m-dd hh:mm.
	 * @return String The value in the format m-dd hh:mm
	 */
	public final String toString()
	{
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		StringBuffer strBuffer = new StringBuffer();
		// The month is not zero-padded, while day, hour and minute are, e.g. 3-05 09:07.
		strBuffer.append(month); // mm
		strBuffer.append('-');
		if (day <10)
		{
			strBuffer.append('0');
			strBuffer.append(day); // dd
		}
		else
		{
			strBuffer.append(day); // dd
		}
		strBuffer.append(" ");
		if(hour<10)
		{
			strBuffer.append('0');
			strBuffer.append(hour); // hh
		}
		else
		{
			strBuffer.append(hour); // hh
		}
		strBuffer.append(':');
		if(min<10)
		{
			strBuffer.append('0');
			strBuffer.append(min); // mm
		}
		else
		{
			strBuffer.append(min); // mm
		}
		return strBuffer.toString();
	}
}
