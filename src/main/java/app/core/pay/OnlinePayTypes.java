package app.core.pay;

import com.ixsalia.pos.PayTypeSpecific;

/** The pay types (account ids) that are paid through an online channel: the codes PayTypeSpecific knows. */
public final class OnlinePayTypes {

    private OnlinePayTypes() {
    }

    public static boolean isOnlinePay(int accountId) {
        return PayTypeSpecific.isKnownPayCode(accountId);
    }
}
