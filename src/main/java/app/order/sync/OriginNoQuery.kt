/*
 * Looks up the origin number and operation time stored for an order in the current shop. run
 * builds a SQL string that joins t_productdoc to its T_PRODUCTDOC_EXT1 row by document id,
 * filtered by order number and the shopId member. It runs the string through the DbHelper query
 * and closes the cursor via use. The row handed to cursor.first is mapped into a ValueHolder.
 * Because of ORDER BY doc._id, rows for an order number shared by several documents arrive lowest
 * _id first.
 */
package app.order.sync

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.holder.ValueHolder
import app.user.session.UserInfo2
import com.ixsalia.db.cursor.DbHelper
import com.ixsalia.db.cursor.UseCase
import com.ixsalia.util.MaybeValue

class OriginNoQuery(
    override val database: SQLiteDatabase
) : UseCase<OriginNoQuery.RequestValues, ValueHolder<MaybeValue<Pair<String, Long>>>>(), DbHelper, UserInfo2 {
    class RequestValues(
        val orderNo: String,
        orderTime: String,
    ) : UseCase.Request

    override fun run(requestValues: RequestValues): ValueHolder<MaybeValue<Pair<String, Long>>> {
        StringBuilder().apply {
            append("SELECT ext.sSpareField5 originNo, ext.nOperationTime nOperationTime")
                .append(" from ").append("t_productdoc doc")
                .append(" LEFT JOIN ").append("T_PRODUCTDOC_EXT1 ext ")
                .append(" ON doc._id = ext.nProductDocID ")
                // 单引号转义，防止 SQL 注入
                .append(" WHERE doc.sOrderNo = '${requestValues.orderNo.replace("'", "''")}' ")
                .append(" AND doc.nShopID = ${shopId} ")
                .append(" ORDER BY doc._id ")
        }.let { builder -> query(block = { builder.toString() }) }.use { cursor ->
            val valueHolder = cursor.first {  cursor->
                val str = cursor.nullableString("originNo")
                // The LEFT JOIN leaves originNo null when no extension row exists, and null or
                // empty text gives MaybeValue.empty(). For example, originNo "A1" with
                // nOperationTime 1000 gives MaybeValue.of("A1" to 1000L).
                val any = str?.let {
                    (if (!TextUtils.isEmpty(it)) {
                        MaybeValue.of(it to cursor.long("nOperationTime"))
                    } else MaybeValue.empty()) ?: MaybeValue.empty()
                } ?: MaybeValue.empty()
                ValueHolder(any)
            }
            return valueHolder
        }
    }

}
