package com.ixsalia.pos.domain.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The domain list from the config server: an answer that is no JSON (an error page) leaves the stored list as it was. */
@RunWith(RobolectricTestRunner.class)
public class DomainManagerTest {

    @Test
    public void anErrorPageInPlaceOfTheDomainListIsNotStored() {
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        String stored = "{\"online\":\"http://127.0.0.1:1\"}";
        prefs.setDomainJson(stored);

        new DomainManager.UpdateCallback().onData("<html><body>502 Bad Gateway</body></html>");

        assertEquals(stored, prefs.getDomainJson());
        assertTrue(DomainManager.INSTANCE.applyRemoteDomains()); // what the next start reads
    }
}
