package app.pos.paytype.lists;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.entity.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay types the shop has switched on, in their stored order: the settlement panel shows
 * the first eight as buttons. A slot with no pay type is null.
 */
public class PayTypeLists {

    private final List<PayType> payTypes;

    public PayTypeLists(Context context, boolean discountAllowed) {
        ArrayList<PayType> accounts = new AccountDao(context).getAccounts(true, false);
        payTypes = accounts == null ? new ArrayList<>() : accounts;
    }

    private PayType get(int index) {
        return index < payTypes.size() ? payTypes.get(index) : null;
    }

    public PayType getFirstPayType() {
        return get(0);
    }

    public PayType getSecondPayType() {
        return get(1);
    }

    public PayType getThirdPayType() {
        return get(2);
    }

    public PayType getFourthPayType() {
        return get(3);
    }

    public PayType getFifthPayType() {
        return get(4);
    }

    public PayType getSixthPayType() {
        return get(5);
    }

    public PayType getSeventhPayType() {
        return get(6);
    }

    public PayType getEighthPayType() {
        return get(7);
    }
}
