/*
 * Names statement kinds as string constants; no @StringDef is attached, so lint leaves parameters
 * marked @DbType unchecked.
 */
package com.ixsalia.db.annotation

@Retention(AnnotationRetention.SOURCE)
annotation class DbType {


    companion object {
        const val SELECT = "SELECT"
        const val UPDATE = "UPDATE"
        const val INSERT = "INSERT"
        const val INSERT_UPDATE = "INSERT_UPDATE"
        const val DELETE = "DELETE"
        const val TRANSACTION = "TRANSACTION"
        const val ATTACH = "ATTACH"
    }

}
