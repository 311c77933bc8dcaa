/*
 * Time and date helpers built around a server-aligned clock. init stores the local start time and
 * the server time, in seconds converted to milliseconds. currentTimeMillis then adds the local
 * time elapsed since init to that server time, and the "ago" descriptions measure against this
 * clock. Formatting helpers either create a new SimpleDateFormat or reuse the shared sdf after
 * applying a pattern, so sdf's pattern is whatever the last caller set. Durations in seconds are
 * split into day/hour/minute/second by timeSlice, indexed by the day/hour/minute/second constants.
 */
package cn.jaltavia.android.mainapp.utils;

import com.brasarel.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeUtil {

	// 格式：yyyy-MM-dd HH:mm
	public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
	// 格式：yyyy-MM-dd HH:mm:ss
	public static final String FORMAT_DATE_TIME1 = "yyyy-MM-dd HH:mm:ss";
	// 格式：yyyy-MM-dd
	public static final String FORMAT_DATE = "yyyy-MM-dd";
	// 格式：HH:mm:ss
	public static final String FORMAT_DATE_TIME3 = "HH:mm:ss";
	// 格式：HH:mm
	public static final String FORMAT_TIME = "HH:mm";
	// 格式：MM月dd日
	public static final String FORMAT_MONTH_DAY = "MM月dd日";
	// 格式：MM月dd日 HH:mm
	public static final String FORMAT_MONTH_DAY_TIME = "MM月dd日 HH:mm";
	// 格式：yyyy年MM月dd日
	public static final String FORMAT_YEAE_MONTH_DAY = "yyyy年MM月dd日";
	// 格式:yyyy年MM月dd日 HH:mm
	public static final String FORMAT_DATE_TIME2 = "yyyy年MM月dd日 HH:mm";
	/**
	 * Shared formatter. Every method using it applies its own pattern first, because a previous
	 * call may have changed it.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
	/**
	 * Local millis at init. Before init both fields are 0, so currentTimeMillis returns plain
	 * local time.
	 */
	private static long _start_time = 0;
	private static long _server_time = 0;

	public static long getServerTime() {
		return _server_time;
	}

	public static void init(long serverTime) {
		_start_time = System.currentTimeMillis();
		// serverTime is in seconds.
		_server_time = serverTime * 1000;
	}

	public static long currentTimeMillis() {
		// Example: init(1000) at local 5000 ms, then a call at local 8000 ms returns 1000000 +
		// 3000 = 1003000.
		long now = System.currentTimeMillis() - _start_time;
		now += _server_time;
		return now;
	}
	
	// 获取app 运行时间(秒为单位)
	public static long getActivityTime() {
		long time = 0;
		if (_start_time != 0)
			time = (System.currentTimeMillis() - _start_time) / 1000;
		return time;
	}

	public static long getTimeToTomorrow(long cur) {
		// cur is in seconds and is read as a wall-clock time in the default time zone. The result
		// is the milliseconds left until midnight: 23:59:30 gives (86400 - 86370) * 1000 = 30000.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String date = sdf.format(new Date(cur * 1000));
		LogUtil.e("TimeUtil", "server time==" + date);
		int h = Integer.valueOf(date.split(":")[0]);
		int m = Integer.valueOf(date.split(":")[1]);
		int s = Integer.valueOf(date.split(":")[2]);
		long time = 24 * 60 * 60;
		return (time - (h * 3600 + m * 60 + s)) * 1000L;
	}

	/**
	 * 根据秒级时间戳获取格式化时间
	 * 
	 * @param timestamp
	 * @param format
	 * @return
	 */
	public static String getFormatTime(long timestamp, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// timestamp is in seconds here, unlike the millisecond inputs of the relative-time
		// methods.
		return sdf.format(new Date(timestamp * 1000));
	}

	/**
	 * 根据时间戳获取类似多久之前描述是时间和格式化时间的简便混合方法
	 * 
	 * @param long
	 *            timestamp
	 * @return String
	 */
	public static String getMixTimeFromTimestamp(long timestamp,
			long partionSeconds, String format) {
		long currentTime = currentTimeMillis();
		// timestamp is in milliseconds, which is why it is divided by 1000 before getFormatTime.
		// With partionSeconds 3600, something 2 hours old is shown formatted, and something 10
		// minutes old is shown as "10分钟前".
		long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
		String timeStr = null;
		if (timeGap <= partionSeconds) {
			timeStr = getDescriptionTimeFromTimestamp(timestamp);
		} else {
			timeStr = getFormatTime(timestamp / 1000, format);
		}

		return timeStr;
	}

	/**
	 * 根据指定格式取当前时间
	 * 
	 * @param format
	 *            取得的时间的格式
	 * @return String
	 */
	public static String getCurrentTime(String format) {
		// A null or blank format falls back to yyyy-MM-dd HH:mm.
		if (format == null || format.trim().equals("")) {
			sdf.applyPattern(FORMAT_DATE_TIME);// 默认为yyyy-MM-dd HH:mm的形式
		} else {
			sdf.applyPattern(format);
		}
		return sdf.format(new Date());
	}

	/**
	 * 根据指定格式，返回时间类型
	 * 
	 * @param timeStr
	 *            String
	 * @param format
	 *            String
	 * @return Date
	 */
	public static Date getTimeFromString(String timeStr, String format) {
		if (format == null || format.trim().equals("")) {
			sdf.applyPattern(FORMAT_DATE_TIME);// 默认为yyyy-MM-dd HH:mm的形式
		} else {
			sdf.applyPattern(format);
		}
		Date date;
		try {
			date = sdf.parse(timeStr);
		} catch (ParseException e) {
			// Unparseable text yields the current local date instead of an exception.
			date = new Date();
		}
		return date;
	}

	/**
	 * 根据指定格式，format 返回时间字符串 string类型
	 * 
	 * @param time
	 *            Date
	 * @param format
	 *            String
	 * @return String
	 */
	public static String getStringFromTime(Date time, String format) {
		if (format == null || format.trim().equals("")) {
			sdf.applyPattern(FORMAT_DATE_TIME);// 默认为yyyy-MM-dd HH:mm的形式
		} else {
			sdf.applyPattern(format);
		}
		return sdf.format(time);
	}

	/**
	 * 根据时间戳获取描述是时间，以毫秒为单位
	 * 
	 * @param long
	 *            timestamp
	 * @return String
	 */
	public static String getDescriptionTimeFromTimestamp(long timestamp) {
		long currentTime = currentTimeMillis();
		// Thresholds are strict: a gap of exactly 60 s is "刚刚" and 61 s is "1分钟前". A month is 30
		// days and a year 365 days. A future timestamp gives a negative gap and falls through to
		// "刚刚". Example: a 90000 s gap exceeds DAY (86400), giving "1天前".
		long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
		String timeStr = null;
		if (timeGap > YEAR) {// 1年以上
			timeStr = timeGap / YEAR + "年前";
		} else if (timeGap > MONTH) {// 1月以上
			timeStr = timeGap / MONTH + "个月前";
		} else if (timeGap > DAY) {// 1天以上
			timeStr = timeGap / DAY + "天前";
		} else if (timeGap > HOUR) {// 1小时以上
			timeStr = timeGap / HOUR + "小时前";
		} else if (timeGap > MINUTE) {// 1分钟以上
			timeStr = timeGap / MINUTE + "分钟前";
		} else {// 1分钟以内
			timeStr = "刚刚";
		}
		return timeStr;
	}

	/**
	 * 根据毫秒时间戳获取"MM月dd日   HH:mm"格式的时间字符串
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String getCurrentTimeFromTimestamp(long timestamp) {
		// timestamp is in milliseconds, and the three spaces in the pattern are output as-is.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日   HH:mm");
		Date curDate = new Date(timestamp);
		return formatter.format(curDate);
	}

	/**
	 * Indices into the array returned by timeSlice.
	 */
	static public final int day = 0;
	static public final int hour = 1;
	static public final int minute = 2;
	static public final int second = 3;

	/**
	 * Durations in seconds, shared by the relative descriptions and timeSlice.
	 */
	private static final int MINUTE = 60;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;
	private static final int MONTH = 30 * DAY;
	private static final int YEAR = 365 * DAY;

	public static int[] timeSlice(long sec) {
		int[] slice = new int[4];
		// sec / DAY is already integer division, so each unit is truncated. Example: 90061 s gives
		// 1 day, leaving 3661 s, which is 1 hour, 1 minute and 1 second.
		int time_day = (int) Math.floor(sec / DAY);
		int time_hour = (int) Math.floor((sec - (time_day * DAY)) / HOUR);
		int time_min = (int) Math
				.floor((sec - (time_day * DAY) - (time_hour * HOUR)) / MINUTE);
		int time_sec = (int) (sec - (time_day * DAY) - (time_hour * HOUR) - time_min
				* MINUTE);
		slice[day] = time_day;
		slice[hour] = time_hour;
		slice[minute] = time_min;
		slice[second] = time_sec;
		return slice;
	}

	public static Map<String, String> formatDate(long mSurplusTime,
			boolean mDigitalMode) {
		int[] obj = timeSlice(mSurplusTime);
		int dateFormat = 0;
		// dateFormat counts the largest unit present: 1 under a minute, 2 under an hour, 3 under a
		// day, 4 otherwise.
		if (mSurplusTime >= 24 * 60 * 60) {
			dateFormat += 1;
		}
		if (mSurplusTime >= 60 * 60) {
			dateFormat += 1;
		}
		if (mSurplusTime >= 60) {
			dateFormat += 1;
		}
		dateFormat += 1;

		Map<String, String> res = new HashMap<String, String>();
		if (mDigitalMode) {
			// Digital mode folds days into hours and zero-pads each field, so 90061 s gives hour
			// "25", minute "01", second "01". Non-digital mode returns only dateFormat.
			obj[hour] += obj[day] * 24;
			if (obj[hour] < 10) {
				res.put("hour", "0" + obj[hour]);
			} else {
				res.put("hour", "" + obj[hour]);
			}
			if (obj[minute] < 10) {
				res.put("minute", "0" + obj[minute]);
			} else {
				res.put("minute", "" + obj[minute]);
			}
			if (obj[second] < 10) {
				res.put("second", "0" + obj[second]);
			} else {
				res.put("second", "" + obj[second]);
			}
		} else {
			res.put("dateFormat", Integer.toString(dateFormat));
		}
		return res;
	}

	// 转换时间以秒为单位2
	public static String getTimeStringPast(String Time) {
		// Time is a decimal string of seconds. A non-numeric string throws NumberFormatException.
		return getDescriptionTimeFromTimestamp(Long.parseLong(Time) * 1000);
	}

	// 转换时间以秒为单位1
	public static String getTimeString(String Time) {
		return getCurrentTimeFromTimestamp(Long.parseLong(Time) * 1000);
	}

	/**
	 * 获取我的格式化时间
	 * 
	 * @param t
	 * @return
	 */
	public static String getMyTimeFormat(long t) {
		Date now = new Date();
		Date dt = new Date(1000 * t);
		// Same-day test against the device clock (not the server-aligned clock) in the default
		// time zone. t is in seconds.
		if (now.getYear() == dt.getYear() && now.getMonth() == dt.getMonth()
				&& now.getDate() == dt.getDate()) {
			return "今天 " + getFormatTime(t, FORMAT_TIME);
		}
		return getFormatTime(t, FORMAT_MONTH_DAY_TIME);
	}

	/** 返回格式化的时间差 **/
	public static String getTimeString2(long times) {
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
		// times is in seconds, and seconds are dropped: 90061 gives "1天01时01分".
		int[] time_s = TimeUtil.timeSlice(times);

		String uday = "天";
		String uhour = "时";
		String uminute = "分";
		formatBuilder.setLength(0);
		String temp = formatter.format("%d" + uday + "%02d" + uhour + "%02d"
				+ uminute, time_s[day], time_s[hour], time_s[minute])
				.toString();
		formatter.close();
		return temp;
	}

	/**
	 * 返回时间进度的时间进度
	 * 
	 * @param milli
	 * @return
	 */
	public static String getTimeString1(int milli) {
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

		// milli is in milliseconds, and hours are not wrapped at 24: 3723000 gives "01:02:03".
		int totalSeconds = milli / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);

		String temp = formatter.format("%02d:%02d:%02d", hours, minutes,
				seconds).toString();
		formatter.close();
		return temp;
	}

	/**
	 * 返回时间进度的时间进度
	 * 
	 * @param milli
	 * @return
	 */
	public static String getTimeString(int milli) {
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

		int totalSeconds = milli / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		String temp = "";
		// Leading zero units are omitted: 3723000 gives "1:02:03", 62000 gives "1:02", and 5000
		// gives "5".
		if (hours > 0) {
			temp = formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else if (minutes > 0) {
			temp = formatter.format("%d:%02d", minutes, seconds).toString();
		} else {
			temp = formatter.format("%d", seconds).toString();
		}
		formatter.close();
		return temp;
	}

	/**
	 * 获取系统日期并转化为固定时间格式
	 * 
	 * @param pattern
	 *            时间格式
	 * @return String 固定格式的时间
	 */
	public static String getData(String pattern) {
		if (pattern == null || pattern.trim().equals("")) {
			// The default here is date-only, unlike the other sdf helpers.
			sdf.applyPattern(FORMAT_DATE);// 默认为yyyy-MM-dd 的形式
		} else {
			sdf.applyPattern(pattern);
		}
		return sdf.format(new Date());
	}

	/**
	 * 判断当前日期是否已晚于输入时间所在的日期
	 * 
	 * @param t
	 * @return
	 */
	public static boolean isTheSameDate(long t) {
		// Since && binds tighter than ||, this returns true when the server-aligned current date
		// is a later calendar day than t (in milliseconds). The same day or an earlier one gives
		// false.
		Date now = new Date(currentTimeMillis());
		Date dt = new Date(t);
		return now.getYear() > dt.getYear()
				|| now.getYear() == dt.getYear() && now.getMonth() > dt.getMonth()
				|| now.getYear() == dt.getYear() && now.getMonth() == dt.getMonth()
				&& now.getDate() > dt.getDate();
	}
}
