/*
 * Forwards result messages to an optional callback and discards them when none was supplied, so
 * callers need no null check.
 */
package resource.env;

import offline.resource.ResultCallback;

public final class DelegatingMessageLogger implements ResultCallback {
    private ResultCallback delegate;

    public DelegatingMessageLogger(ResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(String message) {
        if (delegate != null) {
            delegate.onResult(message);
        }
    }
}
