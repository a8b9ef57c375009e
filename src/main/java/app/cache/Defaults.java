/*
 * Interface constant defaultIndex, set to zero once through a static helper.
 */
package app.cache;

public interface Defaults {
    int defaultIndex = defaultIndexValue();

    static int defaultIndexValue() {
        return 0;
    }
}
