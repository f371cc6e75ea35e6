/*
 * Tests the home-screen widgets against Robolectric's AppWidgetManager. Content JSON built by the
 * helpers is pushed through VitaWidgetProvider.pushWidgetContent. It holds a snapshot of the
 * player's streak plus one slot per size, "2x2" and "4x2", and each slot's bgName names a PNG
 * written under cacheDir/widget/content/<size>/. The shadow inflates each widget's RemoteViews, so
 * assertions read real views. Clicks, pin requests and the rollover worker's reports are stored on
 * the Android side for the game to read back through the consume and get methods.
 */
package com.minovex.vitastudio.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.minovex.vitastudio.R;
import com.minovex.vitastudio.VitaDelegateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import testutil.AndroidStart;

/** Home-screen widgets: Unity pushes content, the widgets draw it, the worker rolls days over. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
    /**
     * The shadow creates widget instances bound to a provider class and layout, and returns each
     * one's inflated view so the test sees what the providers set.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(awm);

    /**
     * Formats today plus offset days as yyyy-MM-dd; Calendar.add crosses month and year ends, so
     * day(-6) is six calendar days back, and Locale.US keeps the digits ASCII.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /**
     * Writes an 8x8 solid blue PNG named after a slot's bgName; a slot whose bgName has no file
     * here, such as "missing", has no background to draw.
     */
    private void background(String size, String name) throws Exception {
        File file = new File(app.getCacheDir(), "widget/content/" + size + "/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The copy is "Day " + id, so the drawn title shows which slot was used, e.g. "Day a1".
     */
    private static JSONObject slot(String id, String category, String align, String bg) throws Exception {
        return new JSONObject().put("contentId", id).put("category", category).put("align", align)
                .put("bgName", bg).put("imageAvailable", true).put("copy", "Day " + id);
    }

    private static JSONObject content(JSONObject small, JSONObject large, String lastActiveDay) throws Exception {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so bit 0 is Sunday; on a Wednesday (4)
        // this gives 1 << 3 = 8, marking only today in the week bitmap.
        int todayBit = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        return new JSONObject().put("abOn", true).put("lastActiveDay", lastActiveDay)
                .put("snapshot", new JSONObject().put("date", day(0)).put("checkinDays", 12)
                        .put("rankTier", 3).put("checkedToday", true).put("weekBitmap", todayBit))
                .put("sizes", new JSONObject().put("2x2", small).put("4x2", large));
    }

    private TextView text(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    @Test
    public void pushedContentIsDrawnOnBothSizes() throws Exception {
        int small = widgets.createWidget(VitaWidgetProvider.class, R.layout.vita_widget);
        int large = widgets.createWidget(VitaWidgetLargeProvider.class, R.layout.vita_widget_large);
        background("2x2", "leafy");
        background("4x2", "wide");
        VitaWidgetProvider.pushWidgetContent(app, content(slot("a1", "daily_task", "start", "leafy"),
                slot("b2", "daily_task", "start", "wide"), day(0)).toString());

        View smallView = widgets.getViewFor(small);
        assertNotNull(((ImageView) smallView.findViewById(R.id.widget_bg_image)).getDrawable());
        assertEquals("Day a1", text(small, R.id.widget_title).getText().toString());
        // The count shows the snapshot's checkinDays of 12, in #FFF884 for this daily_task slot.
        assertEquals("12", text(small, R.id.widget_count).getText().toString());
        assertEquals(Color.parseColor("#FFF884"), text(small, R.id.widget_count).getCurrentTextColor());
        assertEquals(View.VISIBLE, smallView.findViewById(R.id.widget_leaf).getVisibility());

        // Indexed from Sunday = 0, the same scale as DAY_OF_WEEK - 1 and windowWeekdays.
        String[] labels = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Gives the five weekday indexes of the 4x2 strip; for example Wednesday (3) gives {0, 1,
        // 2, 3, 4}, Sunday to Thursday.
        int[] window = WidgetOverlayResolver.windowWeekdays(weekday);
        for (int i = 0; i < 5; i++) {
            // The five labels are looked up by name, widget_day_label_0 to widget_day_label_4.
            int id = app.getResources().getIdentifier("widget_day_label_" + i, "id", app.getPackageName());
            assertEquals(labels[window[i]], text(large, id).getText().toString());
        }
        // The 4x2 slot is aligned "start", and its centred title is hidden.
        assertEquals(View.GONE, widgets.getViewFor(large).findViewById(R.id.widget_title_center).getVisibility());
    }

    @Test
    public void rankCopyIsColouredByTierAndAMissingBackgroundDrawsNothing() throws Exception {
        int small = widgets.createWidget(VitaWidgetProvider.class, R.layout.vita_widget);
        int large = widgets.createWidget(VitaWidgetLargeProvider.class, R.layout.vita_widget_large);
        // Only the 2x2 background exists; the 4x2 slot names "missing", which has no file.
        background("2x2", "rank");
        VitaWidgetProvider.pushWidgetContent(app, content(slot("r", "rank", "center", "rank"),
                slot("r4", "rank", "center", "missing"), day(0)).toString());
        // The 2x2 rank title takes its colour from rankColor2x2 for the snapshot's rankTier of 3.
        assertEquals(Color.parseColor(WidgetOverlayResolver.rankColor2x2(3)), text(small, R.id.widget_title).getCurrentTextColor());
        // The count view is hidden for the rank slot.
        assertEquals(View.GONE, widgets.getViewFor(small).findViewById(R.id.widget_count).getVisibility());
        assertEquals("#CBBEAE", WidgetOverlayResolver.rankColor2x2(2));
        assertEquals("#FDE98E", WidgetOverlayResolver.rankColor2x2(9));
        // Tiers 9 and 0 both give #FDE98E.
        assertEquals("#FDE98E", WidgetOverlayResolver.rankColor2x2(0));
        // the 4x2 image is missing: only the click intent is set, no copy is drawn
        assertEquals(View.GONE, text(large, R.id.widget_title_center).getVisibility());
        assertNull(((ImageView) widgets.getViewFor(large).findViewById(R.id.widget_bg_image)).getDrawable());
    }

    @Test
    public void inactivityTiersAlternateEveryFiveDays() {
        // An unparsable last-active day falls to tier 0.
        assertEquals(0, WidgetOverlayResolver.inactivityTier(WidgetOverlayResolver.inactiveDays("bad", day(0))));
        assertEquals(0, WidgetOverlayResolver.inactivityTier(WidgetOverlayResolver.inactiveDays(day(-4), day(0))));
        // Cases: 4 days gives tier 0, 5 gives 1, 12 gives 2 and 17 gives 1 again.
        assertEquals(1, WidgetOverlayResolver.inactivityTier(WidgetOverlayResolver.inactiveDays(day(-5), day(0))));
        assertEquals(2, WidgetOverlayResolver.inactivityTier(WidgetOverlayResolver.inactiveDays(day(-12), day(0))));
        assertEquals(1, WidgetOverlayResolver.inactivityTier(WidgetOverlayResolver.inactiveDays(day(-17), day(0))));
        // A last-active day after today gives -1 inactive days.
        assertEquals(-1, WidgetOverlayResolver.inactiveDays(day(1), day(0)));
        // Saturday (6) gives Tuesday to Saturday, while Wednesday (3) gives Sunday to Thursday, so
        // the window does not always end on today.
        assertArrayEquals(new int[] {2, 3, 4, 5, 6}, WidgetOverlayResolver.windowWeekdays(6));
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, WidgetOverlayResolver.windowWeekdays(3));
    }

    @Test
    public void widgetClickOpensTheGameAndUnityReadsWhatWasShown() throws Exception {
        int small = widgets.createWidget(VitaWidgetProvider.class, R.layout.vita_widget);
        background("2x2", "leafy");
        // The 4x2 slot is null and so absent from the JSON; only the small widget is created.
        VitaWidgetProvider.pushWidgetContent(app, content(slot("a1", "daily_task", "start", "leafy"), null, day(0)).toString());

        // Clicking the root fires the pending intent set on it, and the launch is recorded on the
        // application's shadow.
        widgets.getViewFor(small).findViewById(R.id.widget_root).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(VitaDelegateActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("2x2", launch.getStringExtra("widget_size"));
        VitaDelegateActivity game = Robolectric.buildActivity(VitaDelegateActivity.class, launch).setup().get();
        // The clicked slot's data is returned as JSON after the game has started from the click
        // intent.
        JSONObject click = new JSONObject(VitaWidgetProvider.consumeLastClickInfo(game));
        assertEquals("a1", click.getString("contentId"));
        assertEquals("leafy", click.getString("bgName"));
        // Only a 2x2 widget exists in this test, hence false for 4x2.
        assertEquals("{\"2x2\":true,\"4x2\":false}", VitaWidgetProvider.getWidgetAddState(game));
    }

    @Test
    public void pinRequestIsPendingUntilTheLauncherConfirms() {
        widgets.setRequestPinAppWidgetSupported(true);
        VitaWidgetProvider.requestPin2x2(app);
        // After a request with no confirmation the result is 1.
        assertEquals(1, VitaWidgetProvider.consumePinResult(app));
        VitaWidgetProvider.requestPin2x2(app);
        // The PIN_SUCCESS broadcast, delivered straight to a provider instance, turns the pending
        // request into 2; reading it then clears it to 0.
        new VitaWidgetProvider().onReceive(app, new Intent("com.minovex.vitastudio.widget.action.PIN_SUCCESS"));
        assertEquals(2, VitaWidgetProvider.consumePinResult(app));
        assertEquals(0, VitaWidgetProvider.consumePinResult(app));
    }

    @Test
    public void dayRolloverWorkerRedrawsTheFallbackForAnInactivePlayerAndQueuesReports() throws Exception {
        AndroidStart.complete();
        int small = widgets.createWidget(VitaWidgetProvider.class, R.layout.vita_widget);
        background("2x2", "base");
        background("2x2", "missyou");
        // The base slot carries one fallback, the rank slot "miss" drawn on the missyou
        // background.
        JSONObject base = slot("base", "daily_task", "start", "base")
                .put("fallbacks", new JSONArray().put(slot("miss", "rank", "start", "missyou")));
        // Last active six days ago is six inactive days, tier 1 by the cases above, so the
        // fallback is due.
        VitaWidgetProvider.pushWidgetContent(app, content(base, null, day(-6)).toString());

        // Pushing content enqueues exactly one unique work under this name; get() blocks on the
        // returned future.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("vita_widget_day_rollover").get();
        assertEquals(1, work.size());
        String reports = null;
        // Polls up to 500 times at 10 ms, idling the main looper each time, until the worker has
        // queued its reports.
        for (int i = 0; i < 500 && reports == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
            reports = VitaWidgetProvider.consumePendingReports(app);
        }
        JSONObject report = new JSONArray(reports).getJSONObject(0);
        assertEquals("2x2", report.getString("size"));
        assertEquals("miss", report.getString("contentId"));
        assertEquals("Day miss", text(small, R.id.widget_title).getText().toString());
        // The redraw used the missyou PNG, which is drawn as a BitmapDrawable.
        assertTrue(((ImageView) widgets.getViewFor(small).findViewById(R.id.widget_bg_image)).getDrawable() instanceof BitmapDrawable);
    }
}
