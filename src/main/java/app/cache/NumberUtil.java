/*
 * Number helpers: lenient double parsing, compact number formatting, and a currency symbol
 * computed once from the default locale when the class loads.
 */
package app.cache;

import java.util.Currency;
import java.util.Locale;

public class NumberUtil {
    public static String currencySymbol = loadCurrencySymbol();

    public static double parseDouble(String text) {
        // Null or malformed text yields 0.0, so a real zero can't be told apart from a failed
        // parse.
        double val = 0.0;
        try {
            val = Double.parseDouble(text);
        }
        catch(Exception ignored) {}
        return val;
    }

    // Formats numbers with .00 if they are not integral
    public static String formatNumber(double value) {
        String number;
        // The int cast detects whole numbers: 3.0 gives "3" and 3.456 gives "3.46"; values outside
        // int range fail the test and get two decimals.
        if (value == (int)value) {
            number = String.format(Locale.ENGLISH,"%d", (int)value);
        }
        else {
            number = String.format(Locale.ENGLISH,"%.2f", value);
        }
        return number;
    }

    public static String loadCurrencySymbol() {
        Locale currentLocale = Locale.getDefault();
        Currency currency;
        try {
            currency = Currency.getInstance(currentLocale);
        }
        catch (IllegalArgumentException e) {
            return "\u00A4";
        }
        String symbol = currency.getSymbol(currentLocale);

        return symbol;
    }

}
