/*
 * Turns a JSON print request into a MainPrintEntity. parseRequest reads usage and printType,
 * parseContents walks the "contents" array, parseContent builds one PrintContent per object, and
 * parseItem builds each of its items. PrintContent and its Item are filled through reflection,
 * using a declared (Object, int, int) constructor and private fields written by name. A renamed
 * field or constructor therefore only prints a stack trace and never reaches the caller.
 * Structural JSON errors inside contents propagate up to parseRequest, while items that cannot be
 * built are dropped one by one.
 */
package com.ixsalia.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.entity.MainPrintEntity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintContentParser {
    @Nullable
    public static MainPrintEntity parseRequest(@NonNull JSONObject jsonObject) {
        try {
            // getJSONArray throws when "contents" is missing or not an array. Any JSONException
            // from a single content object also lands in the catch below, so one malformed content
            // discards the whole list.
            List<PrintContent> contents = PrintContentParser.parseContents(jsonObject.getJSONArray("contents"));
            String usage = jsonObject.optString("usage");
            String printType = jsonObject.optString("printType");
            // Whatever StringUtils.isEmpty treats as empty is normalised to the empty string
            // before it reaches MainPrintEntity.
            if (StringUtils.isEmpty(usage)) {
                usage = "";
            }
            if (StringUtils.isEmpty(printType)) {
                printType = "";
            }
            return new MainPrintEntity(usage, printType, contents);
        } catch (Exception ignored) {
            // Any failure yields an entity with empty usage and printType and no contents, rather
            // than an error.
            return new MainPrintEntity("", "", new ArrayList<>());
        }
    }

    /**
     * Builds one PrintContent from a content object. "items" is required, and its absence throws
     * JSONException up to parseRequest. The other keys are optional, defaulting to 1 copy and 0
     * for direction, width and height.
     */
    @Nullable
    private static PrintContent parseContent(@NonNull JSONObject contentObject) throws JSONException {
        PrintContent printContent = new PrintContent();
        JSONArray itemsArray = contentObject.getJSONArray("items");
        for (int j = 0; j < itemsArray.length(); j++) {
            // Items that parseItem cannot build come back null and are skipped, so a content may
            // hold fewer items than its array, or none.
            PrintContent.Item item = PrintContentParser.parseItem(itemsArray.getJSONObject(j));
            if (item != null) {
                printContent.addItem(item);
            }
        }
        int copies = contentObject.optInt("copies", 1);
        setCopies(printContent, copies);
        JSONObject metaDataObject = contentObject.optJSONObject("metaData");
        if (metaDataObject != null) {
            // names() is null for an empty metaData object, and then the properties field is left
            // as PrintContent initialises it.
            JSONArray names = metaDataObject.names();
            if (names != null) {
                HashMap<String, String> metaData = new HashMap<>();
                for (int k = 0; k < names.length(); k++) {
                    String key = names.getString(k);
                    // optString turns non-string values into their string form, so a number 2 is
                    // stored as "2".
                    metaData.put(key, metaDataObject.optString(key, ""));
                }
                setMetaData(printContent, metaData);
            }
        }
        int direction = contentObject.optInt("direction", 0);
        int contentWidth = contentObject.optInt("contentWidth", 0);
        int contentHeight = contentObject.optInt("contentHeight", 0);
        // contentWidth is written to the private field named indent and contentHeight to the one
        // named margin, as the setters below show.
        setDirection(printContent, direction);
        setContentWidth(printContent, contentWidth);
        setContentHeight(printContent, contentHeight);
        return printContent;
    }

    /**
     * Returns null for any item it cannot build: a missing "type", a bitmap that does not decode,
     * a failed constructor call, or an object with none of isBitmap, isPulse, isString or data.
     */
    @Nullable
    private static PrintContent.Item parseItem(@NonNull JSONObject itemObject) {
        try {
            int type = itemObject.getInt("type");
            int flag = itemObject.optInt("flag", 0);
            // Without an "align" key, align defaults to the low two bits of flag, e.g. flag 6
            // gives 6 & 3 = 2.
            int align = itemObject.optInt("align", flag & 3/* default alignment from flag */);
            // An explicit align only takes effect when flag is absent or 0. For example,
            // {"type":0,"align":1,"data":"x"} yields flag 1, while a nonzero flag is kept whatever
            // align says.
            if ((flag == 0) && itemObject.has("align")) {
                flag = align;
            }
            // The checks run in this order, so an object with both isBitmap and data becomes a
            // bitmap item. A pulse item always gets type 3, whatever "type" says.
            if (itemObject.optBoolean("isBitmap", false)) {
                // bitmap
                String base64Bitmap = itemObject.optString("bitmapData", "");
                Bitmap bitmap = decodeBitmap(base64Bitmap);
                return bitmap != null ? createItem(bitmap, flag, type) : null;
            } else if (itemObject.optBoolean("isPulse", false)) {
                // pulse
                return createItem(null, flag, 3);
            } else if (itemObject.optBoolean("isString", false) || itemObject.has("data")) {
                return createItem(itemObject.optString("data", ""), flag, type);
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Calls Item's declared (Object, int, int) constructor reflectively, with data, flag and type
     * in that order. Any reflection failure returns null, which parseItem passes on so the item is
     * dropped.
     */
    @Nullable
    private static PrintContent.Item createItem(Object data, int flag, int type) {
        try {
            Class<?> itemClass = PrintContent.Item.class;
            Constructor<?> constructor = itemClass.getDeclaredConstructor(Object.class, int.class, int.class);
            constructor.setAccessible(true);
            return (PrintContent.Item) constructor.newInstance(data, flag, type);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Malformed base64 throws and is caught here, and BitmapFactory returns null for bytes that
     * are not a decodable image, so both cases produce null.
     */
    @Nullable
    private static Bitmap decodeBitmap(@NonNull String base64Bitmap) {
        try {
            byte[] data = Base64.decode(base64Bitmap, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Like the other setters below, writes a private field by name. If the field is absent or of
     * the wrong type, it only prints the exception and leaves the field unchanged.
     */
    private static void setCopies(@NonNull PrintContent content, int copies) {
        try {
            Field field = PrintContent.class.getDeclaredField("copies");
            field.setAccessible(true);
            field.setInt(content, copies);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private static void setDirection(@NonNull PrintContent content, int direction) {
        try {
            Field field = PrintContent.class.getDeclaredField("direction");
            field.setAccessible(true);
            field.setInt(content, direction);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private static void setMetaData(@NonNull PrintContent content, @NonNull HashMap<String, String> metaData) {
        try {
            Field field = PrintContent.class.getDeclaredField("properties");
            field.setAccessible(true);
            // The map is stored by reference as the properties field, replacing whatever map
            // PrintContent held before.
            field.set(content, metaData);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private static void setContentHeight(@NonNull PrintContent content, int height) {
        try {
            Field field = PrintContent.class.getDeclaredField("margin");
            field.setAccessible(true);
            field.setInt(content, height);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private static void setContentWidth(@NonNull PrintContent content, int width) {
        try {
            Field field = PrintContent.class.getDeclaredField("indent");
            field.setAccessible(true);
            field.setInt(content, width);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * A non-object element makes getJSONObject throw, which aborts the whole parse back in
     * parseRequest.
     */
    private static List<PrintContent> parseContents(@NonNull JSONArray contentsArray) throws JSONException {
        List<PrintContent> contents = new ArrayList<>();
        for (int i = 0; i < contentsArray.length(); i++) {
            PrintContent content = PrintContentParser.parseContent(contentsArray.getJSONObject(i));
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }
}
