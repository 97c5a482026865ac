/*
 * Formats and compares timestamps for display: absolute dates through a shared cache of
 * SimpleDateFormat instances, relative "ago" texts, durations and clock-style lengths, plus small
 * time checks such as tap debouncing and refresh intervals. The relative-text methods take their
 * words from localized strings looked up by name through ActivityTracker.getStringByName and pick
 * absolute patterns through formatDate. All cached formatting goes through the three-argument
 * formatDate. The static state is the formatter cache and the last tap time, and calendar
 * comparisons use the device's default time zone.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;
import com.yixia.videoeditor.po.POGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtils {

	/**
	 * Keyed by the pattern alone, or by the pattern followed by the locale's text when a locale is
	 * given; entries are never removed, so each distinct key keeps one formatter for the life of
	 * the process.
	 */
	private static ConcurrentHashMap<String, SimpleDateFormat> formatCache = new ConcurrentHashMap<String, SimpleDateFormat>();

	/**
	 * 是否为同一天
	 *
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		// A null date throws IllegalArgumentException instead of returning false.
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		// Both calendars use the default time zone, so two instants a few hours apart can count as
		// the same day on one device and as different days on another.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	/**
	 * 是否为同一天
	 *
	 * @param cal1
	 * @param cal2
	 * @return
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		// Era, year and day-of-year together pick out one calendar day; day-of-year alone would
		// also match the same date in a different year.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * 日期格式化
	 *
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String formatDate(long date, String pattern) {
		// Goes to the cached formatter with no locale.
		return formatDate(new Date(date), pattern);
	}

	/**
	 * 日期格式化
	 *
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String formatDate(Date date, String pattern) {
		return formatDate(date, pattern, null);
	}

	public static String formatDateOnly(long date) {
        return formatDate(new Date(date), "yyyy-MM-dd");
    }

    /**
     * Picks the text by strict thresholds on now minus time: over a day gives a yyyy-MM-dd date,
     * over an hour gives whole hours plus a localized suffix, over a minute gives whole minutes
     * plus a suffix, and anything else, future times included, gives the seconds text. For example
     * 5,400,000 ms (90 minutes) takes the hour branch and truncates to 1.
     */
    public static String formatElapsed(long time, Context context) {
        String result;
        long current = System.currentTimeMillis();
        long interval = current - time;
        if (interval > 24 * 60 * 60 * 1000) {//超过一天
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = format.format(new Date(time));
        } else if (interval > 60 * 60 * 1000) {
            long hourElapsed = interval / (60 * 60 * 1000);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

            result = hourElapsed + ActivityTracker.getStringByName("publish_time_desc_hour_ago");
        } else if (interval > 1 * 60 * 1000) {
            long minuteElapsed = interval / (60 * 1000);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            result = minuteElapsed + ActivityTracker.getStringByName("publish_time_desc_minutes_ago");
        } else {
            result = ActivityTracker.getStringByName("publish_time_desc_second_ago");
        }
        return result;
    }

    public static String formatTimeAgo(long time, Context context) {
        return formatTimeAgo(time, System.currentTimeMillis(), context);
    }

    /**
     * A null or unparsable string leaves time at 0, which the three-argument overload turns into
     * an empty string.
     */
    public static String formatTimeAgo(String timeText, Context context) {
        long time = 0;
        try {
            time = Long.parseLong(timeText);
        } catch (Exception e) {
        }
        return formatTimeAgo(time, System.currentTimeMillis(), context);
    }

    /**
     * 获取时间发生时距离现在的时间差
     *
     * @param time
     * @param now
     * @return
     */
    public static String formatTimeAgo(long time, long now, Context context) {
        String result = "";
        // 0 stands for no timestamp and yields "", never the "ago" text.
        if (time == 0) {
            return result;
        }
        long diff = now - time;
        // This localized text is the fallback: it stays when time is not before now, or when the
        // gap is under a minute within the same year and no branch below replaces it.
        result = ActivityTracker.getStringByName("ago");
        if (diff > 0) {
            long seconds = diff;
            // diff is in milliseconds, so dividing by 60000 gives whole minutes; a month is
            // counted as 30 days.
            long minutes = seconds / 60000;
            long hours = minutes / 60;
            long day = hours / 24;
            long month = day / 30;
            long year = month / 12;


            //判断 是否为同一年
            long _diff=0;
            // format() leaves the formatter's calendar set to the date just formatted, so reading
            // YEAR right after each call gives that date's year; each format call must come before
            // its getCalendar read.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startDateStr = format.format(new Date(time));
            Calendar startCal = format.getCalendar();
            int startYear = startCal.get(Calendar.YEAR);
            String endDateStr = format.format(new Date(now));
            Calendar endCal = format.getCalendar();
            int endYear = endCal.get(Calendar.YEAR);
            _diff = endYear - startYear;

            // Any gap that crosses a year boundary shows the full date, even if the two times are
            // only minutes apart.
            if (_diff > 0) {
                //不为同一年
                result = formatDate(time, "yyyy-MM-dd HH:mm");
            } else {
                // Example: 30 hours back in the same year gives hours 30, day 1 and month 0, so it
                // shows the yesterday text; 3 days back gives "3" plus the day_ago text; 10 days
                // back gives MM-dd.
                if (month > 0) {
                    result = formatDate(time, "MM-dd HH:mm");
                } else if (day > 0) {
                    if (day <= 1) {
                        result = ActivityTracker.getStringByName("yesterday");
                    } else if (day > 1 && day <= 7) {
                        result = day + ActivityTracker.getStringByName("day_ago");
                    } else {
                        result = formatDate(time, "MM-dd");
                    }
                } else if (hours > 0) {
                    //一天以内
                    if (hours >= 12 && !isSameDay(new Date(time), new Date(now))) {
                        result = ActivityTracker.getStringByName("yesterday");
                    } else if (hours >= 1) {
                        result = formatDate(time, "HH:mm");
                    } else if (hours < 1) {
                        result = minutes + ActivityTracker.getStringByName("time_diff_minute");
                    }
                } else if (minutes > 0) {
                    // Under an hour: whole minutes plus the localized minute suffix, e.g. 125,000
                    // ms gives "2" followed by the suffix.
                    result = minutes + ActivityTracker.getStringByName("time_diff_minute");
                }

            }

        }
        return result;
    }


    /**
     * Returns null when lastTime is not before now. Because month is day / 30 and year is month /
     * 12, year turns positive only at 360 days back: 400 days back gives yyyy-MM-dd HH:mm, while
     * 100 days back gives MM-dd HH:mm.
     */
    public static String formatPastTime(long lastTime, long now){
        String time = null;
        long difference = now - lastTime;

        if ( difference > 0 ) {
            long minute = difference / 60000;
            long hour = minute /60;
            long day = hour / 24;
            long month = day / 30;
            long year = month / 12;
            if (year > 0){
                time = formatDate(lastTime, "yyyy-MM-dd HH:mm");
            }else {
                time = formatDate(lastTime, "MM-dd HH:mm");
            }
        }
        return time;
    }

    /**
     * 日期格式化
     *
     * @param date
     * @param pattern
     * @param locale
     * @return
     */
    @SuppressWarnings("unused")
	public static String formatDate(Date date, String pattern, Locale locale) {
        // A null date gives "" rather than an exception.
        String str = "";
        if (date != null) {
            SimpleDateFormat format = null;
            // try to get a pattern cache item search by locale
            if (locale == null) {
                // no locale info , ignore all kinds of locales
                format = formatCache.get(pattern);
                // Checking and then putting is not atomic: two threads may each build a formatter
                // for the same key and the later put replaces the earlier one, while each caller
                // still formats with the instance it holds.
                if (format == null) {
                    format = new SimpleDateFormat(pattern);
                    formatCache.put(pattern, format);
                }
            } else {
                // search by pattern&locale , should be more specific
                format = formatCache.get(pattern + locale);
                if (format == null) {
                    format = new SimpleDateFormat(pattern, locale);
                    formatCache.put(pattern + locale, format);
                }
            }

            // SimpleDateFormat keeps mutable state while formatting, so each cached instance is
            // locked for the call; without the lock, callers sharing a pattern could get mixed
            // output.
            synchronized (format) {
                str = format.format(date);
            }
        }
        return str;
    }

    /**
     * 日期相加
     *
     * @param date
     * @param days
     * @return
     */
    public static Date addDays(Date date, int days) {
        // Adding to DATE relies on the lenient default Calendar, which rolls a day past the
        // month's end into the next month and moves back for negative days; the time of day is
        // kept.
        Calendar camcal = Calendar.getInstance();
        camcal.setTime(date);
        camcal.set(Calendar.DATE, camcal.get(Calendar.DATE) + days);
        return camcal.getTime();
    }

    /**
     * format seconds to hh:mm:ss
     *
     * @param seconds
     * @return
     */
    public static String formatSeconds(int seconds) {

        // Zero or negative input gives "00:00". The hour part appears only when whole minutes
        // exceed 60: 3,725 s gives min 62 and "01:02:05", while 125 s gives "02:05". Fields under
        // 10 are zero-padded.
        String time = "";
        if (seconds > 0) {
            StringBuffer offset = new StringBuffer();
            Integer min = seconds / 60;
            Integer sec = seconds % 60;
            if (min > 60) { // need hour part
                Integer hour = min / 60;
                if (hour < 10) {
                    offset.append("0" + hour);
                } else {
                    offset.append(hour);
                }
                offset.append(":");
                min = min % 60;
                if (min < 10) {
                    offset.append("0" + min);
                } else {
                    offset.append(min);
                }
            } else {
                if (min < 10) {
                    offset.append("0" + min);
                } else {
                    offset.append(min);
                }
            }


            offset.append(":");
            if (sec < 10) {
                offset.append("0" + sec);
            } else {
                offset.append(sec);
            }
            time = offset.toString();
        } else {
            time = "00:00";
        }

        return time;
    }

    // 与今天零点比较：今天或之后返回-1，昨天返回0，更早返回1
    public static int compareWithToday(long time) {
        // Formatting now as yyyy-MM-dd and parsing it back yields local midnight today. A target
        // 10 hours before midnight is within 24 hours and keeps 0; one 30 hours before gives 1. On
        // ParseException the initial 0 is returned.
        Date today = new Date(System.currentTimeMillis());
        Date target = new Date(time);
        int result = 0;//-1:今天或之后；0:昨天；1:更早
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = myFormatter.parse(myFormatter.format(today));
            if (date.getTime() - target.getTime() <= 0 || date.getTime() - target.getTime() > 24 * 60 * 60 * 1000) {
                result = date.getTime() - target.getTime() <= 0 ? -1 : 1;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;

    }

    private static long lastActionTime;

    /**
     * A tap counts as a double click if it comes within 1000 ms after the last recorded tap.
     * lastActionTime changes only when false is returned, so in a burst every tap within a second
     * of the first reports true. A zero or negative interval counts as a new first tap. The field
     * is static and shared by all callers.
     */
    public static boolean isDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long interval = currentTimeMillis - lastActionTime;
        if (0 < interval && interval < 1000) {
            return true;
        } else {
            lastActionTime = currentTimeMillis;
            return false;
        }
    }

    /**
     * Unit codes set by toDurationParts: 0 days, 1 hours, 2 minutes, 3 seconds, 4 under a second
     * or not positive; text holds the count for units 0 to 2 and is empty otherwise.
     */
    public static class  RelativeTime {
        public int unit;
        public String text;

        public RelativeTime(int unit, String text) {
            this.unit = unit;
            this.text = text;
        }
    }

    public static RelativeTime toDurationParts(Long period) {
        // The period is split into days, then the hours, minutes and seconds of the remainder, and
        // only the largest nonzero part is returned: 90,061,000 ms is 1 day 1 h 1 min 1 s and
        // gives unit 0 with text "1". A null period throws on unboxing.
        Long days = period / (3600 * 24 * 1000);// 相差的天数
        Long hours = (period - days * 3600 * 24 * 1000) / (3600 * 1000);// 相差的小时数
        Long minutes = (period - days * 3600 * 24 * 1000 - hours * 3600 * 1000) / (60 * 1000);// 相差的分钟数
        Long seconds = (period - days * 3600 * 24 * 1000 - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;// 相差的秒数
        StringBuffer text = new StringBuffer();
        int unit = 0;
        if(days > 0) {
            unit = 0;
            text = text.append(days);
            return new RelativeTime(unit, text.toString());
        }
        if (hours > 0) {
            unit = 1;
            text = text.append(hours);
            return new RelativeTime(unit, text.toString());
        }
        if(minutes > 0) {
            unit = 2;
            text = text.append(minutes);
            return new RelativeTime(unit, text.toString());
        }
        if(seconds > 0) {
            unit = 3;
            return new RelativeTime(unit, text.toString());
        }

        return new RelativeTime(4, text.toString());
    }

    public static String formatDurationLocalized(Long period, Context context) {
        // Same split as toDurationParts, but every part is printed with its localized suffix,
        // zeros included: 3,661,000 ms gives 0, 1, 1 and 1 followed by the day, hour, minute and
        // second texts.
        Long days = period / (3600 * 24 * 1000);// 相差的天数
        Long hours = (period - days * 3600 * 24 * 1000) / (3600 * 1000);// 相差的小时数
        Long minutes = (period - days * 3600 * 24 * 1000 - hours * 3600 * 1000) / (60 * 1000);// 相差的分钟数
        Long seconds = (period - days * 3600 * 24 * 1000 - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;// 相差的秒数
        StringBuffer value = new StringBuffer();
        value
                .append(days)
                .append(ActivityTracker.getStringByName("reward_day"));
        value
                .append(hours)
                .append(ActivityTracker.getStringByName("reward_hour"));
        value
                .append(minutes)
                .append(ActivityTracker.getStringByName("reward_minute"));
        value
                .append(seconds)
                .append(ActivityTracker.getStringByName("reward_second"));
        return value.toString();
    }

    public static String formatPrivateMessageTime(long time, Context context){
        String timeValue = "";
        // Future times also come back as -1, so they are shown as today.
        int timeInterval = compareWithToday(time);
        if(timeInterval == -1){ //今天
            timeValue = ActivityTracker.getStringByName("private_message_time") + "  " + formatDate(time, "HH:mm");
        }else if(timeInterval == 0){ //昨天
            timeValue = ActivityTracker.getStringByName("private_message_time_yesterday") + "  " + formatDate(time, "HH:mm");
        }else {
            timeValue = formatDate(time, "yyyy-MM-dd HH:mm");
        }

        return timeValue;
    }

    /**
     * 解析日期字符串
     *
     * @param dateString
     * @return
     */
    public static int[] parseDateParts(String dateString) {
        // Reads year, month and day from fixed positions of a yyyy-MM-dd prefix without checking
        // the separators. Input shorter than 10 characters or with non-digits in those fields
        // throws, which is caught, so null comes back; null or empty input also returns null.
        try {
            if (StringUtils.isNotEmpty(dateString)) {
                String year = dateString.substring(0, 4);
                String month = dateString.substring(5, 7);
                String day = dateString.substring(8, 10);
                int[] result = new int[3];
                result[0] = Integer.valueOf(year);
                result[1] = Integer.valueOf(month);
                result[2] = Integer.valueOf(day);
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /*
   * 判断是否需要刷新数据
   */
    public static boolean shouldRefreshRecommend() {
        // The stored time defaults to now when it was never saved, so the elapsed time is 0 and a
        // refresh happens only for a threshold of 0 or less. The threshold is in seconds: 300
        // means refresh once 300,000 ms have passed since go_out_app_time.
        final int shouldRefreshTime = POGlobal.getLocalRefreshTimeRecommendAll();
        long lastOutAppTime = PreferenceUtils.getLong("go_out_app_time", System.currentTimeMillis());
        long days = System.currentTimeMillis() - lastOutAppTime;
        if (days >= shouldRefreshTime * 1000){
            return true;
        }else {
            return false;
        }
    }

    /*
 * 判断外链列表是否需要刷新数据
 */
    public static boolean shouldRefreshRecommendOut() {
        // Same rule as shouldRefreshRecommend, reading the same stored time but a separate
        // threshold.
        final int shouldRefreshTime = POGlobal.getLocalRefreshTimeRecommendOut();
        long lastOutAppTime = PreferenceUtils.getLong("go_out_app_time", System.currentTimeMillis());
        long days = System.currentTimeMillis() - lastOutAppTime;
        if (days >= shouldRefreshTime * 1000){
            return true;
        }else {
            return false;
        }
    }

    /*
     * 播放时间格式化
     */
    public static String formatPlaybackTime(long millis, boolean showhours) {
        SimpleDateFormat sdf;
        // Up to one hour without showhours gives mm:ss, e.g. 75,000 ms prints "01:15" in a
        // whole-hour time zone; longer times, or showhours, give HH:mm:ss. format() takes the long
        // as a Number and treats it as an epoch instant.
        if (millis <= 60 * 60 * 1000 && !showhours) {
            sdf = new SimpleDateFormat("mm:ss");
        } else {
            sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
        }
        return sdf.format(millis);
    }
}
