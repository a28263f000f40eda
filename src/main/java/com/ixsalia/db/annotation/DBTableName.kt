/*
 * Lists the table-name strings a @DBTableName parameter may take; lint checks callers against
 * these four @StringDef values, and SOURCE retention drops the annotation from compiled code.
 */
package com.ixsalia.db.annotation

import androidx.annotation.StringDef

@StringDef(
    DBTableName.T_PRODUCT,
    DBTableName.T_SHOP_SETTING,
    DBTableName.B_SYS_SHORTCUT,
    DBTableName.B_TABLE
)
@Retention(AnnotationRetention.SOURCE)
annotation class DBTableName {

    companion object {
        internal const val T_PRODUCT = "T_PRODUCT"
        internal const val T_SHOP_SETTING = "T_SHOP_SETTING"
        internal const val B_SYS_SHORTCUT = "B_SYS_SHORTCUT"
        /**
         * Only this value is lower case.
         */
        internal const val B_TABLE = "b_table"
    }
}
