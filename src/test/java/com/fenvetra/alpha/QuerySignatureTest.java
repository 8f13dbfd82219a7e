package com.fenvetra.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetra.alpha.impl.WAQueryImpl;

import java.io.File;

import org.junit.Test;

/** The signature QueryTask computes over a query's parameters reaches the query's URL once. */
public class QuerySignatureTest {
    @Test
    public void signatureGoesIntoTheUrlButNotIntoWhatIsSigned() {
        WAEngine engine = new WAEngine(new File("."), "test-appid");
        engine.c("plaintext");
        WAQueryImpl query = new WAQueryImpl(engine, false);
        query.F("2+2");
        query.R("0123abcd");
        String url = engine.buildUrl(query, "", 0);
        assertTrue(url, url.endsWith("&sig=0123abcd"));
        for (String[] pair : query.u()) {
            assertFalse("sig".equals(pair[0]));
        }
        // A pod-state query starts from a copy of the shown one and is signed anew.
        WAQueryImpl copy = query.copy();
        copy.R("ffff0000");
        String copyUrl = engine.buildUrl(copy, "", 0);
        assertEquals(copyUrl.indexOf("&sig="), copyUrl.lastIndexOf("&sig="));
        assertTrue(copyUrl, copyUrl.endsWith("&sig=ffff0000"));
    }
}
