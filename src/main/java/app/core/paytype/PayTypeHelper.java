package app.core.paytype;

import android.util.Pair;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.entity.PayType;

import java.util.List;

/** The till's pay types for choosing the default one (cashier settings). */
public final class PayTypeHelper {
    private PayTypeHelper() {
    }

    /** The shop's accounts that show on the till's pay list. */
    public static List<PayType> getPayTypes() {
        AccountDao dao = new AccountDao(RootApplication.getInstance2());
        List<PayType> payTypes = dao.getAccounts(true, false);
        dao.close();
        return payTypes;
    }

    /**
     * The place and name of the pay type stored as default (a custom type by its row id, the
     * others by account id, as the cashier settings store it); -1 and an empty name when absent.
     */
    public static Pair<Integer, String> findPayTypeName(long defaultPayId, List<PayType> payTypes) {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).getIdOfItem() == defaultPayId) {
                return new Pair<>(i, payTypes.get(i).name);
            }
        }
        return new Pair<>(-1, "");
    }
}
