package com.ixsalia.main.module.hardware.weight;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ScaleEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.scale.ScaleConnectionModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The till's scale: the main screen shows the weight a network scale sends; the weigh button makes it the weighed product's quantity. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityScaleFragmentTest {

    @After
    public void closeScale() {
        ScaleConnectionModel.resetAll(0, "test");
        ScaleConnectionModel.INSTANCE.setListener(null);
    }

    @Test
    public void scaleWeightIsShownAndWeighsTheSelectedProduct() throws Exception {
        try (ServerSocket scale = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread sender = new Thread(() -> {
                try (Socket s = scale.accept()) {
                    s.getOutputStream().write("S-  1.250kg\r\n".repeat(5).getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            });
            sender.start();
            String address = "127.0.0.1:" + scale.getLocalPort();
            AppConfiguration.getInstance().setOpenPosScale(true);
            AppConfiguration.getInstance().setScaleCompanyAddress(address);
            RootApplication.getPreferences().setScaleEntity(new ScaleEntity(false, true, true, 0, address, "", ""));
            PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
            Field shared = PosActivity.class.getDeclaredField("rootViewModel");
            shared.setAccessible(true);
            PosActivityRootViewModel till = (PosActivityRootViewModel) shared.get(pos);
            till.retailMode.accept(false);
            TextView weight = pos.findViewById(R.id.tv_weight);
            for (int i = 0; i < 100 && !(weight.getText().toString().startsWith("1.250") && ScaleConnectionModel.INSTANCE.canReconnect()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("1.250 kg", weight.getText().toString());
            assertEquals(View.VISIBLE, pos.findViewById(R.id.weigh_button).getVisibility());

            ProductEntity apples = new ProductEntity(5, "Apples", 0);
            apples.setPrice(8);
            apples.setWeightFlag(true);
            till.cart.addProduct(apples);
            pos.findViewById(R.id.weigh_button).performClick();
            assertEquals(1.25, till.cart.getSelectedProduct().getSalesVolumes(), 1e-9);
            assertEquals(10.0, till.cart.getSelectedProduct().getAmount(), 1e-9);
        }
    }
}
