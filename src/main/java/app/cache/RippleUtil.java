/*
 * Shared helpers centred on a text record that starts with "##Ripple:" and carries "##code:value"
 * fields. The encode methods keep a few fields in plain text and gather the rest into one section.
 * That section is either appended as is or, through compress, stored as Base64 raw deflate under
 * "##ID"; appendLocation adds a plain "##13" field afterwards. The parse methods reverse this:
 * they split on "##", dispatch each field by its code, and expand "##ID" through decompress into
 * FullRecord or ShortRecord, whose defaults match the values the encoders omit. The remaining
 * methods are independent formatting, date, image and menu utilities.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.FileProvider;

import app.label.LabelHelper;
import app.util.MessageUtils;

import androidx.appcompat.widget.PopupMenu;

import com.garranix.ripple.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

@SuppressWarnings({"ConstantConditions", "CharsetObjectCanBeUsed"})
public class RippleUtil {

    public static String prefix;

    // compress using raw deflate (no zlib header), Base64 encoded
    public static String compress(String value) {
        try {
            byte[] buffer = value.getBytes(StandardCharsets.UTF_8);

            ByteArrayOutputStream objByteArrayOS = new ByteArrayOutputStream();
            // Best compression with nowrap=true gives headerless deflate, which decompress must
            // read with a matching raw Inflater.
            Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION, true);

            try {
                DeflaterOutputStream zos = new DeflaterOutputStream(objByteArrayOS, compresser);
                zos.write(buffer);
                zos.close();
            } finally {
                // end() frees the Deflater's native memory even when writing throws.
                compresser.end();
            }

            byte[] result = objByteArrayOS.toByteArray();
            result = Base64.encode(result, Base64.DEFAULT);
            // Base64.DEFAULT wraps long output into lines and ends with a newline; trim drops only
            // the trailing newline. An IOException leads to the null return below.
            return new String(result).trim();
        }
        catch (IOException ignored) {}

        return null;
    }

    // decompress Base64 encoded raw deflate data
    public static String decompress(String value) {
        try {
            // Bad Base64 throws IllegalArgumentException and corrupt deflate data throws an
            // IOException; both end in a null return, which the parsers treat as an absent
            // section.
            byte[] buffer = Base64.decode(value, Base64.DEFAULT);
            ByteArrayOutputStream objByteArrayOS = new ByteArrayOutputStream();

            Inflater inf = new Inflater(true); // 'raw' header-less inflater
            try {
                InflaterOutputStream infos = new InflaterOutputStream(objByteArrayOS, inf);
                infos.write(buffer);
                infos.close();
            } finally {
                inf.end();
            }

            byte[] result = objByteArrayOS.toByteArray();

            // The bytes are read back as UTF-8, matching the encoding used in compress.
            return new String(result, StandardCharsets.UTF_8);
        }
        catch (IOException | IllegalArgumentException ignored) {
        }
        return null;
    }

    public static void decorateMenuIcons(Context context, PopupMenu popup) {
        android.view.Menu menu = popup.getMenu();
        // The first pass decides whether any item has an icon; menus without any icons keep their
        // plain titles untouched.
        boolean hasIcons = false;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getIcon() != null) {
                hasIcons = true;
                break;
            }
        }
        if (hasIcons) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                Drawable icon = menuItem.getIcon();
                if (icon == null) {
                    // A transparent placeholder of the same size keeps the titles of icon-less
                    // items aligned with those that have icons.
                    icon = new ColorDrawable(Color.TRANSPARENT);
                }
                // The size comes from a dimension resource, so every icon is drawn square at the
                // same pixel size.
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.menu_item_status_icon_size);
                icon.setBounds(0, 0, iconSize, iconSize);

                ImageSpan imageSpan = new ImageSpan(icon);
                String withSpace = MessageUtils.builderOf("     ").append((Object) menuItem.getTitle()).toString();
                SpannableStringBuilder ssb = new SpannableStringBuilder(withSpace);
                // The span covers the character at index 1, inside the five-space padding built
                // before the title, so the icon is drawn in place of that character.
                ssb.setSpan(imageSpan, 1, 2, 0);
                menuItem.setTitle(ssb);

                // The icon is now part of the title, so the item's own icon is cleared to avoid
                // drawing it twice.
                menuItem.setIcon(null);
            }
        }
    }

    public static class TitledValue {
        public String title;
        public int value;
    }

    // Filled by parseFullRecord; each has* int is 1 when its matching value was parsed and 0
    // otherwise.
    public static class FullRecord {
        public String header;
        public String footer;
        public String subheader;
        public String tagline;
        public int spare;
        public int code;
        public int mode;
        public String iconName;
        public int iconKind;
        public String message;
        public String padding;

        public int hasPayload;
        public String payload;

        public int hasCoords;
        public String markerText;
        public String markerSubtext;

        public int hasPreview;
        public String preview;

        public int hasExtraPayload;
        public String extraPayload;

        public int minCount;
        public int maxCount;

        public String primaryTitle;
        public String secondaryTitle;
        public String rawLabel;
        public String rawNote;
        public String note;
        public String reference;

        // location info
        public String locationName;
        public String locationAddress;
        public double latitude;
        public double longitude;
        public int altitude;
        public int accuracy;
        public int locationWidth;
        public int locationHeight;

        public int extraCount;
        public int extraType;

        public int hasLocation;
        public String notesBefore;
        public String notesAfter;

        public String extraLabel;
        public String extraValue;

    }

    // Precondition: record begins with the nine-character "##Ripple:" prefix, which is skipped
    // without being checked; a shorter string throws StringIndexOutOfBoundsException.
    public static FullRecord parseFullRecord(String record) {
        FullRecord fullRec = new FullRecord();
        // These defaults are the values encodeFullRecord leaves out (mode 1, minCount 100,
        // maxCount 3000), so a round trip restores them.
        fullRec.mode = 1;

        fullRec.hasPayload = 0;
        fullRec.payload = null;

        fullRec.hasPreview = 0;
        fullRec.preview = null;

        fullRec.hasExtraPayload = 0;
        fullRec.extraPayload = null;

        fullRec.hasCoords = 0;

        fullRec.minCount = 100;
        fullRec.maxCount = 3000;

        fullRec.hasLocation = 0;
        fullRec.note = "";
        // Without ##11 or ##12 fields, both titles stay equal to this one generated push id.
        fullRec.primaryTitle = PushIdGenerator.nextPushId();
        fullRec.secondaryTitle = fullRec.primaryTitle;

        // Splitting " ##1:Title ##4:End" gives " ", "1:Title " and "4:End"; fields are applied in
        // order, so a repeated code keeps its last value.
        String allFields[] = record.substring("##Ripple:".length()).split("##");
        if (allFields != null) {
            for (String nextField: allFields) {
                parseFullField(nextField, fullRec);
            }
        }
        return fullRec;
    }

    public static void parseFullField(String field, FullRecord fullRec) {
        // Blank fields and fields without a colon, such as the whitespace before the first "##",
        // are ignored.
        if (field == null || field.isEmpty())
            return;

        field = field.trim();
        if (!field.contains(":"))
            return;

        // The field code is a double hash prefix (##) followed by the number
        int position = 0; //start of field beyond ## and :
        // Trace for "5:Hi: there": code becomes "##5", position 4, and substring(2) gives "Hi:
        // there", so only the first colon separates code from value.
        String code = MessageUtils.builderOf("##").append((field.split(":"))[0].trim()).toString();
        position += code.length() + 1;
        String value = field.substring(position - 2).trim();


        // Codes match case-insensitively, and a code that matches no branch falls through every
        // test and is ignored like ##NOTE.
        if (code.equalsIgnoreCase("##1")) { // Header
            if (value != null)
                fullRec.header = value;
        }

        else if (code.equalsIgnoreCase("##2")) { // Subheader
            if (value != null)
                fullRec.subheader = value;
        }

        else if (code.equalsIgnoreCase("##3")) { // Tagline
            if (value != null)
                fullRec.tagline = value;
        }

        else if (code.equalsIgnoreCase("##4")) { // Footer
            // An empty footer is skipped, so an earlier non-empty footer is kept.
            if (value == null || value.isEmpty()) {}
            else {
                fullRec.footer = value;
            }
        }

        else if (code.equalsIgnoreCase("##5")) { // Message
            if (value != null)
                fullRec.message = value;
        }

        else if (code.equalsIgnoreCase("##ID")) { // Compressed Rest
            if (value == null)
                return;

            // A null result drops the whole section silently. Decoded fields go through this same
            // method, but nested ID fields are filtered out so decoding cannot recurse.
            String decodedVal = RippleUtil.decompress(value);
            if (decodedVal != null) {
                // parse the decoded value recursively
                String nextFields[] = decodedVal.split("##");
                if (nextFields != null) {
                    for (String nextField: nextFields) {
                        if (!isCompressedField(nextField)) {
                            parseFullField(nextField, fullRec);
                        }
                    }
                }
            }
        }

        else if (code.equalsIgnoreCase("##13")) { // = lat,lon,alt    might not have alt
            // Example "12.5,77.25" sets latitude 12.5, longitude 77.25, hasCoords 1 and altitude
            // -1, where -1 marks a missing third token; malformed numbers throw
            // NumberFormatException out of parseFullRecord.
            if ((value != null) && value.contains(",")) {
                String[] tokens = value.split(",");
                if (tokens.length >= 2) {
                    fullRec.latitude = Double.parseDouble((tokens[0]).trim());
                    fullRec.longitude = Double.parseDouble((tokens[1]).trim());
                    fullRec.hasCoords = 1;
                }
                fullRec.altitude = (tokens.length >= 3) ? Integer.parseInt((tokens[2]).trim()) : -1;
            }
        }

        else if (code.equalsIgnoreCase("##9")) { // payload
            // The flag and the value are set together, so an empty payload leaves hasPayload at 0
            // and payload null.
            if (value == null || value.isEmpty()) {}
            else {
                fullRec.payload = value;
                fullRec.hasPayload = 1;
            }
        }

        else if (code.equalsIgnoreCase("##10")) { // preview
            if (value == null || value.isEmpty()) {}
            else {
                fullRec.preview = value;
                fullRec.hasPreview = 1;
            }
        }

        else if (code.equalsIgnoreCase("##20")) { // extraPayload
            if (value == null || value.isEmpty()) {}
            else {
                fullRec.extraPayload = value;
                fullRec.hasExtraPayload = 1;
            }
        }

        else if (code.equalsIgnoreCase("##14")) { // minCount
            if (value == null || value.isEmpty()) {}
            else {
                // Integer.parseInt throws NumberFormatException on non-numeric text, which
                // propagates to the caller of parseFullRecord.
                fullRec.minCount = Integer.parseInt(value);
            }
        }

        else if (code.equalsIgnoreCase("##15")) { // maxCount
            if (value == null || value.isEmpty()) {}
            else {
                fullRec.maxCount = Integer.parseInt(value);
            }
        }

        else if (code.equalsIgnoreCase("##16")) { // label: name;address,width,height
            if (value == null || value.isEmpty()) {}
            else {
                // Expected form "name;address,width,height": "Park;Main St,200,150" gives name
                // Park, address Main St, width 200 and height 150. Fewer than three tokens, or an
                // entry rejected by LabelHelper, leaves hasLocation 0.
                String[] tokens = value.split(",");
                if (tokens.length >= 3) {
                    if (!LabelHelper.isValidLabelEntry(tokens[0])) {
                    }
                    else {
                        fullRec.locationName = tokens[0].split(";")[0];
                        fullRec.locationAddress = tokens[0].split(";")[1];

                        fullRec.locationWidth = Integer.parseInt(tokens[1]);
                        fullRec.locationHeight = Integer.parseInt(tokens[2]);
                        fullRec.hasLocation = 1;
                    }
                }
            }
        }

        else if (code.equalsIgnoreCase("##17")) { // notesBefore
            if (value != null)
                fullRec.notesBefore = value;
        }

        else if (code.equalsIgnoreCase("##18")) { // notesAfter
            if (value != null)
                fullRec.notesAfter = value;
        }

        else if (code.equalsIgnoreCase("##11")) { // primaryTitle
            if (value != null)
                fullRec.primaryTitle = value;
        }

        else if (code.equalsIgnoreCase("##12")) { // secondaryTitle
            if (value != null)
                fullRec.secondaryTitle = value;
        }

        else if (code.equalsIgnoreCase("##19")) { // note
            if (value != null)
                fullRec.note = value;
        }

        else if (code.equalsIgnoreCase("##21")) { // mode
            // Mode stays at its default of 1 unless a ##21 field is present; non-numeric text
            // throws NumberFormatException.
            if (value != null)
                fullRec.mode = Integer.parseInt(value);
        }

        else if (code.equalsIgnoreCase("##NOTE")) { // Ignore this line
        }

    }

    // the compressed section holds plain fields only, never another compressed section
    private static boolean isCompressedField(String field) {
        if (field == null)
            return false;
        String trimmed = field.trim();
        int colon = trimmed.indexOf(':');
        // Uses the same code extraction as parseFullField, so " ID : abc" and "id:abc" both count
        // as compressed fields.
        return colon >= 0 && trimmed.substring(0, colon).trim().equalsIgnoreCase("ID");
    }

    // Mirrors parseFullRecord for the shorter record, with the same prefix precondition; target
    // and extra start absent, and both tags start as one generated push id.
    public static ShortRecord parseShortRecord(String record) {
        ShortRecord shortRec = new ShortRecord();

        shortRec.hasTarget = 0;
        shortRec.target = null;

        shortRec.hasExtra = 0;
        shortRec.extra = null;

        shortRec.primaryTag = PushIdGenerator.nextPushId();
        shortRec.secondaryTag = shortRec.primaryTag;

        String allFields[] = record.substring("##Ripple:".length()).split("##");
        if (allFields != null) {
            for (String nextField: allFields) {
                parseShortField(nextField, shortRec);
            }
        }
        return shortRec;
    }

    public static void parseShortField(String field, ShortRecord shortRec) {
        if (field == null || field.isEmpty())
            return;

        field = field.trim();
        if (!field.contains(":"))
            return;

        // The field code is a double hash prefix (##) followed by the number
        int position = 0; //start of field beyond ## and :
        String code = MessageUtils.builderOf("##").append((field.split(":"))[0].trim()).toString();
        position += code.length() + 1;
        String value = field.substring(position - 2).trim();


        // The same numeric codes mean different fields here than in parseFullField (##4 is body,
        // not footer; ##2 is label, not subheader), so a record must go through the parser that
        // matches its encoder.
        if (code.equalsIgnoreCase("##1")) { // Subject
            if (value != null)
                shortRec.subject = value;
        }

        else if (code.equalsIgnoreCase("##2")) { // Label
            if (value != null)
                shortRec.label = value;
        }

        else if (code.equalsIgnoreCase("##6")) { // Headline
            if (value != null)
                shortRec.headline = value;
        }

        else if (code.equalsIgnoreCase("##7")) { // Footer
            if (value != null)
                shortRec.footer = value;
        }

        else if (code.equalsIgnoreCase("##4")) { // Body
            if (value == null || value.isEmpty()) {}
            else {
                shortRec.body = value;
            }
        }

        else if (code.equalsIgnoreCase("##5")) { // Title
            if (value != null)
                shortRec.title = value;
        }

        else if (code.equalsIgnoreCase("##ID")) { // Compressed Rest
            if (value == null)
                return;

            // As in parseFullField, a failed decode is ignored, and nested ID fields are skipped
            // so decoding cannot recurse.
            String decodedVal = RippleUtil.decompress(value);
            if (decodedVal != null) {
                // parse the decoded value recursively
                String nextFields[] = decodedVal.split("##");
                if (nextFields != null) {
                    for (String nextField: nextFields) {
                        if (!isCompressedField(nextField)) {
                            parseShortField(nextField, shortRec);
                        }
                    }
                }
            }
        }

        else if (code.equalsIgnoreCase("##9")) { // target
            if (value == null || value.isEmpty()) {}
            else {
                shortRec.target = value;
                shortRec.hasTarget = 1;
            }
        }

        else if (code.equalsIgnoreCase("##8")) { // extra
            if (value == null || value.isEmpty()) {}
            else {
                shortRec.extra = value;
                shortRec.hasExtra = 1;
            }
        }

        else if (code.equalsIgnoreCase("##11")) { // primaryTag
            if (value != null)
                shortRec.primaryTag = value;
        }

        else if (code.equalsIgnoreCase("##12")) { // secondaryTag
            if (value != null)
                shortRec.secondaryTag = value;
        }

        else if (code.equalsIgnoreCase("##NOTE")) { // Ignore this line
        }
    }

    // Filled by parseShortRecord; parseShortField sets hasTarget and hasExtra to 1 only together
    // with a non-empty ##9 or ##8 value.
    public static class ShortRecord {
        public int type;
        public String subject;
        public String label;
        public String headline;
        public String title;
        public String footer;
        public String body;
        public String reference;
        public String option;
        public String note;

        public int hasTarget;
        public String target;

        public int hasExtra;
        public String extra;

        public String primaryTag;
        public String secondaryTag;

    }


    // area of a circle in square km, with pi approximated as 22/7
    public static String formatCircleArea(int radius) {
        String area;
        // The radius is in metres, and multiplying by 1.0 avoids integer division. For example,
        // 5000 gives 5 km and 22*25/7 ≈ 78.57, printed "78.6"; 10000 gives about 314.29, printed
        // "314", because areas of 100 or more drop the decimal.
        double km = radius * 1.0 / 1000.0;
        double areaKmSq = 22 * km * km / 7;
        if (areaKmSq >= 100) {
            area = String.format(Locale.ENGLISH, "%.0f", areaKmSq);
        } else {
            area = String.format(Locale.ENGLISH, "%.1f", areaKmSq);
        }
        return area;
    }

    public static String formatDistance(Context context, int meters) {
        String distance;
        // Up to 2000 m, the exact metre count is shown with the localized unit string.
        if (meters <= 2000) {
            distance = meters + " " + context.getResources().getString(R.string.meters);
        } else {
            double km = meters * 1.0 / 1000.0;
            // meters / 1000 is integer division, so the test is true only for a fractional km:
            // 2500 gives "2.5 kms", 3000 gives "3 kms", and from 20000 up the value is rounded to
            // whole km.
            if (km != meters / 1000 && meters < 20000) {
                distance = String.format(Locale.ENGLISH,"%.1f", km) + " kms";
            } else {
                distance = String.format(Locale.ENGLISH,"%.0f", km) + " kms";
            }
        }
        return distance;
    }

    public static String formatKm(int meters) {
        String distance;
        double km = meters * 1.0 / 1000.0;
        // Same rule as formatDistance, but without the metre range or the space: 500 gives
        // "0.5km", 1000 gives "1km" and 21400 gives "21km".
        if (meters % 1000 != 0 && meters < 20000) {
            distance = String.format(Locale.ENGLISH,"%.1f", km) + "km";
        } else {
            distance = String.format(Locale.ENGLISH,"%.0f", km) + "km";
        }
        return distance;
    }

    public static boolean isRippleString(String value) {
        boolean result = false;
        if (value != null) {
            // Leading whitespace and letter case are ignored; the test covers "##Ripple" without
            // the colon, and null gives false.
            value = value.trim();
            if (value.length() >= "##Ripple".length()) {
                if (value.substring(0, "##Ripple".length()).equalsIgnoreCase("##Ripple")) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String encodeFullRecord(String rawTag, boolean compress, boolean decorate, int mode, String header,
                                          String subheader, String tagline, String footer, String message,
                                          String payload, String preview, String extraPayload,
                                          String primaryTitle, String secondaryTitle, String note,
                                          int minCount, int maxCount,
                                          boolean hasLocation, String locationName, int locationWidth,
                                          int locationHeight, String notesBefore, String notesAfter) {

        // Header, subheader and tagline stay readable in the plain part; everything else goes into
        // compressedRest, which ends up either compressed under ##ID or appended unchanged.
        String record = "##Ripple:";
        if (header != null && !header.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##1", ":", header);
        }
        if (subheader != null && !subheader.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##2", ":", subheader);
        }
        if (tagline != null && !tagline.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##3", ":", tagline);
        }

        String compressedRest = "";

        if (message != null && !message.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##5", ":", message);
        }

        if (footer != null && !footer.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##4", ":", footer);
        }

        if (payload != null && !payload.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##9", ":", payload);
        }

        if (preview != null && !preview.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##10", ":", preview);
        }

        if (extraPayload != null && !extraPayload.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##20", ":", extraPayload);
        }

        // Default values are left out: the parser restores mode 1, minCount 100 and maxCount 3000
        // when their fields are absent.
        if (mode != 1) {
            compressedRest += " " + "##21" + ":" + mode;
        }

        // Both titles are written on every call, unlike the optional fields around them.
        compressedRest = MessageUtils.joinParts(compressedRest, " ", "##11", ":", primaryTitle);
        compressedRest = MessageUtils.joinParts(compressedRest, " ", "##12", ":", secondaryTitle);

        if (note != null && !note.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##19", ":", note);
        }

        // Non-positive counts are omitted as well, so the parser falls back to 100 or 3000 for
        // them.
        if (minCount > 0 && minCount != 100) {
            compressedRest = compressedRest + " " + "##14" + ":" + minCount;
        }

        if (maxCount > 0 && maxCount != 3000) {
            compressedRest = compressedRest + " " + "##15" + ":" + maxCount;
        }

        // notesBefore and notesAfter are written only with a location, as ##17 and ##18 after the
        // ##16 field carrying the name, width and height.
        if (hasLocation) {
            compressedRest = MessageUtils.joinPartsBuilder(compressedRest, " ", "##16", ":", locationName)
                    .append(",").append(locationWidth).append(",")
                    .append(locationHeight).toString();
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##17", ":", notesBefore);
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##18", ":", notesAfter);

        }

        if (compress) {
            String compRest = compress(compressedRest);
            // If compression fails, compRest is null and the whole rest section is left out of the
            // record.
            if (compRest != null) {
                record = record + " " + "##ID" + ":" + compRest;
            }
        } else {
            // Uncompressed, the rest fields follow the plain part directly, and the parser reads
            // them the same way as plain fields.
            record = MessageUtils.builderOf(record).append(compressedRest).toString();
        }

        if (decorate) {
            record = MessageUtils.joinPair(record, "");
        }
        return record;
    }

    public static String appendLocation(String record, double latitude, double longitude, int altitude) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        // US symbols with a '.' separator make the rounded text parse back with Double.parseDouble
        // under any default locale, and they keep the comma in ##13 unambiguous.
        symbols.setDecimalSeparator('.');
        String pattern = "#.######";
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        // Rounds to at most six decimals and drops trailing zeros: 12.3456789 becomes 12.345679.
        latitude = Double.parseDouble(decimalFormat.format(latitude));
        longitude = Double.parseDouble(decimalFormat.format(longitude));

        // The field is appended at the end of the given record, outside any compressed section, so
        // parseFullField reads it as a plain field.
        record = record + " " + "##13" + ":" + latitude + "," + longitude + "," + altitude;
        return record;
    }

    public static String encodeShortRecord(String rawTag, boolean compress, boolean decorate, String subject, String label,
                                           String headline, String footer, String body, String title, String target, String extra,
                                           String primaryTag, String secondaryTag) {

        // Same layout as encodeFullRecord: subject, label, headline and footer go in plain text;
        // title, body, target, extra and both tags go in the rest section; there are no default
        // values to omit.
        String record = "##Ripple:";
        if (subject != null && !subject.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##1", ":", subject);
        }

        if (label != null && !label.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##2", ":", label);
        }

        if (headline != null && !headline.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##6", ":", headline);
        }

        if (footer != null && !footer.isEmpty()) {
            record = MessageUtils.joinParts(record, " ", "##7", ":", footer);
        }

        String compressedRest = "";

        if (title != null && !title.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##5", ":", title);
        }

        if (body != null && !body.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##4", ":", body);
        }

        if (target != null && !target.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##9", ":", target);
        }

        if (extra != null && !extra.isEmpty()) {
            compressedRest = MessageUtils.joinParts(compressedRest, " ", "##8", ":", extra);
        }

        compressedRest = MessageUtils.joinParts(compressedRest, " ", "##11", ":", primaryTag);
        compressedRest = MessageUtils.joinParts(compressedRest, " ", "##12", ":", secondaryTag);

        if (compress) {
            String compRec = compress(compressedRest);
            if (compRec != null) {
                // As in encodeFullRecord, a failed compression leaves the rest section out
                // entirely.
                record = record + " " + "##ID" + ":" + compRec;
            }

        } else {
            record = MessageUtils.builderOf(record).append(compressedRest).toString();
        }

        if (decorate) {
            record = MessageUtils.joinPair(record, "");
        }

        return record;
    }

    public static class CompactRecord {
        public int hasTarget;
        public String headline;
        public String title;
        public String body;
        public String footer;
        public String subject;
        public int target;
        public String extra;
        public String note;
        public String label;
        public int level;
        public int kind;
        public String primaryTag;
        public String secondaryTag;
    }

    public static boolean shouldShowIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        int defaultVal = Defaults.defaultIndex;
        // Reads the flag from the private preferences file named by R.string.ripple_store; the
        // result is true when the key has never been stored.
        return prefs.getBoolean("show_intro_on_start", true);
    }

    public static String formatDuration(long timestamp, long now, int maxDays, int maxHours, boolean useShortVersion) {
        String duration = "";
        // milliseconds to seconds, minutes, hours, days..
        int offset = (int)((now - timestamp) / 1000);
        int seconds = offset % 60;

        offset /= 60;
        int minutes = offset % 60;

        offset /= 60;
        int hours = offset % 24;

        offset /= 24;
        int days = offset;

        if (days > 0) {
            // The long labels switch to singular when the count is exactly 1, and every part ends
            // with a space.
            duration = days + (useShortVersion ? "d " : (days > 1 ? " days " : " day "));
        }

        // Hours appear only below maxDays days. Example: 1 day 3 h 20 min with maxDays 2, maxHours
        // 6 and short labels gives "1d 3h ", because minutes need less than one day.
        if (days < maxDays && hours > 0) {
            duration += hours + (useShortVersion ? "h " : (hours > 1 ? " hrs " : " hr "));
        }

        // Example: 2 h 5 min with maxDays 1, maxHours 3 and long labels gives "2 hrs 5 mins ",
        // because hours 2 is below maxHours 3.
        if (duration.equalsIgnoreCase("") || (days < 1 && hours < maxHours && minutes > 0)) {
            duration += minutes + (useShortVersion ? "m " : (minutes > 1 ? " mins " : " min "));
        }

        if (duration.equalsIgnoreCase("")) {
            duration += seconds + (useShortVersion ? "s " : (seconds > 1 ? " secs " : " sec "));
        }
        return duration;
    }

    public static String formatTimestamp(long timestamp) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            // Uses the default time zone and locale; parseTimestamp reads this same pattern back,
            // losing the milliseconds.
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dt.format(cal.getTime());
        }
        catch(Exception ignored) {
        }
        return "";
    }

    public static Uri saveShareImage(Context context, Bitmap bitmap) {
        try {
            // Every call overwrites the same images/share_image.png file in the app cache
            // directory.
            File imagesFolder = new File(context.getCacheDir(), "images");
            imagesFolder.mkdirs();

            FileOutputStream fos = new FileOutputStream(imagesFolder + "/" + "share_image" + ".png");
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            // Returns null when the file can't be written.
            return null;
        }

        File imagePath = new File(context.getCacheDir(), "images");
        // The authority must match a FileProvider declared for the app, and the images folder must
        // be in its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.garranix.ripple.fileprovider", new File(imagePath, "share_image.png"));
    }

    // Split a string into a set of values using a delimiter
    public static HashSet<String> splitToSet(String value, String delimiter) {
        // Null or blank input returns null rather than an empty set.
        if ((value == null) || (value.trim().isEmpty()))
            return null;

        // The delimiter is a regular expression and items aren't trimmed: "a, b,a" with "," yields
        // {"a", " b"}, with the duplicate collapsed.
        List<String> items = Arrays.asList(value.trim().split(delimiter));
        HashSet<String> values = new HashSet<String>(items);
        return values;
    }


    public static Long parseTimestamp(String value) {
        long timestamp = -1;
        // Returns -1 for null, empty or unparseable text; parsing uses the default time zone,
        // matching formatTimestamp.
        if (value == null || value.equalsIgnoreCase(""))
            return timestamp;

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date temp = dt.parse(value);
            timestamp = temp.getTime();
        }
        catch(ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }


    public static double roundTo(double value, int places) {
        // Example: roundTo(3.14159, 2) multiplies by 100, rounds 314.159 to 314 and returns 3.14.
        // The multiplier is an int, so places above 9 no longer give a power of ten.
        int mult = (int)Math.pow(10, places);
        double newValue = (double)Math.round(value * mult) / mult;
        return newValue;
    }

    public static Bitmap captureView(View v) {
        // The view must already have a non-zero size, since createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap viewBmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(viewBmp);
        Drawable b = v.getBackground();
        if (b != null) {
            b.draw(c);
        }
        else {
            // Without a background drawable, a white fill keeps empty areas from coming out
            // transparent in the bitmap.
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return viewBmp;
    }
}
