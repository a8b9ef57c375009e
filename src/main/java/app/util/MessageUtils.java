package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Small string, toast and inflate helpers shared by the app.
 */
public class MessageUtils {

    /**
     * A new builder holding value.
     */
    public static StringBuilder builderOf(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder newBuilder(String value) {
        return builderOf(value);
    }

    /**
     * A new builder holding first then second.
     */
    public static StringBuilder startBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * A new builder holding the five parts in order.
     */
    public static StringBuilder joinPartsBuilder(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static String joinParts(String a, String b, String c, String d, String e) {
        return joinPartsBuilder(a, b, c, d, e).toString();
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return joinParts(a, b, c, d, e);
    }

    public static String joinPair(String first, String second) {
        return first + second;
    }

    public static String buildKey(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends the three parts to builder in order.
     */
    public static void appendAll(StringBuilder builder, String a, String b, String c) {
        builder.append(a).append(b).append(c);
    }

    /**
     * Appends the four parts to builder in order.
     */
    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    /**
     * Appends the four parts to builder and returns its whole text.
     */
    public static String appendFourToString(StringBuilder builder, String a, String b, String c, String d) {
        appendFour(builder, a, b, c, d);
        return builder.toString();
    }

    /**
     * Appends text to builder and shows the whole text as a toast of the given duration.
     */
    public static void showToast(StringBuilder builder, String text, Context context, int duration) {
        Toast.makeText(context, builder.append(text).toString(), duration).show();
    }

    public static void showMessage(StringBuilder builder, String text, Context context, int duration) {
        showToast(builder, text, context, duration);
    }

    public static void appendAndToast(StringBuilder builder, String text, Context context, int duration) {
        showToast(builder, text, context, duration);
    }

    /**
     * Inflates layoutId with the inflater of parent's context.
     */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
