package com.fenlelia.leku.tracker;

/**
 * The events the location picker reports to a {@link LocationPickerTracker}. The app names none of
 * them, so none are listed.
 */
public enum TrackEvents {
}
