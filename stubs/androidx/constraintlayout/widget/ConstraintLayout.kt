// Stand-in for androidx.constraintlayout's ConstraintLayout (androidx is not served here): a plain
// FrameLayout, enough for the overlay that the layout puts on top of the image.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ConstraintLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
