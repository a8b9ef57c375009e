/*
 * Robolectric tests fill the analytics table through the content provider, then check the chart
 * data built from it. Two screens are covered: the graph menu of the main activity, which opens
 * CombinedChartActivity with bar and bubble data, and ListViewMultiChartActivity, whose list rows
 * each hold one chart. The @Before hook signs out, wipes the database and clears the reply stats
 * cache, so each test sees only the rows it inserted. post() writes one row for a month value (now
 * or now - 1) with a fixed hour, comma-separated labels, an owner flag and a distance. row()
 * renders a list row and reads its first data set back as text.
 */
package com.garranix.ripple.graph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.preferences.AppPreferences;
import app.ripple.cache.ReplyStatsCache;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from AppPreferences.getCurrentDay() and written as epoch_month, with now - 1 for the
     * month before.
     */
    private final int now = AppPreferences.getCurrentDay();

    @Before
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        // The cache is static, so values from an earlier test would otherwise stay in it.
        ReplyStatsCache.statsCache.clear();
    }

    private void post(int month, String labels, int isOwner, int distance) {
        ContentValues v = new ContentValues();
        v.put("epoch_month", month);
        v.put("epoch_hour", 1000);
        v.put("labels", labels);
        v.put("is_owner", isOwner);
        v.put("distance", distance);
        app.getContentResolver().insert(CustomContentProvider.ANALYTICS_URI, v);
    }

    @Test
    public void graphMenuOpensChartOfLabelCounts() {
        // Three current-month rows all carry "food", one of them with music as well and one marked
        // as owner; the single previous-month row carries only "music".
        post(now, "food", 1, 100);
        post(now, "food,music", 0, 100);
        post(now, "food", 0, 100);
        post(now - 1, "music", 0, 100);
        SignIn.withPhone("5551234567");
        Intent bind = new Intent(app, UpdatesForegroundService.class);
        // Registers the service's binder for this intent by hand, so that the activity's bind to
        // UpdatesForegroundService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, UpdatesForegroundService.class),
                Robolectric.buildService(UpdatesForegroundService.class).create().get().onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The graph menu item starts CombinedChartActivity, and that same intent is then used to
        // build the chart screen.
        shadowOf(main).clickMenuItem(R.id.action_graph);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CombinedChartActivity.class.getName(), started.getComponent().getClassName());

        CombinedData data = Robolectric.buildActivity(CombinedChartActivity.class, started).setup().get().chart.getData();
        // Index 3 holds the current month: bar set 0 counts its three rows, and bar set 1 shows 1
        // at the same index.
        assertEquals(3f, data.getBarData().getDataSets().get(0).getEntryForIndex(3).getY(), 0f);
        assertEquals(1f, data.getBarData().getDataSets().get(1).getEntryForIndex(3).getY(), 0f);
        IBubbleDataSet food = data.getBubbleData().getDataSets().get(0);
        IBubbleDataSet music = data.getBubbleData().getDataSets().get(1);
        assertEquals("food", food.getLabel());
        // There is one bubble set per label. "food" has size 3 at index 3, and "music" has 1 at
        // index 2 (the previous-month row) and 1 at index 3 (from "food,music"), so a row with two
        // labels counts once under each.
        assertEquals(3f, ((BubbleEntry) food.getEntryForIndex(3)).getSize(), 0f);
        assertEquals("music", music.getLabel());
        assertEquals(1f, ((BubbleEntry) music.getEntryForIndex(2)).getSize(), 0f);
        assertEquals(1f, ((BubbleEntry) music.getEntryForIndex(3)).getSize(), 0f);
    }

    @Test
    public void emptyTableGivesZeroBarsAndNoBubbles() {
        CombinedData data = Robolectric.buildActivity(CombinedChartActivity.class).setup().get().chart.getData();
        // With no rows at all the bar still has an entry at index 3, valued 0, and there are no
        // bubble sets.
        assertEquals(0f, data.getBarData().getDataSets().get(0).getEntryForIndex(3).getY(), 0f);
        assertEquals(0, data.getBubbleData().getDataSets().size());
    }

    private ListViewMultiChartActivity multiChart(String param, String label) {
        // The extras choose the statistic and the label that the screen charts;
        // "analytics_param_column" is passed as 4.
        Intent intent = new Intent(app, ListViewMultiChartActivity.class).putExtra("analytics_param", param)
                .putExtra("analytics_label", label).putExtra("analytics_title", "Stats").putExtra("analytics_param_column", 4);
        return Robolectric.buildActivity(ListViewMultiChartActivity.class, intent).setup().get();
    }

    /** The values the chart of list row i holds ("label=value" for a pie). */
    private static String row(ListViewMultiChartActivity screen, int i) {
        // getView with no view to reuse builds a fresh row, whose chart is found by id and read
        // from its first data set.
        Chart<?> chart = screen.listView.getAdapter().getView(i, null, screen.listView).findViewById(R.id.chart);
        StringBuilder out = new StringBuilder();
        IDataSet<?> set = chart.getData().getDataSets().get(0);
        for (int k = 0; k < set.getEntryCount(); k++) {
            Entry e = set.getEntryForIndex(k);
            // Pie entries print as "label=value"; all others print only their whole-number value,
            // and entries are separated by spaces.
            out.append(e instanceof PieEntry ? ((PieEntry) e).getLabel() + "=" : "").append((int) e.getY()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void multiChartFillsPieHourWeekAndDistanceCharts() {
        post(now, "food", 1, 100);
        post(now, "food,music", 0, 300);
        post(now, "food", 0, 5000);
        post(now - 1, "music", 0, 100);
        ListViewMultiChartActivity screen = multiChart("All Posts", "");
        // Newest month first: pie, hour, week, distance; months without labels have no pie.
        assertEquals(14, screen.listView.getAdapter().getCount());
        // The current-month pie counts three food posts and one music post.
        assertEquals("food=3 music=1", row(screen, 0));
        // The hour chart and the week chart each add up to the three current-month posts.
        assertEquals(3, sum(row(screen, 1)));
        assertEquals(3, sum(row(screen, 2)));
        // Distances of 100, 300 and 5000 fall into buckets 1, 2 and 6 of the seven distance
        // buckets.
        assertEquals("1 1 0 0 0 1 0", row(screen, 3));
        // Row 4 opens the previous month with its own pie, which holds the single music post.
        assertEquals("music=1", row(screen, 4));
    }

    @Test
    public void labelWithoutPostsGivesFlatChartsAndNoPie() {
        post(now, "food", 0, 100);
        // "garden" matches no row, so every chart of this screen is built from zero counts.
        ListViewMultiChartActivity screen = multiChart("Posts label", "garden");
        assertEquals(20, screen.listView.getAdapter().getCount());
        // Row 0 adds up to 0, and row 4 has seven zero entries, with no pie entries in either.
        assertEquals(0, sum(row(screen, 0)));
        assertEquals("0 0 0 0 0 0 0", row(screen, 4));
    }

    private static int sum(String values) {
        // Parses space-separated whole numbers only, so it is used on rows without pie labels.
        int total = 0;
        for (String v : values.split(" ")) total += Integer.parseInt(v);
        return total;
    }
}
