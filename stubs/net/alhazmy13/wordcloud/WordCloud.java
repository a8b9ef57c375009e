// Stand-in for WordCloud (net.alhazmy13.wordcloud.WordCloud), written from the project's callers.
package net.alhazmy13.wordcloud;

/** One word of a word cloud and its weight. */
public class WordCloud {

    private String text;

    public WordCloud(String text, int weight) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
