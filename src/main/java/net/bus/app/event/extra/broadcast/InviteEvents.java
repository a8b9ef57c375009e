package net.bus.app.event.extra.broadcast;

/**
 * Local broadcast action that asks MainActivity to open the invite screen.
 */
public class InviteEvents {
    public static final String ACTION_INVITE = InviteEvents.class.getSimpleName() + ".invite";
}
