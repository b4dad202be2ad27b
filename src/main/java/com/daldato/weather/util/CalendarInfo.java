/*
 * Derives the display texts for one date: Gregorian month and day, lunar month and day, festivals,
 * solar term, weekday, sexagenary year with its zodiac animal, and star sign. The Gregorian fields
 * come from a default-zone Calendar and the lunar ones from an ICU ChineseCalendar. Both are built
 * once from the same Date in the constructor. Wind power and update time are the exceptions: they
 * are read from the weather cache for the current city, not derived from the date. getLunarDate
 * and getCalendarText format the lunar month and day through string resources.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import com.daldato.weather.R;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 某一天的日历信息：公历、农历、节日、节气、星座
 */
public class CalendarInfo {
    /**
     * Indexed directly by ChineseCalendar.MONTH, which counts from 0, so index 0 is the first
     * lunar month.
     */
    private static final String[] LUNAR_MONTHS = {
            "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"
    };

    private static final String NUMBERS = "一二三四五六七八九十";

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";

    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";

    private static final String ZODIACS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

    // 公历节日 MMdd
    private static final String[] SOLAR_FESTIVALS = {
            "0101元旦", "0214情人节", "0308妇女节", "0312植树节", "0401愚人节", "0501劳动节",
            "0504青年节", "0601儿童节", "0701建党节", "0801建军节", "0910教师节", "1001国庆节",
            "1225圣诞节"
    };

    // 农历节日 MMdd（除夕另算）
    private static final String[] LUNAR_FESTIVALS = {
            "0101春节", "0115元宵节", "0505端午节", "0707七夕", "0815中秋节", "0909重阳节",
            "1208腊八节"
    };

    // 二十四节气，从小寒起，每月两个
    private static final String[] SOLAR_TERMS = {
            "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"
    };

    // 各节气距小寒的分钟数
    private static final int[] SOLAR_TERM_MINUTES = {
            0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149, 195551, 218072, 240693,
            263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795, 462224, 483532,
            504758
    };

    // 星座起始日 MMdd，从摩羯座（上一年12月22日起）开始
    private static final int[] CONSTELLATION_STARTS = {
            120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222
    };

    /**
     * Thirteen entries. The last repeats the first, so a date on or after the final start in
     * CONSTELLATION_STARTS, where the search index runs past all twelve starts, still has a name.
     */
    private static final String[] CONSTELLATIONS = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座"
    };

    private Context context;

    private Date date;

    private Calendar calendar;

    private ChineseCalendar lunar;

    public CalendarInfo(Context context, Date date) {
        this.context = context;
        // Kept for getFestival's next-day lookup and for getDateText.
        this.date = date;
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Built from the same Date as calendar so that the lunar and Gregorian fields describe the
        // same day.
        lunar = new ChineseCalendar(date);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getLunarMonth() {
        String month = LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
        // A leap month keeps the month number it follows and is shown with 闰 in front of that
        // name.
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            month = "闰" + month;
        }
        return month;
    }

    public String getLunarDay() {
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // Maps day 1..30 to its traditional name. 1 to 10 become 初 plus a digit (10 gives 初十), 11
        // to 19 become 十 plus a digit (15 gives 十五), 20 is 二十, 21 to 29 become 廿 plus a digit (23
        // gives 廿三), and anything else falls through to 三十.
        if (day <= 10) {
            return "初" + NUMBERS.charAt(day - 1);
        } else if (day < 20) {
            return "十" + NUMBERS.charAt(day - 11);
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + NUMBERS.charAt(day - 21);
        }
        return "三十";
    }

    public String getFestival() {
        StringBuilder festival = new StringBuilder();
        // Lunar festivals are matched only outside leap months, so a leap month with the same
        // month number does not produce them a second time.
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 0) {
            // The key is the 1-based lunar month and day as MMdd. For example, month index 7 and
            // day 15 give 0815, which matches the 中秋节 entry.
            String lunarKey = String.format("%02d%02d", lunar.get(ChineseCalendar.MONTH) + 1,
                    lunar.get(ChineseCalendar.DAY_OF_MONTH));
            appendFestival(festival, LUNAR_FESTIVALS, lunarKey);

            // New Year's Eve has no fixed day number because the last lunar month has 29 or 30
            // days. It is found by checking whether the moment 24 hours later is day 1 of the
            // first, non-leap month.
            ChineseCalendar tomorrow = new ChineseCalendar(new Date(date.getTime() + 24L * 3600 * 1000));
            if (tomorrow.get(ChineseCalendar.MONTH) == 0 && tomorrow.get(ChineseCalendar.DAY_OF_MONTH) == 1
                    && tomorrow.get(ChineseCalendar.IS_LEAP_MONTH) == 0) {
                appendFestival(festival, "除夕");
            }
        }
        // Gregorian festivals are appended after the lunar ones. When both kinds match, the names
        // are space-separated; for example, a day that is lunar 0815 and Gregorian 1001 yields 中秋节
        // 国庆节.
        appendFestival(festival, SOLAR_FESTIVALS, String.format("%02d%02d", getMonth(), getDay()));
        return festival.toString();
    }

    /**
     * Every table entry whose text starts with the four-character key contributes the text after
     * those four characters. Entries must therefore begin with exactly four digits.
     */
    private static void appendFestival(StringBuilder festival, String[] table, String key) {
        for (int i = 0; i < table.length; i++) {
            if (table[i].startsWith(key)) {
                appendFestival(festival, table[i].substring(4));
            }
        }
    }

    private static void appendFestival(StringBuilder festival, String name) {
        // Separates names with a single space; nothing is put before the first name.
        if (festival.length() > 0) {
            festival.append(" ");
        }
        festival.append(name);
    }

    public String getSolarTerm() {
        int year = getYear();
        // The 0-based month selects that month's two table entries. January uses indices 0 and 1
        // (小寒 and 大寒), and December uses 22 and 23.
        int month = getMonth() - 1;
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        // Base instant in UTC. The first entry of SOLAR_TERM_MINUTES is 0, so this is the instant
        // the code uses for 小寒 in 1900.
        base.set(1900, 0, 6, 2, 5);
        Calendar term = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int n = month * 2; n < month * 2 + 2; n++) {
            // Term instant = base + a fixed millisecond length per year times the years since 1900
            // + the term's minute offset from 小寒 converted to milliseconds.
            term.setTimeInMillis((long) (31556925974.7 * (year - 1900)) + SOLAR_TERM_MINUTES[n] * 60000L
                    + base.getTimeInMillis());
            // Only the day of month, read in UTC, is compared with this date's day. If neither of
            // the month's two terms falls on it, the result is empty.
            if (term.get(Calendar.DAY_OF_MONTH) == getDay()) {
                return SOLAR_TERMS[n];
            }
        }
        return "";
    }

    public String getDateText() {
        return new SimpleDateFormat("MM月dd日").format(date);
    }

    public String getWeekText() {
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 makes the first entry of the resource
        // array the Sunday entry.
        return context.getResources().getStringArray(R.array.LWEEK2)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String getWindPower() {
        // Not tied to this date: reads the cached weather of the currently selected city. The
        // result is an empty string when no weather or no wind value is cached.
        WeatherInfo info = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        if (info == null || info.windPower == null) {
            return "";
        }
        return info.windPower;
    }

    public String getUpdateTime() {
        WeatherInfo info = WeatherContentManager.getCachedWeather(WeatherContentManager.sCurrentCity);
        if (info == null || info.updateTime == null) {
            return "";
        }
        try {
            // Cuts a stored yyyy-MM-dd HH:mm:ss stamp down to hours and minutes; for example, a
            // stamp ending in 08:30:00 becomes 08:30.
            Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.updateTime);
            return new SimpleDateFormat("HH:mm").format(time);
        } catch (Exception e) {
            // If the stamp cannot be parsed, the stored text is shown unchanged rather than
            // nothing.
            return info.updateTime;
        }
    }

    public String getBlessingText() {
        // ICU's YEAR field counts 1 to 60 within the sexagenary cycle, so subtracting 1 gives a
        // 0-based position. Stems repeat every 10 positions, and branches and animals every 12:
        // position 0 gives 甲子鼠 and position 1 gives 乙丑牛.
        int cycleYear = lunar.get(ChineseCalendar.YEAR) - 1;
        return "" + STEMS.charAt(cycleYear % 10) + BRANCHES.charAt(cycleYear % 12)
                + ZODIACS.charAt(cycleYear % 12) + "年 ";
    }

    public String getConstellationText() {
        int monthDay = getMonth() * 100 + getDay();
        int i = 0;
        // Counts the start days at or before this date. 325 passes 120, 219 and 321, giving index
        // 3, 白羊座. 110 passes none, giving 摩羯座. 1225 passes all twelve, giving the thirteenth
        // entry, 摩羯座 again.
        while (i < CONSTELLATION_STARTS.length && monthDay >= CONSTELLATION_STARTS[i]) {
            i++;
        }
        return CONSTELLATIONS[i];
    }

    public String getLunarDate() {
        return context.getString(R.string.aw_lunar_calendar_month_fmt_string, getLunarMonth())
                + context.getString(R.string.aw_lunar_calendar_day_fmt_string, getLunarDay());
    }

    public String getCalendarText() {
        return getLunarDate();
    }
}
