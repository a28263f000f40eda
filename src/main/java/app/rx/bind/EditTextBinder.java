package app.rx.bind;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.ixsalia.util.helpers.NumberFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class EditTextBinder {
    /**
     * Replaces the text but keeps the cursor, clamped to the new length. A cursor at 5 with new
     * text "12" ends at 2.
     */
    @CheckResult
    @NonNull
    public static Consumer<? super CharSequence> selectionPreservingSetter(final @NonNull EditText editText) {
        return new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence t) {
                int start = editText.getSelectionStart();
                editText.setText(t);
                editText.setSelection(Math.min(start, t.length()));
            }
        };
    }

    public static Observable<String> bindDebouncedText(EditText editText, String initValue) {
        final h.b.m0.b<String> subject = h.b.m0.b.l();
        // Values with a decimal point go through formatWithPrecision; others are shown as given.
        // initValue must not be null.
        if (initValue.contains(".")) {
            editText.setText(NumberFormatter.INSTANCE.formatWithPrecision(initValue));
        } else {
            editText.setText(initValue);
        }
        // The text is set before the watcher is added, so the initial value is never pushed to the
        // subject.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                // Empty text is never pushed. Grouping commas are stripped, so "1,234.5" arrives
                // as "1234.5" and can be parsed as a number.
                if (null != subject && !TextUtils.isEmpty(num)) {
                    if (num.contains(",")) {
                        num = num.replace(",", "");
                    }
                    subject.onNext(num);
                }
            }
        });
        subject
                .a(300, TimeUnit.MILLISECONDS)
                .c(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .a()
                .f(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String number) throws Exception {
                        return Observable.a(number);
                    }
                })
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread());
        return subject;
    }


    public static Disposable bindDoubleInput(EditText editText, String initValue, g.e.b.b<Double> callback) {
        return bindDebouncedText(editText, initValue)
                .d(new StringToDouble())
                .a()
                .b((Consumer) callback);
    }

    private static class StringToDouble implements Function<String, Double> {
        @Override
        public Double apply(String input) throws Exception {
            // Throws NumberFormatException for partial input such as "-" or ".".
            return Double.parseDouble(input);
        }
    }

    /**
     * Same as bindDoubleInput, but a caller-supplied conversion takes the place of StringToDouble.
     */
    public static <T> Disposable bindInput(EditText editText, String initValue, Function<String, T> transform, g.e.b.b<T> callback) {
        return bindDebouncedText(editText, initValue)
                .d(transform)
                .a()
                .b((Consumer) callback);
    }
}
