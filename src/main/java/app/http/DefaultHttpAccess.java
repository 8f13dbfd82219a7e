package app.http;

import app.net.HttpAccess;
import f8.UserAgentHttpTransport;

import com.fenvetra.alpha.WAException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection access; every request carries the user agent last set.
 */
public class DefaultHttpAccess implements HttpAccess, UserAgentHttpTransport {
    private static final long serialVersionUID = 1L;
    private volatile String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public byte[] fetch(String url) throws WAException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(url, out);
        return out.toByteArray();
    }

    // The file name is the URL's hash, so one URL is stored once per folder; its extension is the
    // content's kind (image/gif gives .gif), which the copies that the app saves keep.
    public File download(String url, File dir) throws WAException {
        File file = new File(dir, "wa" + Integer.toHexString(url.hashCode()));
        String type;
        try (OutputStream out = new FileOutputStream(file)) {
            type = copy(url, out);
        } catch (WAException e) {
            file.delete();
            throw e;
        } catch (IOException e) {
            file.delete();
            throw new WAException(e);
        }
        String kind = type == null || type.indexOf('/') < 0 ? "bin" : type.replaceAll("^[^/]*/([\\w.-]*).*$", "$1");
        File named = new File(dir, file.getName() + "." + kind);
        return file.renameTo(named) ? named : file;
    }

    /** Copies the content at the URL to out; returns its Content-Type (null when the server names none). */
    private String copy(String url, OutputStream out) throws WAException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new WAException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return connection.getContentType();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new WAException(e);
        }
    }
}
