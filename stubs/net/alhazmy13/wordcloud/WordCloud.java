// Stand-in for WordCloud (net.alhazmy13.wordcloud.WordCloud), written from the project's callers.
package net.alhazmy13.wordcloud;

/** One word of a word cloud and its weight. */
public class WordCloud {

    private String text;
    private int weight;

    public WordCloud(String text, int weight) {
        this.text = text;
        this.weight = weight;
    }

    public String getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }
}
