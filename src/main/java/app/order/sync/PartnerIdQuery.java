/*
 * Finds the business partner id recorded on a non-deleted product document with the given order
 * number in the current shop, and returns it as an optional inside a ValueHolder. Only the first
 * matching row is read. A missing row, a zero id and any exception all end in the same empty
 * optional.
 */
package app.order.sync;

import android.database.Cursor;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.util.OptionalValue;
import com.ixsalia.util.helpers.StringUtils;
import app.holder.ValueHolder;

public class PartnerIdQuery extends UseCase<PartnerIdQuery.Params, ValueHolder<OptionalValue<Long>>> {
    public static class Params implements Request {
        public String orderNo;
        public String orderKey;

        public Params(String orderNo, String orderKey) {
            this.orderNo = orderNo;
            this.orderKey = orderKey;
        }
    }

    @Override
    public ValueHolder<OptionalValue<Long>> run(Params params) {
        StringUtils.toLong(params.orderKey);
        Cursor cursor = null;
        try {
            // The shop id is concatenated into the SQL, while the order number is bound as a
            // parameter.
            String nlsShopClause = " AND nShopID = " + RootApplication.getDbHelper().getShopId();
            String sql = "SELECT      nBPartnerID " +
                    " FROM  T_PRODUCTDOC" +
                    " WHERE sOrderNo = ? " +
                    " AND (nDeletionFlag IS NULL OR nDeletionFlag != 1) " + nlsShopClause;
            cursor = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(sql, new String[]{params.orderNo});
            if (cursor.moveToNext()) {
                long partnerId = cursor.getLong(0);
                // A stored zero counts as no partner and falls through to the empty result, like a
                // missing row.
                if (partnerId != 0) {
                    return new ValueHolder<>(OptionalValue.of(Long.valueOf(partnerId)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is still null when the query itself throws, hence the check.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ValueHolder<>(OptionalValue.empty());
    }
}
