/*
 * Subclass of ProductExtHelper whose constructor only forwards the context, and whose only
 * override makes canSave return true.
 */
package app.shop.db;

import android.content.Context;

import com.ixsalia.db.productext.ProductExtHelper;

public class ShopDatabase extends ProductExtHelper {
    public ShopDatabase(Context context) throws Exception {
        super(context);
    }

    @Override
    protected boolean canSave() {
        return true;
    }
}
