/*
 * Connects EditText input to RxJava streams. bindDebouncedText sets the starting text, then emits
 * typed text without grouping commas after a 300 ms pause, delivered on the main thread;
 * bindDoubleInput and bindInput convert that text and push each changed value into a
 * BehaviorRelay, returning the Disposable that stops it. selectionPreservingSetter goes the other
 * way, writing values into the field.
 */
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
import io.reactivex.subjects.PublishSubject;

import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.concurrent.TimeUnit;

public class EditTextBinder {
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
        final PublishSubject<String> subject = PublishSubject.create();
        // Only decimal starting values are reformatted to the formatter's precision; whole numbers
        // are set as given.
        if (initValue.contains(".")) {
            editText.setText(NumberFormatter.INSTANCE.formatWithPrecision(initValue));
        } else {
            editText.setText(initValue);
        }
        // The listener is added after the starting text is set, so that value is never emitted.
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
                // Empty text is never pushed, so clearing the field sends nothing.
                if (null != subject && !TextUtils.isEmpty(num)) {
                    if (num.contains(",")) {
                        // Grouping commas are stripped, so "1,234.5" is emitted as "1234.5".
                        num = num.replace(",", "");
                    }
                    subject.onNext(num);
                }
            }
        });
        // The subject only passes on edits made while subscribed; debounce keeps the last value of
        // a burst of typing.
        return subject
                .debounce(300, TimeUnit.MILLISECONDS)
                .takeWhile(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .distinctUntilChanged()
                .switchMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String number) throws Exception {
                        return Observable.just(number);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The filter drops text matching -?\.?, that is "", "-", "." and "-.", which are not numbers
     * yet, while "-.5" passes. After parsing, repeats are compared by value, so "1" then "1.0"
     * emits 1.0 once.
     */
    public static Disposable bindDoubleInput(EditText editText, String initValue, BehaviorRelay<Double> callback) {
        return bindDebouncedText(editText, initValue)
                .filter(s -> !s.matches("-?\\.?"))
                .map(new StringToDouble())
                .distinctUntilChanged()
                .subscribe((Consumer) callback);
    }

    private static class StringToDouble implements Function<String, Double> {
        @Override
        public Double apply(String input) throws Exception {
            // Partial input such as "-" or "." is filtered out before this, as it is no number yet.
            return Double.parseDouble(input);
        }
    }

    /**
     * Same path without a filter, so transform must accept any non-empty text; repeats are
     * compared on the transformed value.
     */
    public static <T> Disposable bindInput(EditText editText, String initValue, Function<String, T> transform, BehaviorRelay<T> callback) {
        return bindDebouncedText(editText, initValue)
                .map(transform)
                .distinctUntilChanged()
                .subscribe((Consumer) callback);
    }
}
