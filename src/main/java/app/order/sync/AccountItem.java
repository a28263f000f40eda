/*
 * Immutable record of one account choice: id, optional direction, display name, and optional money
 * direction and amount. The constructor is private, so every instance comes from one of the two
 * create methods. The three-argument one leaves both money fields empty. The five-argument one
 * requires both money fields and checks the money direction.
 */
package app.order.sync;

import com.ixsalia.db.bpartnercharge.AccountDocDao;
import com.ixsalia.util.OptionalValue;

public class AccountItem {
    public final long accountId;
    public final OptionalValue<Long> direction;
    public final String name;
    public final OptionalValue<Long> moneyDirection;
    public final OptionalValue<Double> amount;

    private AccountItem(long accountId, OptionalValue<Long> direction, String name, OptionalValue<Long> moneyDirection, OptionalValue<Double> amount) {
        this.accountId = accountId;
        this.direction = direction;
        this.name = name;
        this.moneyDirection = moneyDirection;
        this.amount = amount;
    }

    public static AccountItem create(long accountId, OptionalValue<Long> direction, String name) {
        return new AccountItem(accountId, direction, name, OptionalValue.empty(), OptionalValue.empty());
    }

    /**
     * Throws IllegalArgumentException before anything is built, so an item returned by this
     * overload always has both money fields present.
     */
    public static AccountItem create(long accountId, OptionalValue<Long> direction, String name, OptionalValue<Long> moneyDirection, OptionalValue<Double> amount) {
        if (moneyDirection.isEmpty() || amount.isEmpty()) {
            throw new IllegalArgumentException("optionalnMoneyDirection 和 optionalAmount 必须有值。");
        }
        // The Long unboxes and is compared numerically with each parsed AccountDocDao status
        // string; only a value equal to one of the two passes.
        if (moneyDirection.get() != Integer.parseInt(AccountDocDao.statusOff)
                && moneyDirection.get() != Integer.parseInt(AccountDocDao.statusOn)) {
            throw new IllegalArgumentException("nMoneyDirection 值可以是"
                    + AccountDocDao.statusOff + ","
                    + AccountDocDao.statusOn + "。\n"
                    + "nMoneyDirection 参数值是"
                    + moneyDirection.get() + "。");
        }
        return new AccountItem(accountId, direction, name, moneyDirection, amount);
    }
}
