package com.daldato.weather.activity;

import static com.daldato.weather.TestRuns.drawable;
import static com.daldato.weather.TestRuns.giveDeviceLocation;
import static com.daldato.weather.TestRuns.idle;
import static com.daldato.weather.TestRuns.image;
import static com.daldato.weather.TestRuns.item;
import static com.daldato.weather.TestRuns.text;
import static com.daldato.weather.TestRuns.toastText;
import static com.daldato.weather.TestRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.standin.StandInServer;
import com.daldato.weather.R;
import com.daldato.weather.TestRuns;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.util.AlmanacQuery;
import com.daldato.weather.util.CalendarInfo;
import com.daldato.weather.util.WeatherUtils;
import com.daldato.weather.view.WeatherAlmanacView;
import com.daldato.weather.view.WeatherCityManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The main screen (almanac, weather and detail pages), the change-city and the city-manager screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static StandInServer server;

    /**
     * Set once per test instance, so each test holds the application Robolectric made for that
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void endProcess() {
        TestRuns.forgetWeatherStatics();
    }

    @Test
    public void mainPageShowsTheWeatherOfTheCurrentCity() throws Exception {
        // Page 1 is the weather page; page 0 is the almanac.
        final MainActivity activity = startMain(1);

        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("杭州", text(activity.mainView, R.id.city_name));
        // 7 degrees: one digit, the weather word's picture (小雨 is word 7)
        assertEquals(drawable("weather_degree7"), image(activity.mainView, R.id.view_temperature_first));
        // A single-digit temperature hides the second digit's view.
        assertEquals(View.GONE, activity.mainView.findViewById(R.id.view_temperature_second).getVisibility());
        assertEquals(drawable("weather_alltext_7"), image(activity.mainView, R.id.weather_image));
        View today = activity.mainView.findViewById(R.id.forecast_day1);
        assertEquals("5~9°", text(today, R.id.weather_temperature));
        assertEquals("小雨", text(today, R.id.weather_text));
        assertEquals(WeatherUtils.getWeekDayName(app, Calendar.getInstance().get(Calendar.DAY_OF_WEEK)),
                text(today, R.id.weather_weekday));
        assertEquals("中雨", text(activity.mainView.findViewById(R.id.forecast_day2), R.id.weather_text));
        // The fifth forecast day is visible, so the fetched data covers five days.
        assertEquals(View.VISIBLE, activity.mainView.findViewById(R.id.forecast_day5).getVisibility());

        assertEquals("小雨", text(activity.detailView, R.id.weather_detail_cloud));
        assertEquals("穿衣指数：较冷", text(activity.detailView.findViewById(R.id.weather_detail_index_second),
                R.id.weather_detail_item_content1));
        // this version's weather carries no luck data
        assertEquals(View.INVISIBLE, activity.detailView.findViewById(R.id.weather_detail_index_third).getVisibility());
    }

    @Test
    public void refreshOfflineShowsNoConnection() throws Exception {
        MainActivity activity = startMain(1);
        // The network is removed only after the data loaded, so the refresh tap meets no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.refreshIcon.performClick();

        assertEquals("网络未连接", toastText());
    }

    @Test
    public void searchedCityBecomesCurrentAndShowsItsWeather() throws Exception {
        final MainActivity activity = startMain(1);
        activity.mainView.findViewById(R.id.city_name).performClick();
        // Tapping the city name starts ChangeCityActivity for result; the test builds that screen
        // from the same intent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeCityActivity.class.getName(), started.getComponent().getClassName());

        ChangeCityActivity search = Robolectric.buildActivity(ChangeCityActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.et_cityname)).setText("beijing");
        ListView list = search.findViewById(R.id.city_search_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("北京", text(item(list, 0), R.id.city_item_city_name));
        // Choosing the first row finishes the search screen with a result.
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());

        // Handing that result back makes the current city the "北京-北京" form, while the name view
        // later shows 北京 once its weather arrives.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("北京-北京", WeatherUtils.getCurrentCity());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "北京".equals(text(activity.mainView, R.id.city_name));
            }
        });
        assertEquals(drawable("ic_weather_negative"), image(activity.mainView, R.id.minus_sign));
        assertTrue(text(activity.detailView, R.id.weather_detail_wind).startsWith("风力：3级　更新："));
        // The successful fetch ends with the updated toast.
        assertEquals("天气已更新", toastText());
    }

    @Test
    public void cityManagerAddsRefusesDuplicatesStopsAtNineAndDeletes() throws Exception {
        locate("杭州");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeatherCityManageActivity manage = Robolectric.buildActivity(WeatherCityManageActivity.class).setup().get();
        WeatherCityManager grid = manage.cityManager;

        addCity(manage, "北京-北京");
        assertEquals("[杭州, 北京-北京]", WeatherUtils.getCityList().toString());
        // The grid holds the cities plus one add cell: two cities give a count of 3.
        assertEquals(3, grid.getAdapter().getCount());

        // A duplicate is refused with a toast and the list stays at two.
        addCity(manage, "北京-北京");
        assertEquals("该城市已在列表中", toastText());
        assertEquals(2, WeatherUtils.getCityList().size());

        String[] more = {"上海-上海", "天津-天津", "重庆-重庆", "广州-广东", "深圳-广东", "南京-江苏", "武汉-湖北"};
        for (String city : more) {
            addCity(manage, city);
        }
        // With nine cities the count equals the city count, so there is no add cell; item 8 is a
        // city cell.
        assertEquals(9, WeatherUtils.getCityList().size());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, item(grid, 8).findViewById(R.id.city_manage_city).getVisibility());

        // deleting the current city makes the first one left current
        item(grid, 0).findViewById(R.id.city_manage_delete).performClick();
        // After one deletion eight cities are left, and the add cell comes back as item 8: count
        // 9, add icon and label shown, delete label hidden.
        assertEquals(8, WeatherUtils.getCityList().size());
        assertEquals("北京-北京", WeatherUtils.getCurrentCity());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, item(grid, 8).findViewById(R.id.city_manage_add).getVisibility());
        assertEquals(View.VISIBLE, item(grid, 8).findViewById(R.id.city_manage_add_label).getVisibility());
        assertEquals(View.INVISIBLE, item(grid, 8).findViewById(R.id.city_manage_delete_label).getVisibility());

        // Going back returns the current city in the extra_city_name extra.
        manage.onBackPressed();
        assertEquals("北京-北京", shadowOf(manage).getResultIntent().getStringExtra("extra_city_name"));
    }

    @Test
    public void deletingTheOnlyCityKeepsItCurrent() throws Exception {
        locate("杭州");
        WeatherCityManageActivity manage = Robolectric.buildActivity(WeatherCityManageActivity.class).setup().get();
        // the only city's delete button is hidden, and its word with it
        assertEquals(View.INVISIBLE, item(manage.cityManager, 0).findViewById(R.id.city_manage_delete_label).getVisibility());

        // Pressing the hidden button anyway leaves 杭州 current, and the grid holds one cell.
        item(manage.cityManager, 0).findViewById(R.id.city_manage_delete).performClick();

        assertEquals("杭州", WeatherUtils.getCurrentCity());
        assertEquals(1, manage.cityManager.getAdapter().getCount());
    }

    @Test
    public void almanacPageShowsTodaysLunarDateAndItsGoodAndBadThings() throws Exception {
        MainActivity activity = startMain(0);
        WeatherAlmanacView almanac = activity.almanacView;

        assertEquals(0, activity.viewPager.getCurrentItem());
        Calendar now = Calendar.getInstance();
        // Calendar months start at zero, hence the +1; for example, 4 January shows as 1月4日.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
                + now.get(Calendar.DAY_OF_MONTH) + "日", text(almanac, R.id.date));
        // The pattern accepts a month name with an optional leap mark and a day written as 初x, 十x,
        // 二十, 廿x or 三十.
        assertTrue(text(almanac, R.id.lunar),
                text(almanac, R.id.lunar).matches("农历闰?[正二三四五六七八九十冬腊]月(初.|十.|二十|廿.|三十)"));
        String today = WeatherUtils.getCurrentDateString();
        // The first good and the first bad item must match today's almanac row.
        assertEquals(AlmanacQuery.queryAlmanac(today).getProperList().get(0),
                text(almanac.findViewById(R.id.left_almanac_item), R.id.text1));
        assertEquals(AlmanacQuery.queryAlmanac(today).getInproperList().get(0),
                text(almanac.findViewById(R.id.right_almanac_item), R.id.text1));
    }

    @Test
    public void calendarNamesLunarDaysFestivalsAndSolarTerms() {
        // The fixed dates cover the lunar new year (10 Feb 2024) and its eve, a leap second month
        // (22 Mar 2023) and a solar term (4 Apr 2024). A day without a term gives an empty string,
        // and the blessing text ends with a space.
        CalendarInfo newYear = new CalendarInfo(app, day(2024, 2, 10));
        assertEquals("农历正月初一", newYear.getLunarDate());
        assertEquals("春节", newYear.getFestival());
        assertEquals("甲辰龙年 ", newYear.getBlessingText());
        assertEquals("除夕", new CalendarInfo(app, day(2024, 2, 9)).getFestival());
        assertEquals("农历闰二月初一", new CalendarInfo(app, day(2023, 3, 22)).getLunarDate());
        assertEquals("清明", new CalendarInfo(app, day(2024, 4, 4)).getSolarTerm());
        assertEquals("", new CalendarInfo(app, day(2024, 4, 5)).getSolarTerm());
        CalendarInfo nationalDay = new CalendarInfo(app, day(2024, 10, 1));
        assertEquals("国庆节", nationalDay.getFestival());
        assertEquals("天秤座", nationalDay.getConstellationText());
        assertEquals("摩羯座", new CalendarInfo(app, day(2025, 1, 5)).getConstellationText());
    }

    @Test
    public void menuItemStartsTheUpdateCheck() throws Exception {
        MainActivity activity = startMain(1);
        // Builds the options panel directly; findText locates the update-check entry by its label.
        ViewGroup panel = (ViewGroup) activity.onCreatePanelView(Window.FEATURE_OPTIONS_PANEL);

        View item = findText(panel, "检查更新");
        item.performClick();

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在检查新版本…", shadowOf(dialog).getMessage().toString());
    }

    private MainActivity startMain(int page) throws Exception {
        locate("杭州");
        // The page number travels as the "current" extra of the start intent.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("current", page)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The update time is filled in only after weather data reached the screen.
                return activity.mainView != null && text(activity.mainView, R.id.update_time).length() > 0;
            }
        });
        return activity;
    }

    /** The location stand-in finds the device in the given city. */
    private void locate(String city) {
        giveDeviceLocation(30.27, 120.15, city);
        // Idling lets the app handle the location; asserting the city here fails early if locating
        // did not finish.
        idle();
        assertEquals(city, WeatherContentManager.sCurrentCity);
    }

    /** Taps the add cell and answers the change-city screen it opens with the city. */
    private static void addCity(WeatherCityManageActivity manage, String city) {
        WeatherCityManager grid = manage.cityManager;
        // The add cell is always the grid's last cell; its position is also passed as the item id.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(item(grid, add), add, add);
        Intent started = shadowOf(manage).getNextStartedActivityForResult().intent;
        // Answers as ChangeCityActivity would, without starting it.
        shadowOf(manage).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("extra_city_name", city));
    }

    /**
     * Searches depth-first and returns the first exact match in child order, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Date day(int year, int month, int day) {
        // clear() zeroes all fields, so only the date and noon local time remain. Months here
        // start at 1: day(2024, 2, 10) is 10 Feb 2024 12:00.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 12, 0);
        return calendar.getTime();
    }
}
