/*
 * Response that wraps a single value of any type, fixed at construction.
 */
package app.holder;

import com.ixsalia.db.cursor.UseCase;

public class ValueHolder<T> implements UseCase.Response {
    public final T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
