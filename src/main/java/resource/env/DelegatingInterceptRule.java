/*
 * Adapts an optional URL rule, forwarding the decision to it and accepting every URL when no rule
 * was configured.
 */
package resource.env;

import offline.resource.UrlInterceptor;

public final class DelegatingInterceptRule implements UrlInterceptor {
    private UrlInterceptor delegate;

    public DelegatingInterceptRule(UrlInterceptor delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldIntercept(String url) {
        if (delegate != null) {
            return delegate.shouldIntercept(url);
        }
        return true;
    }

}
