/*
 * Turns a view's XML attributes into SkinBinding entries. Each attribute whose name equals a
 * SkinAttr resName, and whose value resolves to a resource, is paired with that resource's entry
 * name.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import g.f.p1.skin.SkinAttr;
import g.f.p1.skin.SkinBinding;

public class AttributeParser {

    public static List<SkinBinding> parseAttributes(Context context, AttributeSet attrs) {
        List<SkinBinding> bindings = new ArrayList<>();
        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);
            SkinAttr type = findAttrType(attrName);
            if (type != null) {
                String resName = resolveResourceName(context, attrValue);
                if (!TextUtils.isEmpty(resName)) {
                    bindings.add(new SkinBinding(resName, type));
                }
            }
        }
        return bindings;
    }

    private static String resolveResourceName(Context context, String attrValue) {
        // Only values starting with @ are handled, with the rest read as a decimal resource id.
        // For example, "@123" looks up id 123's entry name; if the lookup throws, the result is
        // null and the attribute is dropped.
        if (attrValue.startsWith("@")) {
            int resId = Integer.parseInt(attrValue.substring(1));
            try {
                return context.getResources().getResourceEntryName(resId);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static SkinAttr findAttrType(String attrName) {
        // Linear search over SkinAttr.values(); the first constant whose resName equals the
        // attribute name wins.
        for (SkinAttr skinAttr : SkinAttr.values()) {
            if (skinAttr.getResName().equals(attrName)) {
                return skinAttr;
            }
        }
        return null;
    }
}
