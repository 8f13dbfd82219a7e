/*
 * Reports a connect outcome, where a non-null exception takes precedence over the response.
 */
package com.fenvetra.android.alphapro.coroutines

import com.fenvetra.alpha.WAException

internal fun notifyConnectResult(callBack: CoroutineCallback, exception: WAException?, response: Any?) {
    val result = exception ?: response
    callBack.onResult(result)
}
