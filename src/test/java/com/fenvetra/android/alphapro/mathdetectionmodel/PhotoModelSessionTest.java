package com.fenvetra.android.alphapro.mathdetectionmodel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

/** The math detection's session guard: no model means no result, and a closed session stays closed. */
public class PhotoModelSessionTest {

    @Test(timeout = 10000)
    public void missingModelGivesNoResultAndClosedSessionRefuses() throws Exception {
        SafeOrtSession session = new SafeOrtSession(null);
        // Twice: the lock is given back after each run.
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> session.runSafe(Collections.emptyMap(), c)));
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> session.runSafe(Collections.emptyMap(), c)));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> session.closeSafe(c));
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> session.runSafe(Collections.emptyMap(), c));
            fail("a closed session ran");
        } catch (IllegalStateException expected) {
        }
        // The failed run gave the lock back too.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> session.closeSafe(c));
    }
}
