package app.auth;

import com.github.scribejava.core.builder.api.DefaultApi10a;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

public final class AccountUrls extends DefaultApi10a {
    public static String host;
    public static final WolframAlphaBaseApplication config = WolframAlphaBaseApplication.sharedInstance;

    /**
     * Each branch checks the string's hash first and then confirms with equals. "test", "test2"
     * and "current" give the test host, and "devel" and "devel2" give the devel host.
     * "production2", or any other name, gives the production host. A null apiServer throws at
     * hashCode.
     */
    public static String accountHost() {
        String server = config.apiServer;
        int iHashCode = server.hashCode();
        if (iHashCode != -1490999655) {
            if (iHashCode != -1335160778) {
                if (iHashCode != 3556498) {
                    if (iHashCode != 95477628) {
                        if (iHashCode != 110251488) {
                            if (iHashCode == 1126940025 && server.equals("current")) {
                                return "account.test.vendor.example";
                            }
                        } else if (server.equals("test2")) {
                            return "account.test.vendor.example";
                        }
                    } else if (server.equals("devel")) {
                        return "account.devel.vendor.example";
                    }
                } else if (server.equals("test")) {
                    return "account.test.vendor.example";
                }
            } else if (server.equals("devel2")) {
                return "account.devel.vendor.example";
            }
        } else if (server.equals("production2")) {
            return "account.vendor.example";
        }
        return "account.vendor.example";
    }

    @Override
    public final String getAccessTokenEndpoint() {
        return "https://" + accountHost() + "/auth/access-token";
    }

    @Override
    public final String getRequestTokenEndpoint() {
        return "https://" + accountHost() + "/auth/request-token";
    }

    @Override
    protected final String getAuthorizationBaseUrl() {
        return "https://" + accountHost() + "/auth/confirm-access";
    }
}
