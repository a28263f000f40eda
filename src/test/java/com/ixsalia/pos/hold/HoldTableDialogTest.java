package com.ixsalia.pos.hold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Holding an order (job C2): the hold dialog asks for a table name and hands it on with the take-away flag and the kitchen note. */
@RunWith(RobolectricTestRunner.class)
public class HoldTableDialogTest {

    private String heldName;
    private Boolean heldPacked;
    private String heldNote;

    @Test
    public void namedHoldIsHandedOnAndAnEmptyNameIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HoldTableDialog dialog = new HoldTableDialog(activity);
        dialog.setAllowShare(true);
        dialog.setListener(new HoldTableDialog.OnHoldTableListener() {
            @Override
            public void onConfirm(String tableName, boolean isPackLunch, String msgToChef) {
                heldName = tableName;
                heldPacked = isPackLunch;
                heldNote = msgToChef;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();

        dialog.findViewById(R.id.sure).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(heldName);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.pos_auth_name_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.number)).setText(" Table 8 ");
        dialog.findViewById(R.id.pack_l).performClick();
        ((EditText) dialog.findViewById(R.id.et_msg_to_chef)).setText("no onions");
        dialog.findViewById(R.id.sure).performClick();

        assertEquals("Table 8", heldName);
        assertTrue(heldPacked);
        assertEquals("no onions", heldNote);
        assertFalse(dialog.isShowing());
    }
}
