/*
 * Logs any Throwable handed to it at error level with its stack trace, for use as an RxJava error
 * consumer.
 */
package com.peltebex.larksdkcommon;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class DefaultErrorConsumer implements Consumer<Throwable> {
    private static final String TAG = "DefaultErrorConsumer";

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(TAG, "error happened: ", throwable);
    }
}
