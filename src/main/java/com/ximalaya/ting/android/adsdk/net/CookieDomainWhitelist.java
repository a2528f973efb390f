/*
 * Keeps a set of domains, starting with ximalaya.com, and lets isDomainAllowed decide whether a
 * URL's host is one of them or a subdomain of one. loadDomainsFromConfig reads the
 * "domainWithcookie" entry from JsonConfigStore asynchronously and adds each non-empty string in
 * its JSON array to the same set. The single instance lives in Holder, so every lookup and config
 * load works on one shared set.
 */
package com.ximalaya.ting.android.adsdk.net;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.config.ValueCallback2;

import org.json.JSONArray;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CookieDomainWhitelist {
    /**
     * Put into the set on construction and added back if the set is empty after a config load.
     */
    String defaultDomain = "ximalaya.com";
    Set<String> domains;

    /**
     * domains has no initializer, so this check passes and the set starts with only the default
     * domain.
     */
    private CookieDomainWhitelist() {
        if (this.domains == null) {
            this.domains = new HashSet();
            this.domains.add(this.defaultDomain);
        }
    }

    private static CookieDomainWhitelist getInstance() {
        return Holder.getInstance();
    }

    /**
     * Empty entries are skipped and the HashSet drops duplicates; a null list would throw when
     * iterated.
     */
    private void addDomains(List<String> list) {
        if (this.domains == null) {
            this.domains = new HashSet();
            this.domains.add(this.defaultDomain);
        }
        for (String domain : list) {
            if (!TextUtils.isEmpty(domain)) {
                this.domains.add(domain);
            }
        }
    }

    /**
     * Checks whether the host of the given url is one of the whitelisted domains or a subdomain of one.
     */
    public final boolean isDomainAllowed(String address) {
        // Empty input returns false. A string that is not a valid URL is used as the host itself.
        URL url;
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        if (url != null) {
            address = url.getHost();
        }
        // Matching ignores case and one leading dot, so ".ximalaya.com" works like "ximalaya.com".
        // Example: host "a.ximalaya.com" ends with ".ximalaya.com" and matches, while
        // "notximalaya.com" does not because the dot is required.
        for (String domain : this.domains) {
            String host = address.toLowerCase();
            String allowedDomain = domain.toLowerCase();
            if (allowedDomain.startsWith(".")) {
                allowedDomain = allowedDomain.substring(1);
            }
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(allowedDomain)
                    && (host.equals(allowedDomain) || host.endsWith("." + allowedDomain))) {
                return true;
            }
        }
        return false;
    }

    public static final class Holder {
        /**
         * Created eagerly when Holder is first loaded.
         */
        private static CookieDomainWhitelist INSTANCE = new CookieDomainWhitelist();

        private Holder() {
        }

        public static CookieDomainWhitelist getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Entries from config are only added, never removed, so earlier entries and the default stay
     * in the set. Invalid JSON is printed and leaves the set as it was.
     */
    public void loadDomainsFromConfig() {
        JsonConfigStore.ConfigInstanceHolder.getInstance().getStringAsync("domainWithcookie", new ValueCallback2<String>() {
            private void parseDomains(String s) {
                if (XmAdSdk.InstanceHolder.getInstance().isDebug()) {
                    Logger2.info("------msg", "domainWith cookie = " + s);
                }
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONArray jSONArray = new JSONArray(s);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            // optString turns non-string array items into strings; empty ones are
                            // skipped.
                            if (!TextUtils.isEmpty(jSONArray.optString(i))) {
                                CookieDomainWhitelist.this.domains.add(jSONArray.optString(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (CookieDomainWhitelist.this.domains.isEmpty() || CookieDomainWhitelist.this.domains.size() <= 0) {
                    CookieDomainWhitelist.this.domains.add(CookieDomainWhitelist.this.defaultDomain);
                }
                Logger2.info("-----msg", "cookie white list config = " + CookieDomainWhitelist.this.domains);
            }

            @Override
            public final void accept(String json) {
                parseDomains(json);
            }
        });
    }
}
