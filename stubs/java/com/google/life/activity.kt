/*
 * STAND-IN for an outside SDK hook that can't be had: the Pro activity hands itself to it before
 * its own start-up. It keeps nothing and starts nothing.
 */
package com.google.life

import android.app.Activity

object activity {
    @JvmStatic
    fun api(activity: Activity) {
    }
}
