/*
 * Empty marker type; LabelClickListener casts an instance of it to LabelsListActivity.
 */
package app.ui.labels;

public interface LabelsListCallback {}
