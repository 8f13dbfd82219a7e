/*
 * Holds the server, path and appid for a remote query API, builds request URLs for several request
 * kinds, and creates query results from response bytes. Every engine shares one process-wide
 * HttpAccess, created lazily the first time an engine is built. Query results receive that
 * HttpAccess and the download directory. URLs for kinds 2 and 6 depend on setImageQuery having
 * stored the host, server and upload id first.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;

import app.http.DefaultHttpAccess;
import app.net.HttpAccess;
import app.net.HttpAccessFactory;

import java.io.File;

public class WAEngine extends WAQueryParametersImpl {
    private static final long serialVersionUID = -5237279408150019312L;
    private final String IMAGE_UPLOAD_PATH = "/v2/upload";
    private String apiServer = "api.wolframalpha.com";
    private String appid;
    final HttpAccess http;
    File downloadDir;
    private String mImageQueryHost;
    private String mImageQueryServer;
    private String mImageUploadId;
    private String path = "/v2/query";

    public WAEngine(File downloadDir, String appid) {
        DefaultHttpAccess sharedHttp;
        // Locking on the factory class means concurrent constructors create only one
        // DefaultHttpAccess and all of them receive it.
        synchronized (HttpAccessFactory.class) {
            if (HttpAccessFactory.shared == null) {
                HttpAccessFactory.shared = new DefaultHttpAccess();
            }
            sharedHttp = HttpAccessFactory.shared;
        }
        this.http = sharedHttp;
        // When no directory is given, falls back to java.io.tmpdir; if that property is null too,
        // downloadDir stays null and is passed on as null to results.
        if (downloadDir != null) {
            this.downloadDir = downloadDir;
        } else {
            String property = System.getProperty("java.io.tmpdir");
            if (property != null) {
                this.downloadDir = new File(property);
            }
        }
        this.appid = appid;
    }

    public final HttpAccess getHttpAccess() {
        return this.http;
    }

    public final WAQueryResultImpl createQueryResult(WAQuery query, byte[] bytes) throws WAException {
        // Each result gets the query, the raw response bytes, the shared http and downloadDir.
        return new WAQueryResultImpl(query, bytes, this.http, this.downloadDir);
    }

    // Builds the request URL; kind selects the server, path and parameters used.
    public final String buildUrl(WAQuery query, String url, int kind) {
        if (kind == 0) {
            // The query's string form is appended directly after the appid.
            return "https://" + this.apiServer + this.path + "?appid=" + this.appid + query;
        }
        if (kind == 1) {
            // Ignores both query and url, and always requests jpg data.
            return "https://" + this.apiServer + "/v2/upload?appid=" + this.appid + "&dataformat=jpg";
        }
        if (kind != 2) {
            // Kinds 3 and 4 return url unchanged, and kind 5 appends the appid to it. Kind 6
            // builds an upload URL on the image host with uploadid and s. Kind 7 uses query.s() as
            // the base when it is non-empty and adds /api only if path lacks "api"; for example,
            // base X with path /v2/query gives X/api/v2/query, otherwise it falls back to the kind
            // 0 form. Any other kind gives "".
            return (kind != 3 && kind != 4) ? kind != 5 ? kind != 6 ? kind != 7 ? "" : (((WAQueryParametersImpl) query).s() == null || ((WAQueryParametersImpl) query).s().isEmpty()) ? "https://" + this.apiServer + this.path + "?appid=" + this.appid + query : ((WAQueryParametersImpl) query).s() + (this.path.contains("api") ? "" : "/api") + this.path + "?appid=" + this.appid + query : this.mImageQueryHost + "/api/v2/upload?appid=" + this.appid + "&uploadid=" + this.mImageUploadId + "&s=" + this.mImageQueryServer : url + "&appid=" + this.appid : url;
        }
        // Kind 2: image query host plus /api and the configured path.
        return this.mImageQueryHost + "/api" + this.path + "?appid=" + this.appid + query;
    }

    /**
     * Must run before buildUrl with kind 2 or 6; until then, those URLs contain the text null.
     */
    public final void setImageQuery(String imageQueryHost, String imageQueryServer, String imageUploadId) {
        this.mImageQueryHost = imageQueryHost;
        this.mImageQueryServer = imageQueryServer;
        this.mImageUploadId = imageUploadId;
    }

    public WAEngine(String appid, String apiServer, String path, File downloadDir) {
        // Delegating first sets the shared http and downloadDir; the server and path defaults are
        // then overwritten.
        this(downloadDir, appid);
        this.apiServer = apiServer;
        this.path = path;
    }
}
