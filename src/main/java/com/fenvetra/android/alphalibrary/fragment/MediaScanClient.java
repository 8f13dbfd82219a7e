package com.fenvetra.android.alphalibrary.fragment;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans path once connected. connection and path must be assigned before the connect callback
 * fires. Disconnects once the scan completes.
 */
public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection connection;
    public String path;

    @Override
    public final void	onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    @Override
    public final void	onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
