package a1;

import app.auth.AccountUrls;
import app.auth.OAuthClient;

import com.github.scribejava.core.httpclient.jdk.JDKHttpClientConfig;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

/**
 * The application's data cache: holds the OAuth client that signs the account, Pro query and
 * billing requests, made on first use with the app's consumer key and secret.
 */
public final class HistoryLoadTarget {
    public final int kind;
    private OAuthClient requestExecutor;

    public HistoryLoadTarget(int kind) {
        this.kind = kind;
    }

    public final synchronized OAuthClient getRequestExecutor() {
        if (requestExecutor == null) {
            WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
            requestExecutor = new OAuthClient(new AccountUrls(), app.consumerKey, app.consumerSecret,
                    JDKHttpClientConfig.defaultConfig());
        }
        return requestExecutor;
    }
}
