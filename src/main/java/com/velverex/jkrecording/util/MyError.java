package com.velverex.jkrecording.util;

import io.reactivex.functions.Consumer;

/**
 * The error consumer of every request: logs the failure; subclasses then tell their view.
 */
public class MyError<T extends Throwable> implements Consumer<T> {

    @Override
    public void accept(T throwable) throws Exception {
        L.e("request failed: " + throwable);
    }
}
