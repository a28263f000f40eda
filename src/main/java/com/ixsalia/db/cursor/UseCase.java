/*
 * Wraps a request-to-response operation, written once in run, for callers that either block on it
 * or use RxJava.
 */
package com.ixsalia.db.cursor;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public abstract class UseCase<Q extends UseCase.Request, P extends UseCase.Response> {
    public interface  Request {};
    public interface Response {};

    public abstract P run(Q request) throws Exception;

    /** runs the use case on the calling thread (the form the order details screen calls) */
    public P execute(Q request) {
        try {
            return run(request);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * run is deferred until subscription, and any exception it throws reaches the subscriber as an
     * error.
     */
    public Single<P> execute2(Q request) {
        return Single.fromCallable(new Callable<P>() {
            @Override
            public P call() throws Exception {
                return run(request);
            }
        });
    }
}
