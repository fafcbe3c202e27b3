/*
 * RxJava error consumer that writes each throwable it receives, with its stack trace, to the
 * Android error log.
 */
package com.peltebex.larkcore;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * 错误处理
 */
public class DefaultErrorConsumer implements Consumer<Throwable> {

    private static final String TAG = "DefaultErrorConsumer";

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(TAG, "error happened: ", throwable);
    }
}
