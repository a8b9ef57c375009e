// Stand-in for WordCloud (net.alhazmy13.wordcloud.WordCloudView), written from the project's callers.
package net.alhazmy13.wordcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Holds the words, size, scale and colours of a word cloud; draws nothing. */
public class WordCloudView extends View {

    private final List<WordCloud> dataSet = new ArrayList<>();

    public WordCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSet(List<WordCloud> words) {
        dataSet.clear();
        dataSet.addAll(words);
    }

    public List<WordCloud> getDataSet() {
        return dataSet;
    }

    public void setSize(int width, int height) {
    }

    public void setScale(int max, int min) {
    }

    public void setColors(int[] colors) {
    }

    public void notifyDataSetChanged() {
        invalidate();
    }
}
