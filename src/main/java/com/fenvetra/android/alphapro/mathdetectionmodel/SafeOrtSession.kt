/*
 * Serializes inference and closing of an optional ONNX Runtime session behind one coroutine mutex,
 * so a run never overlaps the close; after closing, runs throw instead of reaching the released
 * session.
 */
package com.fenvetra.android.alphapro.mathdetectionmodel

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtSession

import kotlinx.coroutines.sync.Mutex

class SafeOrtSession(val session: OrtSession?) {
    private val mutex : Mutex = Mutex()
    private var closed = false

    suspend fun closeSafe() {
        mutex.lock()
        try {
            if(!closed)  {
                closed = true
                session?.close()
            }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun runSafe(inputsMap: Map<String, OnnxTensor>): OrtSession.Result? {
        mutex.lock()
        try {
            if(closed) throw IllegalStateException("OrtSession already closed")
            // A null session yields a null result rather than an exception.
            return session?.run(inputsMap)
        } finally {
            mutex.unlock()
        }

    }
}
