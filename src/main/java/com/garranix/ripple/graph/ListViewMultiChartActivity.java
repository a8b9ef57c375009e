/*
 * Shows a scrolling list of charts built from cached per-day reply statistics for the four most
 * recent days. onCreate reads the chosen statistic, label and column from the intent extras and
 * loads each available day's SummaryStats into chartsById. Then, newest day first, it asks the
 * build methods for a tag pie, hour-of-day bars, weekday bars and distance bars, and wraps each
 * non-null result in a ChartItem. The build methods parse count strings from the stats and raise
 * the shared max fields, whose current values each item receives when it is created. ChartAdapter
 * lets every ChartItem render its own row.
 */
package com.garranix.ripple.graph;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.garranix.ripple.R;

import app.ripple.cache.ReplyStatsCache;
import app.ripple.cache.ReplyStatsCache.SummaryStats;
import app.ui.chart.ChartItem;
import app.ui.chart.DistanceBarChartItem;
import app.ui.chart.HourBarChartItem;
import app.ui.chart.PieChartItem;
import app.ui.chart.WeekBarChartItem;
import app.client.core.ui.BaseActivity;
import app.ui.scroll.ScrollCheckTask;
import app.label.TagFilter;
import app.cache.EntryValueComparator;
import app.preferences.AppPreferences;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ListViewMultiChartActivity extends BaseActivity {
	
	public ListView listView;
	/**
	 * Static, so the toast throttle in onCreate holds across new instances of this activity within
	 * the same process.
	 */
	public static long lastToastTime;
	/**
	 * Keyed by day number, not by chart; holds only the days for which ReplyStatsCache returned
	 * stats, so the build methods use containsKey to skip missing days.
	 */
	public Map<Integer, SummaryStats> chartsById;
	public int firstDay = -1;
	public int lastDay = -1;
	// 0:1:2:3
	// 3:4:5:6
	// 6:7:8:9
	// 9:10:11:12
	// 12:13:14:15
	// 15:16:17:18
	// 18:19:20:21
	// 21:22:23:0
	public int groupSize = 3;
	public String analyticsParam;
	public String analyticsLabel;
	public String analyticsTitle;
	/**
	 * Chosen column from the intent; Bundle.getInt yields 0 when the extra is absent, which
	 * replaces this default of 4.
	 */
	public int paramColumn = 4;
	/**
	 * Number of charts added before the column chosen by paramColumn is reached; recomputed in
	 * onCreate.
	 */
	public int chartCount = 1;
	/**
	 * Running maxima that start at 5 and only grow as the build methods parse values, so later
	 * charts get an axis bound covering every day parsed so far.
	 */
	public int maxDayCount = 5;
	public int maxWeekCount = 5;
	public int maxDistance = 5;
	public int distanceGroupSize = 7;
	/**
	 * Largest single tag count seen by buildTagChart; tracked but not passed to PieChartItem.
	 */
	public int maxTagCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces the light theme for the whole app process, not just this screen.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		// The extras are read without a null check, so this activity expects to be started with an
		// intent that carries them.
		Bundle bundle = getIntent().getExtras();
		analyticsParam = bundle.getString("analytics_param");
		analyticsLabel = bundle.getString("analytics_label");
		analyticsTitle = bundle.getString("analytics_title");
		paramColumn = bundle.getInt("analytics_param_column");
	    setContentView(R.layout.activity_listview_chart);
		setSupportActionBar(findViewById(R.id.toolbar));
	    androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
	    Objects.requireNonNull(actionbar);
	    actionbar.setDisplayHomeAsUpEnabled(true);
	    
		setTitle(analyticsTitle);
		
		chartsById = new HashMap<Integer, ReplyStatsCache.SummaryStats>();
		chartsById.clear();  // clear the previous set

		// With a current day of 10, lastDay becomes 10 and firstDay 7, so the loop below loads
		// days 7, 8, 9 and 10.
		firstDay = AppPreferences.getCurrentDay();
		lastDay = firstDay;
		firstDay = firstDay - 4 + 1;
		
		for (int i = 0; i < 4; i++) {
			// Days with no cached stats stay out of the map, and every chart for such a day is
			// skipped later.
			SummaryStats tempStats = ReplyStatsCache.loadStats(getApplicationContext(), firstDay + i, false);
			if (tempStats != null) {
			    chartsById.put(firstDay + i, tempStats);
			}
		}
		
		listView = (ListView) findViewById(R.id.listView1);
        List<ChartItem> items = new ArrayList<ChartItem>();
        // once the selected day is reached, later charts are no longer counted
        boolean dayCardEnabled = false;


        chartCount = 0;
        for (int i = 0; i < 4; i++) {
        	// Flips once i equals 4 - paramColumn. With paramColumn 2 it flips at i = 2, so only
        	// the charts of the two newest days count. With paramColumn 4 it flips at once and the
        	// count stays 0. A paramColumn of 0 never matches, so every chart counts.
        	if ((4 - paramColumn) == i) {
        		dayCardEnabled= true;
        	}

        	// Walks backwards from the newest day, with i = 0 giving firstDay + 3 and i = 3 giving
        	// firstDay, so the list shows the most recent day at the top.
        	int tempDay = firstDay + 4 - 1 - i;
        	PieData dataTags = buildTagChart(tempDay, analyticsParam, analyticsLabel);
			if (dataTags != null) {
			    items.add(new PieChartItem(dataTags, getApplicationContext(), "Tags"));
			    if (!dayCardEnabled) {
			     chartCount++;
			    }
			}

            BarData dataDay = buildDayChart(tempDay, analyticsParam, analyticsLabel);
            if (dataDay != null) {
                items.add(new HourBarChartItem(
                        dataDay, getApplicationContext(), maxDayCount, groupSize));
                if (!dayCardEnabled) {
			       chartCount++;
                }
            }

            // For a single label, an extra hour chart of responses to that label follows the
            // label's own post chart.
            if (analyticsParam.equals("Posts label")) {
                BarData dataDayForTag = buildDayChart(tempDay, "Responses To All Post Label",
                        analyticsLabel);
                if (dataDayForTag != null) {
                    items.add(new HourBarChartItem(
                            dataDayForTag, getApplicationContext(), maxDayCount, groupSize));
                    if (!dayCardEnabled) {
                        chartCount++;
                    }
                }
            }

            BarData dataWeek = buildWeekChart(tempDay, analyticsParam, analyticsLabel);
            if (dataWeek != null) {
                items.add(new WeekBarChartItem(
                        dataWeek, getApplicationContext(), maxWeekCount));
                if (!dayCardEnabled) {
			       chartCount++;
                }
            }

            if (analyticsParam.equals("Posts label")) {
                BarData dataWeekForTag = buildWeekChart(tempDay, "Responses To All Post Label",
                        analyticsLabel);
                if (dataWeekForTag != null) {
                    items.add(new WeekBarChartItem(dataWeekForTag, getApplicationContext(),
                            maxWeekCount));
                    if (!dayCardEnabled) {
                        chartCount++;
                    }
                }
            }

			BarData dataDistance = buildDistanceChart(tempDay, analyticsParam, analyticsLabel);
			if (dataDistance != null) {
                items.add(new DistanceBarChartItem(
                        dataDistance, getApplicationContext(), maxDistance, distanceGroupSize));
                if (!dayCardEnabled) {
			        chartCount++;
                }
		    }
	    }
        
        ChartAdapter cd = new ChartAdapter(getApplicationContext(), items);
        listView. setAdapter(cd);
        // Handler() binds to the main thread's looper here, so the scroll check runs on the UI
        // thread one second after the list gets its adapter.
        new Handler().postDelayed(new ScrollCheckTask(this), 1000);
        final long currentTime = System.currentTimeMillis();
        // 120 * 60 * 1000 ms is two hours, so the hint toast appears at most once per two hours
        // per process.
        if (currentTime > lastToastTime + 120 * 60 * 1000) {
            Toast.makeText(getApplicationContext(),
                    R.string.list_multi_chart_message,
                    Toast.LENGTH_LONG).show();
            lastToastTime = currentTime;
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated; returning true still lets the options menu be created.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	   // The up arrow enabled in onCreate arrives as android.R.id.home and behaves like the back
	   // button.
	   case android.R.id.home:
		   onBackPressed();
		   return true;
	   }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Delegates row creation to each ChartItem and uses the item's chart type as the view type, so
	 * recycled views are only handed to items of the same kind.
	 */
	public class ChartAdapter extends ArrayAdapter<ChartItem>
	{

		public ChartAdapter(Context context, List<ChartItem> objects) {
			super(context, 0, objects);
		}
		
		@Override
		public int getItemViewType(int position) {
			ChartItem item = getItem(position);
			// ListView needs every returned type to lie in 0..getViewTypeCount()-1, so each chart
			// type must stay below 7.
			return item != null ? item.getChartType() : 0;
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
		    // Passes the adapter's context instead of the parent, so each ChartItem inflates or
		    // reuses contentView itself.
		    return getItem(position).getView(position, contentView, getContext());
		}
		
		@Override
		public int getViewTypeCount() {
			return 7;
		}	
	}
	
	/**
	 * Returns null when the day has no stats or the parameter has no hour data, and onCreate then
	 * leaves that chart out.
	 */
	public final BarData buildDayChart(int day, String analyticsParam, String analyticsLabel)
	{
		if (!chartsById.containsKey(day)) {
			return null;
		}
			
		SummaryStats tempStats = chartsById.get(day);
		// Fallback of 24 zero hours, used when a label is not present in labelStats, so the chart
		// still appears with empty bars.
		String myText = "0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0";
		String myTextTitle = "";
		
		switch(analyticsParam) {
		  case "My Replied Posts":
		    myText = tempStats.ownerReplyAcrossDay;
		    myTextTitle = "Day trends of responses to my posts for ";
		    break;
		  case "All Replied Posts":
		    myText = tempStats.combinedAcrossDay;
		    myTextTitle = "Day trends of responses to all posts for ";
		    break;
          case "My Posts":
            myText = tempStats.ownerHourCounts;
            myTextTitle = "Day trends of my posts for ";
            break;
		  case "All Posts":
		    myText = tempStats.hourCounts;
		    myTextTitle = "Day trends of all posts for ";
		    break;
		  case "Posts label":
		      if (tempStats.labelStats != null && tempStats.labelStats.containsKey(analyticsLabel)) {
		          myText = tempStats.labelStats.get(analyticsLabel).hourCounts;
		      }
		      myTextTitle = "Day trends of posts with tag for ";
		      break;
          case "Responses To All Post Label":
              if (tempStats.labelStats != null && tempStats.labelStats.containsKey(analyticsLabel)) {
                  myText = tempStats.labelStats.get(analyticsLabel).combinedAcrossDay;
              }
              myTextTitle = "Day trends of responses to posts with tag for ";
              break;
          default:
            // ignore
		  return null;
		}
		String[] items = myText.split(":");
    
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
    
		// each bar sums groupSize consecutive hours
		for (int i = 0; i < (items.length / groupSize); i++) {
			int sum = 0;
			for (int j = 0; j < groupSize; j++) {
				sum += Integer.parseInt(items[i * groupSize + j]);
			}
			entries.add(new BarEntry(i, sum));
			// Raises the shared maximum, which the HourBarChartItem built next receives as its
			// axis bound.
			if (sum > maxDayCount) {
				maxDayCount = sum;
			}
		}

		// The label picks an entry from titles by (day - 1) modulo its length, so day 1 uses the
		// first entry and the choice wraps round as days grow.
		BarDataSet d = new BarDataSet(entries, myTextTitle + titles[(day - 1) % titles.length]);
		// The second argument is the alpha, 185 of 255, so the bars are partly transparent.
		d.setColor(Color.rgb(126, 171, 252), 185);
		d.setBarShadowColor(Color.rgb(203, 203, 203));

		ArrayList<IBarDataSet> sets = new ArrayList<IBarDataSet>();
		sets.add(d);
		
		BarData cd = new BarData(sets);
		cd.setBarWidth(0.9f); // set custom bar width
		
		return cd;
	}
	
	public final BarData buildWeekChart(int day, String analyticsParam, String analyticsLabel)
	{
		if (!chartsById.containsKey(day)) {
			return null;
		}
			
		SummaryStats tempStats = chartsById.get(day);
		// Seven zeros, one per weekday, used when the requested label has no stats.
		String myText = "0:0:0:0:0:0:0";
		String myTextTitle = "";
		
		switch(analyticsParam) {
		  case "My Replied Posts":
		    myText = tempStats.ownerReplyAcrossWeek;
		    myTextTitle = "Week trends of responses to my posts for ";
		    break;
		  case "All Replied Posts":
		    myText = tempStats.combinedAcrossWeek;
		    myTextTitle = "Week trends of responses to all posts for ";
		    break;
          case "My Posts":
              myText = tempStats.ownerWeekdayCounts;
              myTextTitle = "Week trends of my posts for ";
              break;
		  case "All Posts":
		    myText = tempStats.weekdayCounts;
		    myTextTitle = "Week trends of all posts for ";
	   	    break;
          case "Posts label":
              if (tempStats.labelStats != null && tempStats.labelStats.containsKey(analyticsLabel)) {
                  myText = tempStats.labelStats.get(analyticsLabel).weekdayCounts;
              }
              myTextTitle = "Week trends of posts with tag for ";
              break;
          case "Responses To All Post Label":
              if (tempStats.labelStats != null && tempStats.labelStats.containsKey(analyticsLabel)) {
                  myText = tempStats.labelStats.get(analyticsLabel).combinedAcrossWeek;
              }
              myTextTitle = "Week trends of responses to posts with tag for ";
              break;
		  default:
            // ignore
		  return null;
		}
		String[] items = myText.split(":");
    
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
    
		// Each parsed value becomes one bar in order. A non-numeric item makes Integer.parseInt
		// throw, so the stored strings must hold plain integers.
		for (int i = 0; i < items.length; i++) {
			int value = Integer.parseInt(items[i]);
			entries.add(new BarEntry(i, value));
			if (value > maxWeekCount) {
				maxWeekCount = value;
			}
		}

		BarDataSet d = new BarDataSet(entries, myTextTitle + titles[(day - 1) % titles.length]);
		d.setColor(Color.rgb(126, 171, 252), 185);
		d.setBarShadowColor(Color.rgb(203, 203, 203));

		ArrayList<IBarDataSet> sets = new ArrayList<IBarDataSet>();
		sets.add(d);
		
		BarData cd = new BarData(sets);
		cd.setBarWidth(0.9f); // set custom bar width
		
		return cd;
	}
	
	/**
	 * Supports only the post counts and a single label. Reply-based parameters fall to the default
	 * case and return null, so no distance chart is shown for them.
	 */
	BarData buildDistanceChart(int day, String analyticsParam, String analyticsLabel)
	{
		if (!chartsById.containsKey(day)) {
			return null;
		}
			
		SummaryStats tempStats = chartsById.get(day);
		String myText = "0:0:0:0:0:0:0";
		String myTextTitle = "";
		
		switch(analyticsParam) {
		  case "My Posts":
		    myText = tempStats.ownerDistanceCounts;
		    myTextTitle = "Distance from my posts for ";
		    break;
		  case "All Posts":
		    myText = tempStats.distanceCounts;
		    myTextTitle = "Distance from all posts for ";
		    break;
		  case "Posts label":
            if (tempStats.labelStats != null && tempStats.labelStats.containsKey(analyticsLabel)) {
                myText = tempStats.labelStats.get(analyticsLabel).distanceCounts;
            }
            // As in the other builders, a missing label still produces a chart from the seven-zero
            // fallback.
            myTextTitle = "Distance from posts with tag for ";

            break;
		  default:
            // ignore
		  return null;
		}
		String[] items = myText.split(":");
    
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
    
		for (int i = 0; i < items.length; i++) {
			int value = Integer.parseInt(items[i]);
			entries.add(new BarEntry(i, value));
			if (value > maxDistance) {
				maxDistance = value;
			}
		}

		BarDataSet d = new BarDataSet(entries, myTextTitle + titles[(day - 1) % titles.length]);
		d.setColor(Color.rgb(126, 171, 252), 185);
		d.setBarShadowColor(Color.rgb(203, 203, 203));

		ArrayList<IBarDataSet> sets = new ArrayList<IBarDataSet>();
		sets.add(d);
		BarData cd = new BarData(sets);
		cd.setBarWidth(0.9f); // set custom bar width
		
		return cd;
	}
	
	/**
	 * Expects comma-separated name:count pairs. Label parameters return null because a single tag
	 * has no tag breakdown.
	 */
	PieData buildTagChart(int day, String analyticsParam, String analyticsLabel)
	{
		if (!chartsById.containsKey(day)) {
			return null;
		}
			
		SummaryStats tempStats = chartsById.get(day);
		String myText = "";
		String myTextTitle = "";
		
		switch(analyticsParam) {
		  case "My Replied Posts":
            myText = tempStats.ownerReplyLabelCounts;
            myTextTitle = "Tags of responses to my posts for ";
            break;
		  case "All Replied Posts":
            myText = tempStats.combinedLabelCounts;
            myTextTitle = "Tags of responses to all posts for ";
		    break;
          case "My Posts":
              myText = tempStats.ownerLabelCounts;
              myTextTitle = "Tags of my posts for ";
              break;
          case "All Posts":
              myText = tempStats.labelCounts;
              myTextTitle = "Tags of all posts for ";
              break;
          case "Posts label":
              return null;
          case "Responses To All Post Label":
              return null;
		  default:
            // ignore
		  return null;
		}
		
		// An empty count string means no tags were recorded that day, so no pie is built.
		if (myText.isEmpty()) {
			return null;
		}
		
		String[] parts = myText.split(",");
        boolean found = false;
        Map<String, Integer> tags = new HashMap<String, Integer>();
		for (int i = 0; i < parts.length; i++) {
			String[] items = parts[i].split(":");
			// Pairs without exactly one colon are skipped. A repeated name keeps the last count
			// because put replaces the earlier value.
			if (items.length == 2) {
				int value = Integer.parseInt(items[1]);
			    tags.put(items[0], value);
			    found = true;
			    if (value > maxTagCount) {
                    maxTagCount = value;
                }
            }
		}

		ArrayList<PieEntry> pieEntries = null;

		if (found) {
		    // sort tags
            List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(tags.entrySet());
            // Orders the tags by count using EntryValueComparator; the LinkedHashMap below keeps
            // that order for the slice loop.
            Collections.sort(list, new EntryValueComparator(false));
            Map<String, Integer> sortedTags = new LinkedHashMap<String, Integer>();
            for (Map.Entry<String, Integer> entry : list) {
                sortedTags.put(entry.getKey(), entry.getValue());
            }

            pieEntries = new ArrayList<>();

            // the first 15 tags get their own slice, the rest are summed as "Others"
            int counter = 0;
            int othersCount = 0;
            // Reused here to record whether any tag overflowed into Others.
            found = false;
            for (Map.Entry<String, Integer> entry : sortedTags.entrySet()) {
                counter++;
                // With 18 tags, the first 15 in sorted order become slices and the last 3 are
                // summed into a single Others slice.
                if (counter < 16) {
                    pieEntries.add(new PieEntry(entry.getValue(),
                            TagFilter.extractTagLabel(entry.getKey())));
                } else {
                    othersCount += entry.getValue();
                    found = true;
                }
            }
            if (found) {
                pieEntries.add(new PieEntry(othersCount, "Others"));
            }
        }

        // Stays null only when no pair parsed, since found was false and no entries were created.
        if (pieEntries == null) {
            return null;
        }

		PieDataSet dataSet = new PieDataSet(pieEntries, myTextTitle + titles[(day - 1) % titles.length]);
		dataSet.setSliceSpace(2f);

		int[] colours = ColorTemplate.COLORFUL_COLORS;
		if (dataSet.getColors() == null) {
			dataSet.setColors(new ArrayList<>());
		}
		// Replaces the data set's default colours with the library's palette at alpha 135, so
		// slices beyond the palette length reuse its colours in turn.
		dataSet.getColors().clear();
		for (int colour : colours) {
			int argb = Color.argb(135, Color.red(colour), Color.green(colour), Color.blue(colour));
			if (dataSet.getColors() == null) {
				dataSet.setColors(new ArrayList<>());
			}
			dataSet.getColors().add(argb);
		}
		// Draws slice labels outside the pie, leaving room for the tag names.
		dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		
		return new PieData(dataSet);
	}

	@Override
	public void refreshContent() {

	}
}
