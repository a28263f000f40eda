/*
 * Opens the mall screen from the settings page through StartProgram and checks that its WebView
 * loaded the mall index URL from ServerUrls with a language parameter appended.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertTrue;


import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mall: the settings' mall page opens the mall screen on the mall's index page. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Test
    public void theMallPageOpensTheMallIndex() {
        Mall mall = StartProgram.openFromSettingsPage(R.string.pos_setting_page_mall, R.id.pos_mall, Mall.class);
        com.tencent.smtt.sdk.WebView web = mall.findViewById(R.id.webview);
        // Only the part up to "language=" is checked, and the full URL serves as the failure
        // message.
        assertTrue(web.getUrl(), web.getUrl().startsWith(ServerUrls.INSTANCE.mallIndex() + "?language="));
    }
}
