/*
 * Builds the payment accounts offered for an order. The built-in pay types from MemberUtils come
 * first, then the accounts read through AccountDao, and each becomes an AccountItem with no money
 * direction or amount. run then drops account 10006 unless the request includes defaults, and
 * always drops 10014 and 10038. The remaining items keep the load order.
 */
package app.order.sync;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.util.OptionalValue;
import com.ixsalia.member.util.MemberUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeLoader extends UseCase<PaymentTypeLoader.Params, PaymentTypeLoader.Result2> {

    public static class Params implements Request {
        /**
         * Set only by the constructor; false makes run remove account 10006 from the result.
         */
        boolean includeDefault;

        public Params(boolean includeDefault) {
            this.includeDefault = includeDefault;
        }
    }

    public static class Result2 implements Response {
        public List<AccountItem> items;

        public Result2(List<AccountItem> items) {
            this.items = items;
        }
    }

    @Override
    public Result2 run(Params params) {
        List<PayType> list = loadAccounts();
        List<AccountItem> items = toItems(list);
        if (!params.includeDefault) {
            // Each removal takes out at most one item, so an id that appears in both sources
            // leaves one copy behind.
            removeAccount(items, 10006);
        }
        removeAccount(items, 10014);
        removeAccount(items, 10038);
        return new Result2(items);
    }

    private List<PayType> loadAccounts() {
        List<PayType> list = new ArrayList<>();
        // The built-in pay types of PayTypeProvider (this version's provider names them by letters only; the built
        // one lists them all, as the member document screen does).
        for (PayType type : MemberUtils.withDefaultAccounts(new ArrayList<>())) {
            // Null entries from the default list are skipped here; the DAO results below are added
            // as they come.
            addIfNotNull(list, type);
        }

        // try-with-resources closes the DAO once its accounts are copied into the list.
        try (AccountDao dao = new AccountDao(RootApplication.getInstance2())) {
            list.addAll(dao.getAccounts(true, false));
        }
        return list;
    }

    private void removeAccount(List<AccountItem> items, int accountID) {
        // The loop stops right after the removal, so the index shift caused by remove never skips
        // an element.
        for (int i = 0; i < items.size(); i++) {
            AccountItem item = items.get(i);
            if (item.accountId == accountID) {
                items.remove(item);
                break;
            }
        }
    }

    private List<AccountItem> toItems(List<PayType> list) {
        List<AccountItem> items = new ArrayList<>();
        for (PayType item : list) {
            int accountID = item.accountID;
            // The direction comes from specificPayTypeID for 10007 and 10009, and from the
            // record's own ID for 10013. It is empty for every other account.
            if (accountID == 10007 ||
                    accountID == 10009) {
                items.add(AccountItem.create(
                        item.accountID,
                        OptionalValue.of(Long.valueOf(item.specificPayTypeID)),
                        item.name
                ));
            } else if (accountID == 10013) {
                items.add(AccountItem.create(item.accountID, OptionalValue.of(Long.valueOf(item.ID)), item.name));
            } else {
                items.add(AccountItem.create(
                        item.accountID,
                        OptionalValue.empty(),
                        item.name
                ));
            }
        }
        return items;
    }


    private <T> void addIfNotNull(List<T> list, T item) {
        if (list != null && item != null) {
            list.add(item);
        }
    }
}
