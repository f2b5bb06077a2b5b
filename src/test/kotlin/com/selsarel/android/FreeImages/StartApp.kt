package com.selsarel.android.FreeImages

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageButton
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start, not a test (surefire's default pattern skips the name): does what Android does to open
 * img_print on the given URLs, prints what the screen shows and saves a picture of it.
 *   mvn -q test -Dtest=StartApp -Dbig_url=http://127.0.0.1:8000/a.jpg -Dpix_url=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val bigUrl = System.getProperty("big_url") ?: error("give -Dbig_url=http://127.0.0.1:8000/some.jpg")
        val controller = ImageServer.launch(bigUrl, System.getProperty("pix_url", bigUrl), System.getProperty("small_url", bigUrl))
            .windowFocusChanged(true)
        val activity = controller.get()
        val view = activity.findViewById<SosotataImageView>(R.id.zoom_view)
        val end = System.currentTimeMillis() + 30_000
        while (view.mRenderBitmap == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        val bitmap = view.mRenderBitmap
        println(if (bitmap == null) "image: not loaded from $bigUrl" else "image: ${bitmap.width}x${bitmap.height} from $bigUrl")
        println("zoom view: ${view.width}x${view.height}, scale ${view.currentScale()}")
        for (id in intArrayOf(R.id.download_btn, R.id.share_btn, R.id.internet_btn)) {
            val button = activity.findViewById<ImageButton>(id)
            println("button ${activity.resources.getResourceEntryName(id)}: shown=${button.isShown} at ${button.left},${button.top}")
        }
        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(screen))
        File("target/img_print.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen picture: target/img_print.png")
    }
}
