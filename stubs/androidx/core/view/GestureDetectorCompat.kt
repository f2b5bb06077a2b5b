// Stand-in for androidx.core's GestureDetectorCompat (androidx is not served here): hands the
// touch events on to the framework's GestureDetector.
package androidx.core.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

class GestureDetectorCompat(context: Context, listener: GestureDetector.OnGestureListener) {
    private val detector = GestureDetector(context, listener)

    fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
