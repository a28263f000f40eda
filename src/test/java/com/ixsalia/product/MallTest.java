package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mall (Q8): the settings' mall page opens the mall screen on the mall's index page. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Test
    public void theMallPageOpensTheMallIndex() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ViewGroup menu = hub.findViewById(R.id.main_setting_menu);
        menu.getChildAt(12).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        hub.findViewById(R.id.pos_mall).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(Mall.class.getName(), started.getComponent().getClassName());

        Mall mall = Robolectric.buildActivity(Mall.class, started).setup().get();
        com.tencent.smtt.sdk.WebView web = mall.findViewById(R.id.webview);
        assertTrue(web.getUrl(), web.getUrl().startsWith(ServerUrls.INSTANCE.mallIndex() + "?language="));
    }
}
