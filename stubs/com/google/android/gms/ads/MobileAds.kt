// Stand-in for Google's ad library (not served here, and not rebuilt): shows no ads; initialize
// only reports to its listener that it is done.
package com.google.android.gms.ads

import android.content.Context

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(InitializationStatus())
}
