/*
 * Converts product types off the main thread and posts the result back to the view.
 * loadProductTypes runs the conversion on the RxJava io scheduler and wraps the list in a message
 * whose what is 1. The handler, tied to the looper of the constructing thread, passes that list to
 * setProductTypes.
 */
package com.ixsalia.promotion.presenter;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.promotion.datasource2.ProductTypeConverter;
import com.ixsalia.promotion.datasource.impl.RoutingProductTypeConverter;
import com.ixsalia.promotion.view.ProductTypeListView;

import java.util.List;

public class ProductTypeLoader {

    private ProductTypeConverter converter;
    private ProductTypeListView view;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what ==1) {
                view.setProductTypes((List<ProductTypeEntity>) msg.obj);
            }
        }
    };

    public ProductTypeLoader(Context context, ProductTypeListView view) {
        this.view = view;
        converter = new RoutingProductTypeConverter(context);
    }

    public void loadProductTypes(List<ProductTypeEntity> productTypes) {
        Schedulers.io().scheduleDirect(() -> {
            // Runs on an io thread, so the conversion must not touch views.
            List<ProductTypeEntity> types = converter.convertProductTypes(productTypes);
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = types;
            handler.sendMessage(message);
        });
    }
}
