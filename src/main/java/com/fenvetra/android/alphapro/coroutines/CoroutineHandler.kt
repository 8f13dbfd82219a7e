package com.fenvetra.android.alphapro.coroutines

/** The fragment that a send to the image-to-math server answers to. */
interface CoroutineHandler
