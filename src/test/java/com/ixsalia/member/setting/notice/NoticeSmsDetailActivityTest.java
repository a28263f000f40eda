/*
 * Checks the order of the notice SMS query screen's input checks. With no phone, the query button
 * shows a toast asking for the phone. When the phone arrives in the extra_member_phone extra, it
 * fills the phone field. The same button then shows a toast asking for the date, since no date was
 * picked.
 */
package com.ixsalia.member.setting.notice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notice SMS log: a query needs the member's phone and a send date; the phone can come with the intent. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSmsDetailActivityTest {

    @Test
    public void queryAsksForPhoneThenForDate() {
        NoticeSmsDetailActivity screen = Robolectric.buildActivity(NoticeSmsDetailActivity.class).setup().get();
        screen.findViewById(R.id.btn_query).performClick();
        assertEquals(screen.getString(R.string.notice_sms_detail_input_phone), ShadowToast.getTextOfLatestToast());

        // A second screen is built with the phone in its intent, so the phone check passes and the
        // date check is reached.
        Intent withPhone = new Intent(RuntimeEnvironment.getApplication(), NoticeSmsDetailActivity.class)
                .putExtra("extra_member_phone", "13000000001");
        NoticeSmsDetailActivity other = Robolectric.buildActivity(NoticeSmsDetailActivity.class, withPhone).setup().get();
        assertEquals("13000000001", ((EditText) other.findViewById(R.id.et_member_phone)).getText().toString());
        other.findViewById(R.id.btn_query).performClick();
        // getTextOfLatestToast reads only the newest toast, so each assertion directly follows its
        // own click.
        assertEquals(other.getString(R.string.notice_sms_detail_select_date), ShadowToast.getTextOfLatestToast());
    }
}
