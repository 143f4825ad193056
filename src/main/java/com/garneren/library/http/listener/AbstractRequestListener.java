/*
 * Base listener that adds a cancellation flag and a no-op progress callback. Subclasses call
 * checkIfCanceled where they want a cancelled request to stop.
 */
package com.garneren.library.http.listener;

import com.garneren.library.http.RequestInterruptedException;

public abstract class AbstractRequestListener implements IRequestListener {

    /**
     * Set by cancel and never cleared here, so a listener stays cancelled once cancelled.
     */
    public boolean isCancelled;

    protected void cancel() {
        isCancelled = true;
    }

    /**
     * Throws so cancellation leaves through the same exception path as I/O failures.
     */
    protected void checkIfCanceled() throws RequestInterruptedException {
        if (isCancelled)
            throw new RequestInterruptedException("request has been cancelled");
    }

    @Override
    public void onProgressUpdate(int max, int progress) {
    }
}
