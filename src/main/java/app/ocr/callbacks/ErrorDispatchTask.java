/*
 * Turns an IOException into a DataResponse2 with code -1, the exception message (an empty string
 * if it has none) and null data, then hands it to the host's failureCallback. The callback is read
 * when the task runs, so if it is null by then nothing happens.
 */
package app.ocr.callbacks;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public final class ErrorDispatchTask implements Runnable {
    public final HttpCallback host;
    public final IOException error;

    public ErrorDispatchTask(HttpCallback host, IOException error) {
        this.host = host;
        this.error = error;
    }

    @Override
    public final void run() {
        Function1 callback = host.failureCallback;
        if (callback != null) {
            String message = error.getMessage();
            callback.invoke(new DataResponse2(-1, message == null ? "" : message, null));
        }
    }
}
