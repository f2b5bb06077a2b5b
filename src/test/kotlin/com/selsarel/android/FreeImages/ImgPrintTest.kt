package com.selsarel.android.FreeImages

import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImgPrintTest {
    private val controller = ImageServer.launch()
    private val activity = controller.get()

    private fun string(id: Int) = activity.getString(id)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun dialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun pastClickGuard() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    private fun waitForToast(id: Int) = ImageServer.waitFor { ShadowToast.showedToast(string(id)) }

    private fun jpegWidth(uri: Uri) = activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it).width }
    private fun waitForStartedActivity(): Intent {
        var started: Intent? = null
        ImageServer.waitFor { shadowOf(activity).nextStartedActivity.also { started = it } != null }
        return started!!
    }

    @Test
    fun opensTheServedImageFullScreen() {
        controller.windowFocusChanged(true)
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN,
            activity.window.decorView.systemUiVisibility)
        val view = activity.findViewById<SosotataImageView>(R.id.zoom_view)
        ImageServer.waitFor { view.mRenderBitmap != null }
        assertEquals(ImageServer.WIDTH, view.mRenderBitmap!!.width)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress_layout).visibility)
        for (id in intArrayOf(R.id.download_btn, R.id.share_btn, R.id.internet_btn)) {
            assertTrue(activity.findViewById<ImageButton>(id).isShown)
        }
    }

    @Test
    fun downloadSavesTheImageOnlyAfterOk() {
        val images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)
        click(R.id.download_btn)
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(0, ShadowToast.shownToastCount())
        pastClickGuard()
        click(R.id.download_btn)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(ShadowToast.showedToast(string(R.string.nowdownloading)))
        waitForToast(R.string.downloaded)
        activity.contentResolver.query(images, columns, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertTrue(it.getString(1).matches(Regex("""\d{8}_\d{6}\.jpg""")))
            assertEquals(ImageServer.WIDTH, jpegWidth(ContentUris.withAppendedId(images, it.getLong(0))))
        }
    }

    @Test
    fun reviewPromptComesOnTheThirdAndEighthDownloadUntilAgreed() {
        val prefs = activity.getSharedPreferences("Data", Context.MODE_PRIVATE)
        fun downloadShowsReview(count: Int): Boolean {
            prefs.edit().putInt("DLsu", count - 1).commit()
            val toasts = ShadowToast.shownToastCount()
            activity.DL()
            ImageServer.waitFor { ShadowToast.shownToastCount() == toasts + 2 }
            return activity.fragmentManager.findFragmentByTag("review") is ReviewDialogFragment
        }
        assertFalse(downloadShowsReview(2))
        assertTrue(downloadShowsReview(3))
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(downloadShowsReview(8))
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("true", prefs.getString("reviewzumi", null))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(downloadShowsReview(16))
    }

    @Test
    fun shareSendsTheJpegThroughTheFileProvider() {
        val progress = activity.findViewById<View>(R.id.progress_layout)
        val buttons = listOf(activity.findViewById<View>(R.id.share_btn), activity.findViewById(R.id.download_btn))
        click(R.id.share_btn)
        assertEquals(View.VISIBLE, progress.visibility)
        assertFalse(buttons.any { it.isClickable })
        val chooser = waitForStartedActivity()
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(BuildConfig.APPLICATION_ID + ".fileprovider", uri.authority)
        assertEquals("share_img.jpg", uri.lastPathSegment)
        assertEquals(ImageServer.WIDTH, jpegWidth(uri))
        assertTrue(buttons.all { it.isClickable })
        assertEquals(View.INVISIBLE, progress.visibility)
    }

    @Test
    fun aFailedLoadNeitherCrashesNorLeavesTheButtonsLocked() {
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val failing = ImageServer.launch(bigUrl = ImageServer.url("missing.jpg")).get()
            failing.DL()
            ImageServer.waitFor { scope.coroutineContext.job.children.none() }
            assertEquals(listOf<Throwable>(), crashes)
            failing.Share()
            ImageServer.waitFor { failing.findViewById<View>(R.id.progress_layout).visibility == View.INVISIBLE }
            assertTrue(failing.findViewById<View>(R.id.share_btn).isClickable)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun webPageOpensOnlyAfterConfirming() {
        click(R.id.internet_btn)
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivity)
        pastClickGuard()
        click(R.id.internet_btn)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(ImageServer.url("page"), intent.dataString)
    }

    @Test
    fun doubleTapRunsTheActionOnce() {
        click(R.id.internet_btn)
        click(R.id.internet_btn)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun permissionResultsGoOnWhenGrantedAndRefuseOtherwise() {
        val permissions = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        activity.onRequestPermissionsResult(2000, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(3000, arrayOf(), intArrayOf())
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(string(R.string.auth_error), ShadowToast.getTextOfLatestToast())
        activity.onRequestPermissionsResult(2000, permissions, granted)
        waitForToast(R.string.downloaded)
        activity.onRequestPermissionsResult(3000, permissions, granted)
        assertEquals(Intent.ACTION_CHOOSER, waitForStartedActivity().action)
    }
}
