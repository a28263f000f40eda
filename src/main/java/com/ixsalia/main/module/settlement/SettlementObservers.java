/*
 * Collects small RxJava callbacks for settlement streams. Two consumers push text or focus changes
 * into views, and several functions map between text and Double. Two functions read the latest
 * value of a BehaviorRelay, and a predicate filters pay types. Each keeps no state apart from the
 * views or relay passed in.
 */
package com.ixsalia.main.module.settlement;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.main.paytype.PayTypeInfo;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class SettlementObservers {
    public static Consumer<String> textFillConsumer(@NonNull Dialog dialog, EditText editText, TextView textView) {
        return new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Text reaches textView only while editText holds the dialog's focus, so only the
                // field being edited drives it; a null dialog, string or textView makes the call
                // do nothing.
                if (dialog != null && dialog.getCurrentFocus() == editText
                        && s != null && textView != null) {
                    textView.setText(s);
                }
            }
        };
    }

    public static Consumer<Boolean> discountFocusConsumer(EditText editText) {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // True shows the toast saying this pay type does not take part in the discount and
                // leaves focus unchanged; false moves focus to editText. A null value throws on
                // unboxing.
                if (aBoolean) {
                    ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.pos_pay_not_partake_discount);
                } else {
                    editText.requestFocus();
                }
            }
        };
    }

    public static class StringToDoubleFunction implements Function<String, Double> {
        @Override
        public Double apply(String s) throws Exception {
            // "12.5" becomes 12.5; empty or non-numeric text throws NumberFormatException, which
            // inside map ends the stream with onError.
            return Double.parseDouble(s);
        }
    }

    public static class DoubleToFormattedString implements Function<Double, String> {
        @Override
        public String apply(Double result) throws Exception {
            // The output format is whatever formatSmart produces for the value.
            return NumberFormatter.INSTANCE.formatSmart(result);
        }
    }

    public static class DoubleToStringFunction implements Function<Double, String> {
        /**
         * Read on every apply, so it must already hold a value before the first emission.
         */
        BehaviorRelay<Double> source;

        public DoubleToStringFunction(BehaviorRelay<Double> resultCallback) {
            source = resultCallback;
        }

        /**
         * The incoming value is ignored; the text always comes from source.getValue(), which must not be
         * null.
         */
        @Override
        public String apply(Double value) throws Exception {
            return NumberFormatter.INSTANCE.formatWithThousands(source.getValue().toString());
        }
    }

    public static class BooleanValueFunction implements Function<Object, Boolean> {
        private BehaviorRelay<Boolean> source;

        public BooleanValueFunction(BehaviorRelay<Boolean> source) {
            this.source = source;
        }

        /**
         * Ignores value and returns source.getValue(); a null value there throws on unboxing.
         */
        @Override
        public Boolean apply(Object value) throws Exception {
            return source.getValue().booleanValue();
        }
    }

    public static class NonNullFieldPredicate implements Predicate<PayTypeInfo> {

        @Override
        public boolean test(PayTypeInfo payTypeInfo) throws Exception {
            // Pay types whose detail is null are dropped from the stream.
            return payTypeInfo.detail != null;
        }
    }
}
