/*
 * Checks OnlinePayDialog in two cases. When it opens for payment 9 it shows the barcode-prepare
 * panel and the amount. When a successful result is then reported through notifyResult, it shows
 * the completed-payment text and sends the order's handler a message. When it opens for payment
 * 10007 it still shows the amount. The order handler runs on the main looper, so idling that
 * looper is what delivers its message.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.payment.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/**
 * Job D (scan-code payment): the dialog opens on scanning the customer's code with the amount, and a payment that went
 * through shows as complete and hands the order its result.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayDialogTest {

    @After
    public void stopServer() {
        // Stops the server after each test so none is left running into the next one.
        StandInServer.stop();
    }

    @Test
    public void aPaymentThatWentThroughIsShownCompleteAndReachesTheOrder() throws Exception {
        StartProgram.useStandInServer();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Message[] received = {null};
        // The handler copies the message with Message.obtain, because Android recycles a Message
        // once its handler returns, which would clear what and obj before the assertions read
        // them.
        Handler order = new Handler(Looper.getMainLooper(), msg -> {
            received[0] = Message.obtain(msg);
            return true;
        });
        OnlinePayEntity<Object> entity = new OnlinePayEntity.Builder<Object>().withOrderNo("S1001")
                .withTotalAmount("12.50").withPayment(9L).withHandler(order).build();
        // The third constructor argument is left null in both tests.
        OnlinePayDialog dialog = new OnlinePayDialog(activity, entity, null);

        dialog.show();
        // Payment 9 opens on the barcode-prepare panel, and the amount 12.50 appears in the amount
        // text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_barcode_prepare).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString().contains("12.50"));

        // what the pay task reports when the customer's payment went through
        dialog.notifyResult(10000, "", "S1001", 9);
        // Idling runs what notifyResult posted to the main looper, both the view change and the
        // message to the order handler, before the assertions read them.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_result).getVisibility());
        assertEquals(activity.getString(R.string.pos_alipay_pay_complete),
                ((TextView) dialog.findViewById(R.id.tv_result)).getText().toString());
        // The order receives what 1 with the order number "S1001" as obj, the same number passed
        // to notifyResult.
        assertEquals(1, received[0].what);
        assertEquals("S1001", received[0].obj);
    }

    /** Opened first for another payment (Alipay's 10007, not the barcode's 9), the dialog shows the amount to pay. */
    @Test
    public void aDialogFirstOpenedForAnotherPaymentShowsItsAmount() throws Exception {
        StartProgram.useStandInServer();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No handler is set here, since this test reads only the amount text.
        OnlinePayEntity<Object> entity = new OnlinePayEntity.Builder<Object>().withOrderNo("S1002")
                .withTotalAmount("8.00").withPayment(10007L).build();
        OnlinePayDialog dialog = new OnlinePayDialog(activity, entity, null);

        dialog.show();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString().contains("8.00"));
    }
}
