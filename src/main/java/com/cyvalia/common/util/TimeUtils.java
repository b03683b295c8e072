/*
 * Date and time helpers that format epoch milliseconds and date strings, convert "HH:mm:ss.xx"
 * text to milliseconds, compute an age from a birth date, turn seconds into "mm:ss", and measure
 * elapsed time. Every method builds its own SimpleDateFormat, so nothing is shared between calls.
 */
package com.cyvalia.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	private static String minStr;
	private static String remainSecond;



	/**
	 * Formats epoch milliseconds in the default time zone.
	 */
	public static String getYMdTime(long systime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		// 对输入的时间格式化
		return sdf.format(new Date(systime));
	}

	public static String getYMDHMSTime(long systime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// 对输入的时间格式化
		return sdf.format(new Date(systime));
	}


	/**
	 * Expects hours, minutes and seconds at fixed character positions after spaces are removed,
	 * with the text after '.' added as raw milliseconds. "01:02:03.45" gives 3600000 + 120000 +
	 * 3000 + 45 = 3723045. Any parse or length failure returns -1, including text with no '.',
	 * where xStr becomes the whole string.
	 */
	public static long getLongTime(String str)
	{
		long hl = 0;
		long ml = 0;
		long sl = 0;
		long zsl = 0;
		try{
			String timeAll = str.replace(" ","");

			String hstr = timeAll.substring(0,2);
			String mStr= timeAll.substring(3,5);
			String sStr = timeAll.substring(6,8);
			String xStr= timeAll.substring(timeAll.indexOf(".") + 1);

			if(!hstr.equals("00"))
			{
				hl = Long.parseLong(hstr)*60*60*1000;
			}
			if(!mStr.equals("00"))
			{
				ml = Long.parseLong(mStr)*60*1000;
			}
			if(!sStr.equals("00"))
			{
				sl = Long.parseLong(sStr)*1000;
			}
			zsl = hl + ml +sl;
			if(!xStr.equals("00"))
			{
				zsl +=Long.parseLong(xStr);
			}

		}catch(Exception e)
		{
			return -1;
		}
		return zsl;
	}

	/**
	 * @param systime ,格式为"yyyy-MM-dd"
	 *                获取yyyy-MM-dd格式的时间
	 */
	public static String getYMdTime(String systime) {
		if (TextUtils.isEmpty(systime)) {
			return "";
		}
		// If parsing fails, date keeps the current time, so today's date is returned. On success,
		// single-digit month or day fields come back zero-padded.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			date = sdf.parse(systime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 对输入的时间格式化
		return sdf.format(date);
	}

	/**
	 * @param systime ,格式为yyyy-MM-dd HH:mm:ss
	 *                获取XXXX年XX月XX日 上午/下午X时:XX
	 */
	public static String getYMDHMSTime(String systime) {
		if (TextUtils.isEmpty(systime)) {
			return "";
		}
		if (!systime.contains(" ")) {
			return "";
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = sdf.parse(systime);
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTime(date);
				int nianInt = mCalendar.get(Calendar.YEAR);
				int yueInt = mCalendar.get(Calendar.MONTH);
				int riInt = mCalendar.get(Calendar.DATE);
				int shiInt = mCalendar.get(Calendar.HOUR_OF_DAY);

				int fenInt = mCalendar.get(Calendar.MINUTE);
				String fen = fenInt > 9 ? fenInt + "" : "0" + fenInt;

				String shi = "";
				// Converts to a 12-hour form with a 上午/下午 prefix. Hour 14 becomes "下午02 : ", hour
				// 12 becomes "下午00 : ", and minute 5 becomes "05".
				if (shiInt >= 12) {
					shiInt = shiInt - 12;
					shi = shiInt > 9 ? shiInt + "" : "0" + shiInt;
					shi = "下午" + shi + " : ";
				} else {
					shi = shiInt > 9 ? shiInt + "" : "0" + shiInt;
					shi = "上午" + shi + " : ";
				}

				// Calendar months start at 0, hence the +1.
				return nianInt + "年" + (yueInt + 1) + "月" + riInt + "日 " + shi + fen;
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
		}
	}

	/**
	 * @param systime ,格式为HH:mm ，如14:38
	 *                获取HH:mm格式的时间
	 */
	public static String getHMTime(String systime) {
		// As in getYMdTime(String), a failed parse returns the current time's HH:mm.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

		try {
			date = sdf.parse(systime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 对输入的时间格式化
		return sdf.format(date);
	}

	/**
	 * 获取年龄
	 */
	public static int getAgeFromBirthTime(Date birthTime) {
		// 先截取到字符串中的年、月、日

		int selectYear = 0;
		int selectMonth = 0;
		int selectDay = 0;
		if (birthTime != null) {
			Calendar cal = Calendar.getInstance();
			// 得到当前时间的年、月、日
			int yearNow = cal.get(Calendar.YEAR);
			int monthNow = cal.get(Calendar.MONTH) + 1;
			int dayNow = cal.get(Calendar.DAY_OF_MONTH);

			cal.setTime(birthTime);
			// 选择的时间
			selectYear = cal.get(Calendar.YEAR);
			selectMonth = cal.get(Calendar.MONTH) + 1;
			selectDay = cal.get(Calendar.DAY_OF_MONTH);

			// 计算除所有的年、月、日
			int yearMinus = yearNow - selectYear;
			int monthMinus = monthNow - selectMonth;
			int dayMinus = dayNow - selectDay;

			int age = yearMinus;// 先大致赋值

			// A birth year later than the current one gives 0.
			if (yearMinus < 0) {
				age = 0;
			}
			// Subtracts one year when this year's birthday is still ahead. With a year difference
			// of 30 and a birthday one day after today in the same month, the result is 29.
			if (age > 0 && ((monthMinus < 0) || (monthMinus == 0 && dayMinus < 0))) {
				age--;// 今年还未过生日
			}
			return age;
		}

		return 0;
	}

	/**
	 * Seconds to "mm:ss". Minutes are not capped: 3725 gives "62:05". Uses only local state, so
	 * concurrent callers do not share results.
	 */
	public static  String getmmSS(int recLen) {
		int minute = recLen / 60;//转换成分钟
        int second = recLen % 60;//剩余的秒
		String minStr = minute + "";
		String remainSecond = second + "";
		if (minute < 10) {
			minStr = "0" + minStr;
		}
		if (second < 10) {
			remainSecond = "0" + remainSecond;
		}
        return minStr + ":" + remainSecond;
    }
	
	/**
	 * 获取与当前时间的时间差
	 */
	public static long getTimeDiff(String oldTime) throws ParseException {
		// Formatting the current time and parsing it back drops the milliseconds, so both sides
		// have whole-second resolution. The result is in milliseconds and is positive when oldTime
		// is in the past. A bad oldTime throws ParseException to the caller.
		String nowTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date dateN = sdf.parse(nowTimeStr);
		Date dateO = sdf.parse(oldTime);

		return (dateN.getTime() - dateO.getTime());
	}
}
