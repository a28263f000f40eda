/*
 * Reads the account documents whose sText equals the search text. Rows are limited to transaction
 * type 800001, money direction 1, non-deleted rows and the current shop. Each row becomes an
 * AccountItem carrying direction, money direction and amount. Any failure, including an item
 * rejected by AccountItem.create, is logged and turns the whole result into an empty list.
 */
package app.order.sync;

import android.database.Cursor;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.util.OptionalValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceivableAccountQuery extends UseCase<ReceivableAccountQuery.Params, ReceivableAccountQuery.Result2> {
    public static class Params implements Request {
        public String searchText;

        public Params(String searchText, String placeholder) {
            this.searchText = searchText;
        }
    }

    public static class Result2 implements Response {
        public List<AccountItem> accounts;

        public Result2(List<AccountItem> accounts) {
            this.accounts = accounts;
        }
    }

    @Override
    public Result2 run(Params params) {
        Cursor cursor = null;
        try {
            String whereReceipt = " WHERE sText = ? ";
            String nlsShopClause = " AND nShopID = " + RootApplication.getDbHelper().getShopId() + " ";

            List<AccountItem> items = new ArrayList<>();
            String sql = "SELECT      nAccountID," +
                    "      sAccountName," +
                    "      nMoneyDirection," +
                    "      fAccountAmount," +
                    "      nSpareField1" +
                    " FROM  T_ACCOUNTDOC" + whereReceipt + " AND nAccountTransacType = 800001 " +
                    " AND nMoneyDirection = 1 " +
                    " AND (nDeletionFlag IS NULL OR nDeletionFlag != 1) " +
                    nlsShopClause;

            // Only the search text is bound; the shop id is already part of the SQL string.
            cursor = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(sql, new String[]{params.searchText});
            while (cursor.moveToNext()) {
                // Columns are read by SELECT position: 0 is the id, 4 (nSpareField1) the
                // direction, 1 the name, 2 the money direction and 3 the amount.
                items.add(AccountItem.create(
                        cursor.getInt(0),
                        OptionalValue.of(Long.valueOf(cursor.getLong(4))),
                        cursor.getString(1),
                        OptionalValue.of(Long.valueOf(cursor.getLong(2))),
                        OptionalValue.of(Double.valueOf(cursor.getDouble(3)))
                ));
            }
            // An empty result also falls through to the shared empty list below.
            if (!items.isEmpty()) {
                return new Result2(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Collections.emptyList is immutable, so callers cannot add to an empty result.
        return new Result2(Collections.emptyList());
    }
}
