/*
 * Tallies how many times each distinct element appears in an iterable.
 */
package app.util.count;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often each element occurs.
 */
public class FrequencyCounter {

    public static final Collection emptyList = Collections.emptyList();

    public static <O> Map<O, Integer> countOccurrences(Iterable<? extends O> objects) {

        Map<O, Integer> result = new HashMap<>();

        for (O key : objects) {
            Integer count = result.get(key);
            // The first sighting stores 1 and later ones add one, so [a, b, a] ends as {a=2, b=1}.
            result.put(key, count == null ? 1 : count + 1);
        }

        return result;
    }
}
