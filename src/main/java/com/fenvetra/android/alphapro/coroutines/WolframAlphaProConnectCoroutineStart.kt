/*
 * Connects by passing the URL, token and header flags, payload and HTTP verb unchanged to
 * wolframAlphaProConnect on the receiver, with the callback passed alongside. This function
 * returns nothing itself.
 */
package com.fenvetra.android.alphapro.coroutines

import com.github.scribejava.core.model.Verb

suspend fun WolframAlphaProConnectCoroutine.connect(callBack: CoroutineCallback, url: String, includeToken: Boolean,
                                                    includeTokenSecret: Boolean, isSignUpForWolframId: Boolean, hasAuthorizationHeader: Boolean,
                                                    payloadString: String, httpVerb: Verb) {
    wolframAlphaProConnect(callBack, url, includeToken, includeTokenSecret, isSignUpForWolframId, hasAuthorizationHeader, payloadString, httpVerb)
}
