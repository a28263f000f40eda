/*
 * Provides a MessagePolicy whose signal sources emit a fresh plain Object each time a fixed period
 * elapses and ignore anything passed to accept. The period comes from a Builder and defaults to
 * 120 seconds.
 */
package com.ixsalia.util.message.request;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TimedRequest implements MessagePolicy {

    private final long timeout;
    private final TimeUnit unit;

    private TimedRequest(Builder builder) {
        this.timeout = builder.timeout;
        this.unit = builder.unit;
    }

    @Override
    public SignalSource findSignalSource(String name) {
        return new SignalSource() {

            @Override
            public String name() {
                return name;
            }

            @Override
            public String toString() {
                // Appends the anonymous object's default identity string to the name.
                return name + super.toString();
            }

            @Override
            public Observable<Object> output() {
                // The first emission comes after one full period, and the tick counter is replaced
                // by a new Object, so subscribers learn only the timing.
                return Observable.interval(timeout, unit, Schedulers.io()).map(l -> new Object());
            }

            @Override
            public void accept(Object o) {

            }
        };
    }

    public static class Builder {
        private long timeout = 120;
        private TimeUnit unit = TimeUnit.SECONDS;

        /**
         * The timeout and unit are set together so the period is never read with a mismatched
         * unit.
         */
        public Builder setTimeout(long timeout, TimeUnit unit) {
            this.timeout = timeout;
            this.unit = unit;
            return this;
        }

        public TimedRequest build() {
            return new TimedRequest(this);
        }
    }
}
