package com.ixsalia.eleme;

import java.util.ArrayList;

/** The selection of the Eleme shops as a list of ids. */
final class ShopUtils {

    private ShopUtils() {
    }

    /** Marks the shops whose ids are among ids selected, the others not. */
    static void fillSelection(ArrayList<ShopItem> shops, String[] ids) {
        if (shops == null) {
            return;
        }
        for (ShopItem shop : shops) {
            shop.selected = false;
            if (ids != null) {
                for (String id : ids) {
                    if (id.equals(String.valueOf(shop.id))) {
                        shop.selected = true;
                    }
                }
            }
        }
    }

    /** The selected shops' ids, joined by commas. */
    static String joinSelectedIds(ArrayList<ShopItem> shops) {
        StringBuilder ids = new StringBuilder();
        for (ShopItem shop : shops) {
            if (shop.selected) {
                ids.append(ids.length() == 0 ? "" : ",").append(shop.id);
            }
        }
        return ids.toString();
    }
}
