package com.selsarel.android.FreeImages

import android.view.View
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImgPrintTest {
    @Test
    fun opensTheServedImageFullScreen() {
        val controller = ImageServer.launch()
        val activity = controller.get()
        controller.windowFocusChanged(true)
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN,
            activity.window.decorView.systemUiVisibility)
        val view = activity.findViewById<SosotataImageView>(R.id.zoom_view)
        com.squareup.picasso.Picasso.get().isLoggingEnabled = true
        ImageServer.waitFor { view.mRenderBitmap != null }
        assertEquals(ImageServer.WIDTH, view.mRenderBitmap!!.width)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress_layout).visibility)
        for (id in intArrayOf(R.id.download_btn, R.id.share_btn, R.id.internet_btn)) {
            assertTrue(activity.findViewById<ImageButton>(id).isShown)
        }
        println("view ${view.width}x${view.height} scale ${view.currentScale()} limit ${view.mTranslateLimit}")
    }
}
