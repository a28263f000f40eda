/*
 * Adds the WeChat shop product management fragment to a plain FragmentActivity under Robolectric,
 * checks the product row's label, and checks that clicking the row starts the product picture
 * management activity.
 */
package com.ixsalia.pos.industry.weiorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.pos.ProductPictureManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat shop product management: its product display row opens the product picture management. */
@RunWith(RobolectricTestRunner.class)
public class WeshopProductManageFragmentTest {

    @Test
    public void theProductRowOpensThePictureManagement() {
        // A plain FragmentActivity is enough as a host; the fragment needs no particular parent
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeshopProductManageFragment page = new WeshopProductManageFragment();
        // commitNow adds the fragment at once, so its views exist before the assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // The label string comes from the db module's resources.
        assertEquals(host.getString(com.ixsalia.db.R.string.picture_and_hot_product),
                page.container.productManage.centerText.getView().getText().toString());
        // Clicking the row starts an activity on the host, which shadowOf(host) then reports.
        page.container.productManage.getView().performClick();
        assertEquals(ProductPictureManagementActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
