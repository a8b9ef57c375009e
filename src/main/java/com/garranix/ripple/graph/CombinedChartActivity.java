/*
 * Builds a four-day combined chart of reply statistics. onCreate loads a SummaryStats for each day
 * from ReplyStatsCache and merges their label counts into a map ordered by count. From the day
 * totals and label counts it derives a scale and a vertical offset. It then puts two line sets for
 * replied counts, two grouped bar sets for post totals and up to six bubble sets for the leading
 * labels on one CombinedChart. Every set holds one entry per day, so all x positions line up by
 * day column. Intermediate results stay in public fields, and a static timestamp limits the help
 * toast to one every two hours.
 */
package com.garranix.ripple.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.garranix.ripple.R;

import app.cache.EntryValueComparator;
import app.ripple.cache.ReplyStatsCache;
import app.label.TagFilter;
import app.ripple.core.ui.ScrollActivity;
import app.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Does all its building once, in onCreate, and registers itself as the chart's value-selection
 * listener, so the public fields reflect that single build.
 */
public class CombinedChartActivity extends ScrollActivity implements OnChartValueSelectedListener {

    /**
     * Number of consecutive days shown, ending at the current day. Every per-day loop runs this
     * many times, so each data set gets exactly this many entries. The bubble x offsets single out
     * idx 0 and idx 3 as the first and last columns.
     */
    private static final int BAR_COUNT = 4;

    /**
     * Keyed by absolute day number. A day whose stats load as null is simply absent, and the chart
     * loops then substitute zero or placeholder entries for it.
     */
    public Map<Integer, ReplyStatsCache.SummaryStats> dayStats;


    public CombinedChart chart;
    /**
     * First day number of the window. It is -1 until onCreate sets it, and the x-axis formatter
     * reads it to label positions.
     */
    public int baseDay = -1;

    /**
     * Largest totalCount over the loaded days, which is the tallest "All Posts" bar.
     */
    public int maxValue = 0;
    /**
     * Smallest per-label count seen in any day's labelStats. The value -1 means none seen yet, and
     * it stays -1 if no day has labelStats.
     */
    public int minValue = -1;
    public int maxCount = 0;
    /**
     * maxCount minus minValue. While the -1 sentinel is still in place this becomes 0 - (-1) = 1.
     */
    public int valueRange = 0;
    /**
     * All labels across the window with their summed counts, in the order produced by the sort in
     * onCreate. The bubble section assigns ranks by position in this map.
     */
    public LinkedHashMap<String, Integer> sortedCounts;
    public float scale = 1;
    /**
     * Base height added to every bubble y value. It is derived so that the smallest label count
     * lands just above the tallest bar.
     */
    public int yOffset = 0;

    public int dataUpdates = 0;
    public int refreshCount = 0;

    /**
     * Position of each rank's bubble set within the list handed to BubbleData. The value -2
     * remains when that set was not added because no day had the label.
     */
    public int indexFirstKey = -2;
    public int indexSecondKey = -2;
    public int indexThirdKey = -2;
    public int indexFourthKey = -2;
    public int indexFifthKey = -2;
    public int indexSixthKey = -2;

    /**
     * Raw label for each bubble rank. TagFilter.extractTagLabel turns it into the legend text.
     */
    public String firstKey = "";
    public String secondKey = "";
    public String thirdKey = "";
    public String fourthKey = "";
    public String fifthKey = "";
    public String sixthKey = "";

    public static long lastToastTime; // Static so activity reload does not reset it.


    /**
     * Order matters: the bubble section reads sortedCounts, scale and yOffset, which are computed
     * before any chart data is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppCompatDelegate applies this night mode to the whole app, not only to this activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_combined);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if setting the toolbar did not yield an action bar. The up arrow
        // enabled here is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Get the summary stats...
        dayStats = new HashMap<>();
        dayStats.clear();

        // First of the BAR_COUNT days shown
        baseDay = AppPreferences.getCurrentDay() - BAR_COUNT + 1;

        // Accumulates every day's label counts in the comma-separated label:count text form that
        // is parsed below.
        String combinedCounts = "";


        for (int idx = 0; idx < BAR_COUNT; idx++) {
            ReplyStatsCache.SummaryStats stats;
            // The third argument is true only for the last, most recent day of the window. For
            // example, current day 100 gives baseDay 97 and loads days 97 to 100.
            stats = ReplyStatsCache.loadStats(getApplicationContext(), baseDay + idx, idx == BAR_COUNT - 1);
            if (stats != null) {
                dayStats.put(baseDay + idx, stats);
                combinedCounts = ReplyStatsCache.sumCountMaps(combinedCounts, stats.labelCounts);

                if (maxValue < stats.totalCount) {
                    maxValue = stats.totalCount;
                }

                // Find the min and max occurring counts of the label stats
                if (stats.labelStats != null) {
                    for (Map.Entry<String, ReplyStatsCache.LabelStats> entry : stats.labelStats.entrySet()) {
                        int count = entry.getValue().count;

                        // The minValue < 0 test catches the -1 sentinel, so the first count seen
                        // becomes the minimum.
                        if (minValue < 0 || minValue > count) {
                            minValue = count;
                        }
                        if (maxCount < count) {
                            maxCount = count;
                        }
                    }
                }
            }
        }

        // Get the set of labels with counts ("label:count" pairs separated by commas).
        Map<String, Integer> counts = new HashMap<>();
        // Each pair must be label:integer. The label is the text before the first colon, and
        // Integer.parseInt throws on a non-numeric count. A repeated label keeps the last value
        // put.
        if (combinedCounts != null && !combinedCounts.isEmpty()) {
            String[] pairs = combinedCounts.split(",");
            for (int i = 0; i < pairs.length; i++) {
                String[] parts = pairs[i].split(":");
                counts.put(parts[0], Integer.parseInt(parts[1]));
            }
        }
        Set<Map.Entry<String, Integer>> entries = counts.entrySet();

        // Sort by count
        List<Map.Entry<String, Integer>> list = new LinkedList<>(entries);
        // EntryValueComparator(false) decides the direction. The bubble section treats the first
        // six entries of this order as the labels to plot.
        Collections.sort(list, new EntryValueComparator(false));

        // Then convert the sorted list back into a LinkedHashMap...
        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so iterating sortedCounts later reproduces the
        // sorted order.
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        sortedCounts = sortedMap;

        // Scale factor relates the largest day total to the range of label counts.
        valueRange = (maxCount - minValue);
        // Trace: maxValue 40, minValue 2 and maxCount 12 give valueRange 10 and scale 40 / 10 * 50
        // / 50 = 4.0. If every label count is equal, valueRange is 0, and a positive maxValue
        // divides to infinity, which the cap below turns into 10.
        scale = ((float)maxValue / (float)valueRange) * 50 / 50.0f;


        // The cap limits how far apart vertically bubbles of different counts can spread.
        if (scale > 10.0f) {
            scale = 10.0f;
        }

        // Adjust this to fit on the graph
        yOffset = (((int)(valueRange * scale + maxValue) / 100 + 1) * 5);
        // Continuing the trace: (int)(10 * 4 + 40) = 80, and 80 / 100 = 0 by integer division, so
        // (0 + 1) * 5 = 5. Then 5 + 40 - (int)(2 * 4) = 37. Since a bubble's y is yOffset + scale
        // * count plus groupOffset, the smallest count 2 lands at 37 + 8 = 45, which is maxValue
        // plus the margin of 5.
        yOffset = yOffset + maxValue - (int) (minValue * scale);


        //----------------------------------------------------------------------------------------------------------------
        // Start building the chart...
        //----------------------------------------------------------------------------------------------------------------

        chart = findViewById(R.id.chart1);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);

        // Taps are delivered to onValueSelected and onNothingSelected below.
        chart.setOnChartValueSelectedListener(this);

        // draw bars behind lines
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });


        // The legend sits below the chart and wraps, because up to ten set names can appear: two
        // lines, two bar sets and six bubble sets.
        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // Both y axes start at zero. Every data set here is bound to the left axis, so the right
        // axis carries no set of its own.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        // Granularity 1 places a label at each whole x. That is the left edge of a day column,
        // since each day's items sit between idx and idx + 1.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Axis value v selects pages at index (int)(baseDay + v - 1) modulo the array
                // length, so consecutive columns take consecutive entries and wrap around at the
                // end.
                return pages[(int) (baseDay + value - 1) % pages.length];
            }
        });


        // Holds line, bar and bubble data together. Each setData call attaches one kind.
        CombinedData data = new CombinedData();

        // Line chart - replied posts per day...
        LineData lineData = new LineData();

        ArrayList<Entry> entriesForTotals = new ArrayList<Entry>();
        ArrayList<Entry> entriesForOwned = new ArrayList<Entry>();



        // Total points sit a quarter of the way into each day column (idx + 0.25) and owned points
        // three quarters in (idx + 0.75), close to the two bar centres at idx + 0.265 and idx +
        // 0.735. A day without stats gets 0, so both lines keep one point per day.
        for (int idx = 0; idx < BAR_COUNT; idx++) {
            if (dayStats.containsKey(baseDay + idx)) {
                ReplyStatsCache.SummaryStats stats = dayStats.get(baseDay + idx);
                entriesForTotals.add(new Entry(0.25f + idx, stats.repliedCount)); // First entry
                entriesForOwned.add(new Entry(0.75f + idx, stats.ownerRepliedCount)); // Second entry
            } else {
                entriesForTotals.add(new Entry(0.25f + idx, 0f)); // First entry
                entriesForOwned.add(new Entry(0.75f + idx, 0f)); // Second entry
            }
        }

        // Set order decides legend order, so totals come before owned.
        LineDataSet lineTotals = new LineDataSet(entriesForTotals, "All Replied Posts");
        int replyColor = Color.rgb(255, 155, 0);
        lineTotals.setColor(replyColor);
        lineTotals.setLineWidth(2.5f);
        lineTotals.setCircleColor(replyColor);
        lineTotals.setCircleRadius(6f);
        lineTotals.setFillColor(replyColor);
        lineTotals.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        lineTotals.setDrawValues(true);
        lineTotals.setValueTextSize(11);
        lineTotals.setValueTextColor(replyColor);
        lineTotals.setAxisDependency(YAxis.AxisDependency.LEFT);



        LineDataSet lineOwned = new LineDataSet(entriesForOwned, "My Replied Posts");
        int ownersColor = Color.rgb(255, 228, 10);
        lineOwned.setColor(ownersColor);
        lineOwned.setLineWidth(2.5f);
        lineOwned.setCircleColor(ownersColor);
        lineOwned.setCircleRadius(6f);
        lineOwned.setFillColor(ownersColor);
        lineOwned.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        lineOwned.setDrawValues(true);
        lineOwned.setValueTextSize(11);
        lineOwned.setValueTextColor(ownersColor);
        lineOwned.setAxisDependency(YAxis.AxisDependency.LEFT);


        lineData.addDataSet(lineTotals);
        lineData.addDataSet(lineOwned);

        data.setData(lineData);
        ++dataUpdates;
        ++refreshCount;

        //--------------------------------------------------------------------------------------------------------
        // Bar chart - show all and owned totals

        ArrayList<BarEntry> entriesForAll = new ArrayList<BarEntry>();
        ArrayList<BarEntry> entriesForMine = new ArrayList<BarEntry>();

        // Every bar starts at x = 0. The grouping loop below moves each one to its column
        // position.
        for (int idx = 0; idx < BAR_COUNT; idx++) {
            if (dayStats.containsKey(baseDay + idx)) {
                ReplyStatsCache.SummaryStats stats = dayStats.get(baseDay + idx);
                entriesForAll.add(new BarEntry(0f, stats.totalCount)); // First entry
                entriesForMine.add(new BarEntry(0f, stats.ownerCount)); // Second entry
            } else {
                entriesForAll.add(new BarEntry(0f, 0f)); // First entry
                entriesForMine.add(new BarEntry(0f, 0f)); // Second entry
            }
        }

        BarDataSet bardataset1 = new BarDataSet(entriesForAll, "All Posts");
        int totalsColor = Color.rgb(46, 204, 113);
        bardataset1.setColor(totalsColor);
        bardataset1.setValueTextColor(totalsColor);
        bardataset1.setValueTextSize(11f);
        bardataset1.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarDataSet bardataset2 = new BarDataSet(entriesForMine, "My Posts");
        int mineColor = Color.rgb(52, 152, 219);
        bardataset2.setColor(mineColor);
        bardataset2.setValueTextColor(mineColor);
        bardataset2.setValueTextSize(11f);
        bardataset2.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData barData = new BarData(bardataset1, bardataset2);
        // A width of 0.45 per bar, with bar space 0.02 and group space 0.06, makes one group
        // exactly 1.0 wide: (0.45 + 0.02) * 2 + 0.06.
        barData.setBarWidth(0.45f);

        // Make this so each column is centered (group space 0.06, bar space 0.02, starting at 0)
        if (barData.getDataSets().size() <= 1) {
            // Grouping places sets side by side within a column, so it needs at least two of them.
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
        }

        // The number of groups is the largest entry count among the sets, which here is BAR_COUNT.
        int groupCount = barData.getMaxEntryCountSet().getEntryCount();
        float newWidth = barData.getBarWidth() / 2f;
        float setCount = barData.getDataSets().size();
        float groupWidth = (barData.getBarWidth() + 0.02f) * setCount + 0.06f;
        float previousEndX = 0f;

        // Trace for group i, with previousEndX = i and newWidth = 0.225: start = i + 0.03. The
        // first centre is i + 0.03 + 0.01 + 0.225 = i + 0.265, and start moves to i + 0.5. The
        // second centre is i + 0.735, and start moves to i + 0.97. Finally end = i + 1.0.
        for (int i = 0; i < groupCount; i++) {

            float start = previousEndX + 0.03f;

            for (IBarDataSet set : barData.getDataSets()) {

                float pos = start + 0.01f + newWidth;

                // A set lacking entry i is skipped, but start still advances, so later sets keep
                // their slots.
                if (i < set.getEntryCount()) {
                    BarEntry entry = set.getEntryForIndex(i);
                    if (entry != null) {
                        entry.setX(pos);
                    }
                }

                start = pos + newWidth + 0.01f;
            }

            float end = start + 0.03f;

            // Any gap between the computed end and groupWidth is added, so the next group starts
            // exactly one groupWidth later. With these constants the gap is only float rounding.
            float fillSpace = groupWidth - (end - previousEndX);
            if (fillSpace > 0f || fillSpace < 0f) {
                end += fillSpace;
            }

            previousEndX = end;

        } // For each group...

        // Recomputes the bar data bounds after the x values changed.
        barData.notifyDataChanged();

        // make this a barchart
        data.setData(barData);
        ++refreshCount;



        //----------------------------------------------------------------------------------------------------------------
        // Bubble chart - the most frequent labels for each day


        ArrayList<BubbleEntry> mKey1Values = new ArrayList<>();
        // One list per rank. Each receives exactly one entry per day, either a real bubble or a
        // zero placeholder.
        ArrayList<BubbleEntry> mKey2Values = new ArrayList<>();
        ArrayList<BubbleEntry> mKey3Values = new ArrayList<>();
        ArrayList<BubbleEntry> mKey4Values = new ArrayList<>();
        ArrayList<BubbleEntry> mKey5Values = new ArrayList<>();
        ArrayList<BubbleEntry> mKey6Values = new ArrayList<>();

        // Set when at least one day had the label of that rank. Only then is its set built, so a
        // rank with no bubbles adds no legend entry.
        boolean hasKey1Values = false;
        boolean hasKey2Values = false;
        boolean hasKey3Values = false;
        boolean hasKey4Values = false;
        boolean hasKey5Values = false;
        boolean hasKey6Values = false;


        for (int idx = 0; idx < BAR_COUNT; idx++) {
            // Per-day flags for which ranks got a real bubble. The fill step below adds
            // placeholders for the rest.
            boolean k1 = false;
            boolean k2 = false;
            boolean k3 = false;
            boolean k4 = false;
            boolean k5 = false;
            boolean k6 = false;

            if (dayStats.containsKey(baseDay + idx)) {
                ReplyStatsCache.SummaryStats stats = dayStats.get(baseDay + idx);

                // Up to 6 labels, the most frequent first; each gets its own x offset within the day.
                ArrayList<Float> offsetList = new ArrayList<>();
                float offset;

                // X offsets within the day column for ranks 0 to 5. The first (idx 0) and last
                // (idx 3) days use their own patterns, and the middle days share one, spreading
                // bubbles of different ranks sideways.
                if (idx == 0) {
                    offsetList.add(0.50f);
                    offsetList.add(0.55f);
                    offsetList.add(0.50f);
                    offsetList.add(0.65f);
                    offsetList.add(0.60f);
                    offsetList.add(0.50f);
                } else if (idx != 3) {
                    offsetList.add(0.50f);
                    offsetList.add(0.55f);
                    offsetList.add(0.35f);
                    offsetList.add(0.65f);
                    offsetList.add(0.45f);
                    offsetList.add(0.55f);
                } else {
                    offsetList.add(0.50f);
                    offsetList.add(0.45f);
                    offsetList.add(0.50f);
                    offsetList.add(0.35f);
                    offsetList.add(0.45f);
                    offsetList.add(0.50f);
                }

                // Iterate thru the sorted counts...
                int index = 0;
                ReplyStatsCache.LabelStats labelStats;
                // index counts positions in sortedCounts, not labels found on this day. Rank k
                // therefore always means the same label on every day, and a label missing from the
                // day leaves its rank empty.
                for (Map.Entry<String, Integer> entry : sortedCounts.entrySet()) {
                    String label = entry.getKey();
                    // When the day has no labelStats map at all, no rank gets a real bubble for
                    // that day.
                    labelStats = stats.labelStats != null ? stats.labelStats.get(label) : null;
                    if (labelStats != null) {
                        // Each determines which bucket to add the value...
                        switch (index) {
                            case 0:
                                k1 = true;
                                hasKey1Values = true;
                                offset = offsetList.get(index);
                                // x is idx plus the rank offset, y grows with scale * count above
                                // yOffset and groupOffset, and the bubble size is the count
                                // itself. With the earlier trace, count 12 on day 1 gives x = 1.5
                                // and y = 37 + groupOffset(0, 3) + 48.
                                mKey1Values.add(new BubbleEntry((float)idx + offset, yOffset + groupOffset(0, 3) + (scale * (float)labelStats.count), (float)labelStats.count));
                                // Rewritten on each day with the same label, since the
                                // rank-to-label mapping is fixed by sortedCounts.
                                firstKey = label;
                                break;
                            case 1:
                                k2 = true;
                                hasKey2Values = true;
                                offset = offsetList.get(index);
                                mKey2Values.add(new BubbleEntry((float)idx + offset, yOffset + groupOffset(1, 2) + (scale * (float)labelStats.count), (float)labelStats.count));
                                secondKey = label;
                                break;
                            case 2:
                                k3 = true;
                                hasKey3Values = true;
                                offset = offsetList.get(index);
                                mKey3Values.add(new BubbleEntry((float)idx + offset, yOffset + groupOffset(2, 1) + (scale * (float)labelStats.count), (float)labelStats.count));
                                thirdKey = label;
                                break;

                            case 3:
                                k4 = true;
                                hasKey4Values = true;
                                offset = offsetList.get(index);
                                mKey4Values.add(new BubbleEntry((float)idx + offset, yOffset + groupOffset(3, 0) + (scale * (float)labelStats.count), (float)labelStats.count));
                                fourthKey = label;
                                break;

                            case 4:
                                k5 = true;
                                hasKey5Values = true;
                                offset = offsetList.get(index);
                                mKey5Values.add(new BubbleEntry((float)idx + offset, yOffset + groupOffset(2, -1) + (scale * (float)labelStats.count), (float)labelStats.count));
                                fifthKey = label;
                                break;

                            case 5:
                                k6 = true;
                                hasKey6Values = true;
                                offset = offsetList.get(index);
                                mKey6Values.add(new BubbleEntry((float)idx + offset, yOffset + groupOffset(2, -2) + (scale * (float)labelStats.count), (float)labelStats.count));
                                sixthKey = label;
                                break;
                        }
                    }

                    // Checked after the switch, so positions 0 to 5 are handled before the loop
                    // stops.
                    if (++index > 5) {
                        break; // process only the 6 highest count labels
                    }

                } // for each sortedcount entry...
            }

            // Fill out the dataset for any missing keys
            if(!k1) {
                // Placeholder at the column middle and base height with size 0. The value
                // formatter prints nothing for 0, and the placeholder keeps every set at one entry
                // per day.
                mKey1Values.add(new BubbleEntry((float)idx + 0.50f, yOffset, 0f));
            }
            if(!k2) {
                mKey2Values.add(new BubbleEntry((float)idx + 0.50f, yOffset, 0f));
            }
            if(!k3) {
                mKey3Values.add(new BubbleEntry((float)idx + 0.50f, yOffset, 0f));
            }
            if(!k4) {
                mKey4Values.add(new BubbleEntry((float)idx + 0.50f, yOffset, 0f));
            }
            if(!k5) {
                mKey5Values.add(new BubbleEntry((float)idx + 0.50f, yOffset, 0f));
            }
            if(!k6) {
                mKey6Values.add(new BubbleEntry((float)idx + 0.50f, yOffset, 0f));
            }
        } // For each day....


        final float textSize = 9f;
        float dotSize = 1.5f;
        int greenColor = Color.rgb(0, 105, 92);


        ArrayList<IBubbleDataSet> sets = new ArrayList<>();


        // Counts the sets actually added, giving each rank's position in sets.
        int index = 0;

        if (hasKey1Values) {
            BubbleDataSet s1 = new BubbleDataSet(mKey1Values, TagFilter.extractTagLabel(firstKey));
            // setColor(color, alpha) with alpha 130 or 135 out of 255 makes the bubbles
            // translucent, so overlaps and the bars beneath show through.
            s1.setColor(ColorTemplate.COLORFUL_COLORS[0], 130);
            s1.setValueTextSize(textSize);
            s1.setValueTextColor(Color.WHITE);
            s1.setHighlightCircleWidth(dotSize);
            s1.setDrawValues(true);
            s1.setNormalizeSizeEnabled(true);
            sets.add(s1);

            indexFirstKey = index++;
        }

        if (hasKey2Values) {
            BubbleDataSet s2 = new BubbleDataSet(mKey2Values, TagFilter.extractTagLabel(secondKey));
            s2.setColor(ColorTemplate.COLORFUL_COLORS[1], 130);
            s2.setValueTextSize(textSize);
            s2.setValueTextColor(Color.WHITE);
            s2.setHighlightCircleWidth(dotSize);
            s2.setDrawValues(true);
            s2.setNormalizeSizeEnabled(true);
            sets.add(s2);

            // A rank's position in sets is lower than the rank itself when an earlier rank had no
            // set. For example, with rank 0 absent, the second key gets position 0.
            indexSecondKey = index++;
        }

        if (hasKey3Values) {
            BubbleDataSet s3 = new BubbleDataSet(mKey3Values, TagFilter.extractTagLabel(thirdKey));
            s3.setColor(ColorTemplate.COLORFUL_COLORS[2], 135);
            s3.setValueTextSize(textSize);
            s3.setValueTextColor(Color.WHITE);
            s3.setHighlightCircleWidth(dotSize);
            s3.setDrawValues(true);
            s3.setNormalizeSizeEnabled(true);
            sets.add(s3);

            indexThirdKey = index++;
        }

        if (hasKey4Values) {
            BubbleDataSet s4 = new BubbleDataSet(mKey4Values, TagFilter.extractTagLabel(fourthKey));
            s4.setColor(ColorTemplate.COLORFUL_COLORS[3], 135);
            s4.setValueTextSize(textSize);
            s4.setValueTextColor(Color.WHITE);
            s4.setHighlightCircleWidth(dotSize);
            s4.setDrawValues(true);
            s4.setNormalizeSizeEnabled(true);
            sets.add(s4);

            indexFourthKey = index++;
        }

        if (hasKey5Values) {
            BubbleDataSet s5 = new BubbleDataSet(mKey5Values, TagFilter.extractTagLabel(fifthKey));
            s5.setColor(ColorTemplate.COLORFUL_COLORS[4], 130);
            s5.setValueTextSize(textSize);
            s5.setValueTextColor(Color.WHITE);
            s5.setHighlightCircleWidth(dotSize);
            s5.setDrawValues(true);
            s5.setNormalizeSizeEnabled(true);
            sets.add(s5);

            indexFifthKey = index++;
        }

        if (hasKey6Values) {
            BubbleDataSet s6 = new BubbleDataSet(mKey6Values, TagFilter.extractTagLabel(sixthKey));
            s6.setColor(greenColor, 130);
            s6.setValueTextSize(textSize);
            s6.setValueTextColor(Color.WHITE);
            s6.setHighlightCircleWidth(dotSize);
            s6.setDrawValues(true);
            s6.setNormalizeSizeEnabled(true);
            sets.add(s6);

            // This is the last set, so index is not advanced.
            indexSixthKey = index;
        }

        data.setData(new BubbleData(sets));
        // The typeface and the formatter below apply to the sets of all three kinds.
        data.setValueTypeface(valueTypeface);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Zero prints as an empty string, hiding labels on placeholder bubbles and on
                // zero-valued points and bars. Other values are truncated, so 12.0 prints as 12.
                if (value == 0f) { return ""; }
                return Integer.toString((int)value);
            }
        });


        // refresh viewport
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);
        // Just before this, the axis maximum was set from data.getXMax(). The largest x is the
        // owned line point at 3.75, so the axis spans 0 to 4.0.
        chart.setData(data);
        chart.invalidate();


        // Display help message
        long now = System.currentTimeMillis();
        // 2 * 60 * 60 * 1000 = 7,200,000 ms. Because lastToastTime is static and starts at 0, the
        // first creation shows the toast, and later ones show it only after two hours.
        if (now > lastToastTime + (2 * 60 * 60 * 1000)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.combined_chart_message) + "\n\n" + getResources().getString(R.string.combined_chart_instructions), Toast.LENGTH_LONG).show();

            lastToastTime = now;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items. The up arrow is handled in
        // onOptionsItemSelected.
        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here....
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate, and it behaves like the back
        // button.
        if (id == android.R.id.home) {

            onBackPressed();

            return (true);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Required by OnChartValueSelectedListener. A tapped value triggers no further action.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() { }

}
