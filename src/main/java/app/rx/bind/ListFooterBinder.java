/*
 * Builds a Consumer that shows the list footer on true and hides it on false.
 */
package app.rx.bind;

import android.view.View;
import android.widget.ListView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class ListFooterBinder {
    public static Consumer<Boolean> footerVisibility(final ListView listView, final View footer) {
        return new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // Removing first keeps repeated true values from adding the footer twice.
                    listView.removeFooterView(footer);
                    listView.addFooterView(footer);
                } else {
                    listView.removeFooterView(footer);
                }
            }
        };
    }
}
