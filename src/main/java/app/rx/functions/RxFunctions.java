/*
 * Holds reusable RxJava functions for pipelines: an error consumer that prints stack traces,
 * formatters that turn Double amounts or order totals into display strings through
 * NumberFormatter, and small Boolean and collection mappers. The formatters close over the given
 * context and flag and can be used in map steps.
 */
package app.rx.functions;

import android.content.Context;

import com.ixsalia.entity.OrderAmountEntity;
import com.ixsalia.util.helpers.NumberFormatter;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Collection;

public class RxFunctions {
    static {
        new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                /*ignore*/
            }
        };
    }

    /**
     * Prints only: the error is not rethrown, so the stream ends quietly apart from the log.
     */
    public static final Consumer<Throwable> errorConsumerAndPrint = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
            throwable.printStackTrace();
        }
    };

    /**
     * 格式化金额，Infinity 和 NaN 直接转成字符串
     */
    public static Function<Double, String> moneyFormatter(final Context context, final boolean isQtyOrAmountOrPrice) {
        return new Function<Double, String>() {
            @Override
            public String apply(@NonNull Double aDouble) throws Exception {
                // String concatenation gives "Infinity", "-Infinity" or "NaN", e.g. 1.0 / 0
                // becomes "Infinity".
                return aDouble.isInfinite() || aDouble.isNaN() ? "" + aDouble : NumberFormatter.INSTANCE.formatObject(context, aDouble, isQtyOrAmountOrPrice);
            }
        };
    }

    /**
     * 格式化数量和金额，Infinity 和 NaN 直接转成字符串；数量总是按 false 格式化
     */
    public static Function<OrderAmountEntity<Double>, OrderAmountEntity<String>> moneyEntityFormatter(final Context context, final boolean isQtyOrAmountOrPrice) {
        return doubleOrderAmountEntity -> {
            // Each total is checked on its own, so a NaN amount becomes "NaN" while a finite
            // quantity is still formatted.
            String quantity = doubleOrderAmountEntity.getTotalQty().isInfinite() || doubleOrderAmountEntity.getTotalQty().isNaN()
                    ? "" + doubleOrderAmountEntity.getTotalQty() : NumberFormatter.INSTANCE.formatObject(context, doubleOrderAmountEntity.getTotalQty(), false);
            String amount = doubleOrderAmountEntity.getTotalAmount().isInfinite() || doubleOrderAmountEntity.getTotalAmount().isNaN()
                    ? "" + doubleOrderAmountEntity.getTotalAmount() : NumberFormatter.INSTANCE.formatObject(context, doubleOrderAmountEntity.getTotalAmount(), isQtyOrAmountOrPrice);
            String discountAmount = doubleOrderAmountEntity.getPromotionAmount().isInfinite() || doubleOrderAmountEntity.getPromotionAmount().isNaN()
                    ? "" + doubleOrderAmountEntity.getPromotionAmount() : NumberFormatter.INSTANCE.formatObject(context, doubleOrderAmountEntity.getPromotionAmount(), isQtyOrAmountOrPrice);
            // The promotion name is passed through unchanged.
            return new OrderAmountEntity<>(quantity, amount, discountAmount, doubleOrderAmountEntity.getPromotionName());
        };
    }

    public static Function<Boolean, Boolean> negate() {
        return new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                // Unboxing means a null input throws NullPointerException.
                return !aBoolean;
            }
        };
    }

    /**
     * Pairs with negate when a non-empty check is needed.
     */
    public static Function<Collection<?>, Boolean> isEmptyCollection() {
        return new Function<Collection<?>, Boolean>() {
            @Override
            public Boolean apply(@NonNull Collection<?> list) throws Exception {
                return list.isEmpty();
            }
        };
    }
}
