package app.network;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

/**
 * Тело ответа поверх уже открытого источника с заданным заголовком типа и длиной.
 */
public final class SourceBody extends ResponseBody {
    public final String contentTypeHeader;
    public final long contentLength;
    public final BufferedSource bodySource;

    public SourceBody(String contentTypeHeader, long contentLength, BufferedSource readableSource) {
        this.contentTypeHeader = contentTypeHeader;
        this.contentLength = contentLength;
        this.bodySource = readableSource;
    }

    /**
     * Returns the constructor's length unchanged, without checking it against the source.
     */
    @Override
    public final long contentLength() {
        return this.contentLength;
    }

    @Override
    public final MediaType contentType() {
        // A null header gives a null type. Any other value is handed to MediaType.parse.
        String str = this.contentTypeHeader;
        if (str != null) {
            return MediaType.parse(str);
        }
        return null;
    }

    @Override
    public final BufferedSource source() {
        return this.bodySource;
    }
}
