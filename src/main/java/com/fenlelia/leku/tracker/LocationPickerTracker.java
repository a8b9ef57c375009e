/*
 * Single-method callback that receives a TrackEvents value each time an event is tracked.
 */
package com.fenlelia.leku.tracker;

public interface LocationPickerTracker {
    void onEventTracked(TrackEvents event);
}
