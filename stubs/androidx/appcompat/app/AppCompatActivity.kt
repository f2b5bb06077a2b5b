// Stand-in for androidx.appcompat's AppCompatActivity (androidx is not served here): a plain
// framework Activity whose supportFragmentManager is the framework's fragment manager.
package androidx.appcompat.app

import android.app.Activity
import androidx.fragment.app.FragmentManager

open class AppCompatActivity : Activity() {
    val supportFragmentManager: FragmentManager
        get() = fragmentManager
}
