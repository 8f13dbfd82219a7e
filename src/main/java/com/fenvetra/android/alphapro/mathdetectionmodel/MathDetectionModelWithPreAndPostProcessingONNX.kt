package com.fenvetra.android.alphapro.mathdetectionmodel

import com.fenvetra.android.alphapro.WolframAlphaProApplication

import kotlinx.coroutines.runBlocking

class MathDetectionModelWithPreAndPostProcessingONNX {
    companion object {
        private val application = WolframAlphaProApplication.instance

        /**
         * Blocks the calling thread until the session is closed; does nothing when no session
         * exists.
         */
        fun closeOrtSessionSafe() {
            runBlocking {
                application.ortSession?.closeSafe()
            }
        }
    }
}
