package com.selsarel.android.FreeImages

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration

/** Serves a JPEG made here from 127.0.0.1, as the image host would (404 for missing.jpg), and launches img_print on it. */
object ImageServer {
    const val WIDTH = 300
    const val HEIGHT = 200

    val jpeg: ByteArray by lazy {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 80, 40))
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val found = exchange.requestURI.path != "/missing.jpg"
                exchange.sendResponseHeaders(if (found) 200 else 404, if (found) jpeg.size.toLong() else -1)
                exchange.responseBody.use { if (found) it.write(jpeg) }
            }
            start()
        }
    }

    fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /** Does what Android does to open img_print: creates Picasso's provider, then launches with the URLs. */
    fun launch(bigUrl: String = url("big.jpg"), pixUrl: String = url("page"), smallUrl: String = url("small.jpg")): ActivityController<img_print> {
        Robolectric.setupContentProvider(PicassoProvider::class.java, BuildConfig.APPLICATION_ID + ".com.squareup.picasso")
        val intent = Intent().putExtra("small_url", smallUrl).putExtra("big_url", bigUrl).putExtra("pix_url", pixUrl)
        return Robolectric.buildActivity(img_print::class.java, intent).setup()
    }

    /** Runs the main looper, with the clock going on as on a device, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
