/*
 * Declares the single operation string a @DbOpType parameter may take, visible only inside this
 * module.
 */
package com.ixsalia.db.annotation

import androidx.annotation.StringDef

@StringDef(DbOpType.DB_UPDATE)
@Retention(AnnotationRetention.SOURCE)
internal annotation class DbOpType {
    companion object {
        const val DB_UPDATE = "DB_UPDATE"
    }
}
