// Stand-in for androidx.fragment's DialogFragment and FragmentManager (androidx is not served
// here): the framework's android.app versions, which a framework Activity runs.
package androidx.fragment.app

import android.app.Activity

typealias FragmentManager = android.app.FragmentManager

open class DialogFragment : android.app.DialogFragment() {
    fun requireActivity(): Activity = activity ?: throw IllegalStateException("$this is not attached")
}
