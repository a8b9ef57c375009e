package app.ui.labels.members;

/**
 * Host of the label members list, implemented by the members list activity.
 */
public interface MembersHost {
}
