/*
 * Delivers the stored response to the owner's callback when run. The callback is read at run time,
 * not at construction, so a callback cleared in between means nothing is delivered.
 */
package app.ocr.callbacks;

import kotlin.jvm.functions.Function1;

public final class ResultDispatchTask implements Runnable {
    public final ResponseHandler owner;
    public final DataResponse2 argument;

    public ResultDispatchTask(ResponseHandler owner, DataResponse2 argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Function1 callback = this.owner.callback;
        if (callback != null) {
            callback.invoke(this.argument);
        }
    }
}
