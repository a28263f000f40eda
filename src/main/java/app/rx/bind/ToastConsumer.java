/*
 * Builds an RxJava Consumer that shows each string it receives as a toast through ToastUtils, for
 * use as a subscriber's onNext.
 */
package app.rx.bind;

import android.content.Context;

import com.ixsalia.util.helpers.ToastUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class ToastConsumer {
    public static Consumer<String> toastConsumer(final Context context) {
        return new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                ToastUtils.INSTANCE.showText(s);
            }
        };
    }
}
