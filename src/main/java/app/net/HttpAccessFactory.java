package app.net;

import app.http.DefaultHttpAccess;

/**
 * Holds the one HttpAccess all engines share; WAEngine creates it under this class's lock.
 */
public class HttpAccessFactory {
    public static DefaultHttpAccess shared;
}
