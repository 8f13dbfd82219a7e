package resolver;

import com.fenvetra.alpha.WAException;

import java.io.File;
import java.io.Serializable;

/**
 * Fetches what a parsed answer points to. Results keep it, so it must be serializable.
 */
public interface ImageResolver extends Serializable {
    /** Returns the body of url. */
    byte[] fetch(String url) throws WAException;

    /** Stores the body of url as a file in dir and returns that file. */
    File download(String url, File dir) throws WAException;
}
