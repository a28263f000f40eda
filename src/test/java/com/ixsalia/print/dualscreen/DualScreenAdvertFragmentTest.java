/*
 * Drives the customer display's user-info page inside a Robolectric host activity, with
 * StandInServer's address handed over through the advert.server.url system property. The province
 * picker is opened and its fourth entry clicked. The test then waits for the district field to
 * fill and checks the city. After that it opens the city picker, which must be a dialog other than
 * the province one, and checks what it lists.
 */
package com.ixsalia.print.dualscreen;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.dialog.SelectDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Job O (the customer display's user-info page): its region pickers list the shipped city.db; a province picked brings its cities. */
@RunWith(RobolectricTestRunner.class)
public class DualScreenAdvertFragmentTest {

    /** The page's host must listen for the title's place (its onAttach refuses any other). */
    public static class Host extends FragmentActivity implements DualScreenAdvertFragment.OnTitleLocationListener {
        /**
         * The test never reads the title position, so the callback does nothing.
         */
        @Override
        public void onTitleLocated(int[] location) {
        }
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing its address keeps a later test from picking up this
        // test's server URL.
        StandInServer.stop();
        System.clearProperty("advert.server.url");
    }

    /**
     * Waits until the latest dialog is a SelectDialog and is not the one passed in, so a picker
     * already on screen is not mistaken for the new one; null accepts the first picker shown, and
     * a null latest dialog fails the instanceof check and keeps the wait going.
     */
    private static ListView pickerShown(Dialog before) throws InterruptedException {
        StartProgram.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog().findViewById(R.id.body);
    }

    @Test
    public void aProvincePickedFillsItsFirstCityAndDistrictAndTheCityPickerListsItsCities() throws Exception {
        // The property is set before the host and page exist, so the server address is already in
        // place when the page starts.
        System.setProperty("advert.server.url", StandInServer.start());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DualScreenAdvertFragment page = new DualScreenAdvertFragment();
        // commitNow attaches the page at once, so requireView on the next lines already has a
        // view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView city = page.requireView().findViewById(R.id.tvAdvertCity);
        TextView district = page.requireView().findViewById(R.id.tvAdvertArea);

        page.requireView().findViewById(R.id.tvAdvertProvince).performClick();
        ListView provinces = pickerShown(null);
        // Five provinces are listed from the shipped city.db.
        assertEquals(5, provinces.getAdapter().getCount());
        // Position 3, with id 3, picks the fourth province.
        provinces.performItemClick(provinces.getAdapter().getView(3, null, provinces), 3, 3);
        // The district is filled some time after the click, so the test waits on it and then
        // expects the city to be set already.
        StartProgram.waitFor(() -> "越秀区".contentEquals(district.getText()));
        assertEquals("广州市", city.getText().toString());

        // Kept so pickerShown skips the province dialog and waits for the city picker.
        Dialog provinceDialog = ShadowDialog.getLatestDialog();
        city.performClick();
        ListView cities = pickerShown(provinceDialog);
        // The picked province lists two cities, and the second row's R.id.text shows 深圳市.
        assertEquals(2, cities.getAdapter().getCount());
        assertEquals("深圳市", ((TextView) cities.getAdapter().getView(1, null, cities).findViewById(R.id.text)).getText().toString());
    }
}
