package com.ixsalia.db.cursor;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public abstract class UseCase<Q extends UseCase.Request, P extends UseCase.Response> {
    public interface  Request {};
    public interface Response {};

    public abstract P run(Q request) throws Exception;

    /**
     * run is invoked only when call() runs, and its exceptions propagate from call().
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
