package app.network;

import com.google.android.gms.internal.mlkit_vision_common.q9_2;

import kb.o_2;

import kotlin.text.Regex;

import ua.p_2;
import ua.y_2;

/**
 * Тело ответа поверх уже открытого источника с заданным заголовком типа и длиной.
 */
public final class SourceBody extends y_2 {
    public final String contentTypeHeader;
    public final long contentLength;
    public final o_2 bodySource;

    public SourceBody(String contentTypeHeader, long contentLength, o_2 readableSource) {
        this.contentTypeHeader = contentTypeHeader;
        this.contentLength = contentLength;
        this.bodySource = readableSource;
    }

    /**
     * Returns the constructor's length unchanged, without checking it against the source.
     */
    @Override
    public final long b() {
        return this.contentLength;
    }

    @Override
    public final p_2 k() {
        // A null header gives a null type. Any other value is handed to q9_2.b.
        String str = this.contentTypeHeader;
        if (str != null) {
            Regex regex = p_2.c;
            return q9_2.b(str);
        }
        return null;
    }

    @Override
    public final kb.g l() {
        return this.bodySource;
    }
}
