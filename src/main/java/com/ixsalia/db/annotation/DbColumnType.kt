/*
 * Lists the column-name strings a @DbColumnType parameter may take, checked by lint through
 * @StringDef; the constants are internal, so only this module can name them.
 */
package com.ixsalia.db.annotation

import androidx.annotation.StringDef

@StringDef(
    DbColumnType.C_SHOP_SETTING_IS_MARGIN_RATE_SHOW,
    DbColumnType.C_SHOP_SETTING_IS_OPEN_COST_PRICE,
    DbColumnType.C_SHOP_ID,
    DbColumnType.C_SHOP_SETTING
)
@Retention(AnnotationRetention.SOURCE)
annotation class DbColumnType {

    companion object {
        internal const val C_SHOP_ID = "nShopID"
        /**
         * The string, not the constant's name, addresses the column, so changing the string
         * changes which column is used.
         */
        internal const val C_SHOP_SETTING_IS_OPEN_COST_PRICE = "nIsPofitSharing"
        internal const val C_SHOP_SETTING_IS_MARGIN_RATE_SHOW = "nIsMarginRateShow"
        internal const val C_SHOP_SETTING = "nSetting"
    }

}
