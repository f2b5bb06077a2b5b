package com.selsarel.android.FreeImages

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.view.InputDevice
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SosotataImageViewTest {
    // A 200x100 image in a 400x800 view: fitted at scale 2, 400x200, centred at y 300.
    private val view = SosotataImageView(RuntimeEnvironment.getApplication(), null).apply {
        layout(0, 0, 400, 800)
        mRenderBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    }

    private fun value(index: Int) = FloatArray(9).also { view.mRenderMatrix.getValues(it) }[index]

    private fun touch(action: Int, time: Long, vararg xy: Float) {
        val n = xy.size / 2
        val properties = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    // Two fingers about (200, 400), put down the first span apart, then moved through the others.
    private fun pinch(vararg spans: Float) {
        touch(MotionEvent.ACTION_DOWN, 0, 200 - spans[0] / 2, 400f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200 - spans[0] / 2, 400f, 200 + spans[0] / 2, 400f)
        for (i in 1 until spans.size) touch(MotionEvent.ACTION_MOVE, 10L + 10 * i, 200 - spans[i] / 2, 400f, 200 + spans[i] / 2, 400f)
    }

    private fun flingRight() {
        touch(MotionEvent.ACTION_DOWN, 0, 100f, 400f)
        touch(MotionEvent.ACTION_MOVE, 10, 150f, 400f)
        touch(MotionEvent.ACTION_MOVE, 20, 200f, 400f)
        touch(MotionEvent.ACTION_UP, 20, 200f, 400f)
    }

    @Test
    fun drawsTheFittedImageAndDragMovesIt() {
        assertEquals(2f, view.currentScale(), 1e-4f)
        assertEquals(300f, view.mTranslateLimit.top, 1e-3f)
        val screen = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        assertEquals(Color.RED, screen.getPixel(200, 400))
        assertEquals(0, screen.getPixel(200, 200))
        touch(MotionEvent.ACTION_DOWN, 0, 200f, 400f)
        touch(MotionEvent.ACTION_MOVE, 100, 250f, 450f)
        touch(MotionEvent.ACTION_MOVE, 200, 300f, 500f)
        touch(MotionEvent.ACTION_MOVE, 1200, 300f, 500f)
        touch(MotionEvent.ACTION_UP, 1210, 300f, 500f)
        assertEquals(100f, value(Matrix.MTRANS_X), 1e-3f)
        assertEquals(400f, value(Matrix.MTRANS_Y), 1e-3f)
    }

    @Test
    fun pinchScalesAboutTheFocusWithinTheLimits() {
        pinch(200f, 300f, 900f, 2900f)
        assertEquals(8f, view.currentScale(), 1e-3f)
        val centre = floatArrayOf(100f, 50f).also { view.mRenderMatrix.mapPoints(it) }
        assertEquals(200f, centre[0], 1e-2f)
        assertEquals(400f, centre[1], 1e-2f)
        assertEquals(-1200f, view.mTranslateLimit.right, 1e-2f)
        touch(MotionEvent.ACTION_UP, 100, 200f, 400f)
        pinch(2900f, 2800f, 1000f, 200f)
        assertEquals(2f, view.currentScale(), 1e-3f)
    }

    @Test
    fun flingPastTheBorderIsPulledBack() {
        flingRight()
        assertTrue(view.mFlingTask.isFling)
        ImageServer.waitFor { !view.mFlingTask.isFling }
        assertEquals(0f, value(Matrix.MTRANS_X), 1f)
    }

    @Test
    fun aNewTouchCancelsTheFling() {
        flingRight()
        touch(MotionEvent.ACTION_DOWN, 30, 200f, 400f)
        ImageServer.waitFor { !view.mFlingTask.isFling }
        // Stopped where the touch caught it, past the border, not glided on and pulled back to 0.
        assertTrue(value(Matrix.MTRANS_X) > 50f)
    }
}
