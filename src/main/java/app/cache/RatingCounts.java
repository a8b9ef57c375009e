/*
 * Plain holder of six integer counters, all starting at zero.
 */
package app.cache;

public class RatingCounts {

    public int firstCount;
    public int secondCount;
    public int thirdCount;
    public int fourthCount;
    public int fifthCount;
    public int sixthCount;
}
