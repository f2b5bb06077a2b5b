/*
 * Shows a full-size image from a URL passed in the launching intent, and lets the user save it to
 * the public pictures collection, share it through a chooser, or open a related web page. onCreate
 * stores both URLs in file-level variables, which the button handlers, the permission callback and
 * the web action read later. Below Android Q, saving and sharing first check write-storage
 * permission; if it is missing, a request goes out with code 2000 or 3000, and
 * onRequestPermissionsResult resumes the matching action. Both actions load the bitmap with
 * Picasso on the shared background scope and switch to the main thread to write the file or start
 * the share. Each download also raises a stored counter that decides when a review dialog appears.
 */
package com.selsarel.android.FreeImages

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.google.android.gms.ads.MobileAds
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Top-level, so these hold the values from the most recently created instance of this activity.
 */
var big_url : String = ""
var pix_url : String = ""
/**
 * Shared scope on Dispatchers.Default that is not bound to this activity's lifecycle, so its jobs
 * are not cancelled when the activity is destroyed.
 */
var scope = CoroutineScope(Dispatchers.Default)

class img_print : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_img_print)

        MobileAds.initialize(this) {}

        // getStringExtra returns null for an absent extra, and toString() on that null gives the
        // text "null" rather than a null value.
        big_url = intent.getStringExtra("big_url").toString()
        pix_url = intent.getStringExtra("pix_url").toString()
        // This load only fills the view; saving and sharing fetch the same URL again as a bitmap.
        Picasso.get().load(big_url).into(findViewById<SosotataImageView>(R.id.zoom_view))

        // The save starts only after the user confirms in the dialog; the negative button does
        // nothing.
        findViewById<ImageButton>(R.id.download_btn).setSafeClickListener { view ->
            try {
                // AlertDialogを表示
                AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_msg)
                    .setPositiveButton(R.string.dialog_btn_ok) { dialog, which ->
                        DL()
                    }
                    .setNegativeButton(R.string.dialog_btn_ng) { dialog, which -> }
                    .show()
            }
            catch (e : Exception){
                println(e)
            }
        }

        findViewById<ImageButton>(R.id.share_btn).setSafeClickListener { view ->
            try {
                Share()
            }
            catch (e : Exception){
                println(e)
            }

        }
        findViewById<ImageButton>(R.id.internet_btn).setSafeClickListener { view ->
            Go_pixabay()
        }
    }

    // From Android Q on, the image is written through MediaStore without a storage permission;
    // below that, WRITE_EXTERNAL_STORAGE is needed, and when it is missing the download waits for
    // onRequestPermissionsResult under code 2000.
    fun DL() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Download_img(big_url)
        }else{
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                val permissiongrant = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,)
                ActivityCompat.requestPermissions(this,permissiongrant,2000)
            }else {
                Download_img(big_url)
            }
        }
    }

    // Same gate as DL, but the permission is requested under code 3000, so the callback resumes
    // sharing instead of downloading.
    fun Share() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Share_img(big_url)
        }else{
            if (ActivityCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                val permissiongrant = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(this, permissiongrant, 3000)
            } else {
                Share_img(big_url)
            }
        }
    }

    fun Download_img(big_url: String) {
        Toast.makeText(applicationContext, R.string.nowdownloading, Toast.LENGTH_LONG).show()
        scope.launch {
            // Picasso's get() blocks the calling thread, so it must stay off the main thread; the
            // surrounding coroutine runs on Dispatchers.Default. A failed load ends the job here.
            val bm = try { Picasso.get().load(big_url).get() } catch (e: Exception) { println(e); return@launch }
            //withContext(スレッドを指定する)で内包した処理をそのスレッドで実行してくれる
            println("画像を取得しました")

            withContext(Dispatchers.Main) {
                println("データデータを保存します")

                // The pattern gives eight date digits, an underscore and six time digits, so two
                // saves within the same second get the same name.
                val st_saveName = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg"

                // The JPEG encoding and write run on the main thread because they sit inside the
                // Main block.
                saveToPublish(bm, st_saveName)
                Toast.makeText(applicationContext, R.string.downloaded, Toast.LENGTH_LONG).show()
            }
        }
        // This check runs right after the job is launched, not after the save, so every confirmed
        // download counts even if the load later fails.
        if (Gettimming()) {
            val dialog = ReviewDialogFragment()
            dialog.show(supportFragmentManager, "review")
        }
    }

    // Returns true on the third download and on every multiple of eight while "reviewzumi" is
    // still "false"; for example, counts 3 and 16 yield true, while counts 4 and 9 yield false.
    private fun Gettimming(): Boolean {
        //インスタンスを取得
        val sp: SharedPreferences = this.getSharedPreferences("Data", Context.MODE_PRIVATE)

        //値を取得
        // The count is raised before the check, so the first download yields 1; it is stored with
        // apply(), which writes in the background.
        val dlCount = sp.getInt("DLsu", 0) + 1

        //値を保存
        with(sp.edit()) {
            putInt("DLsu", dlCount)
            apply()
        }

        // A missing key defaults to "false"; any other stored string stops the dialog for good.
        val reviewed = sp.getString("reviewzumi", "false")
        if (reviewed == "false" && (dlCount == 3 || dlCount % 8 == 0)) {
            return true
        }
        return false
    }

    fun saveToPublish(photoBitmap: Bitmap, name: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // バージョンが Android Q 以上の場合
            // ContentResolver を使って MediaStore に保存する
            saveToPublishWithContentResolver(photoBitmap, name)
        } else {
            // バージョンが Android Q 未満の場合
            // 従来の外部ストレージの処理で保存する
            saveToPublishWithMediaStore(photoBitmap, name)
        }
    }

    // Inserts a new row into the primary external image collection, then opens it for writing and
    // compresses at full quality; a null insert result throws at the !! operator.
    private fun saveToPublishWithContentResolver(photoBitmap: Bitmap, displayName: String) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val uri =
            applicationContext.contentResolver.insert(collection, values)!!
        applicationContext.contentResolver.openFileDescriptor(uri, "w", null)
            .use { parcelFileDescriptor ->
                FileOutputStream(parcelFileDescriptor!!.fileDescriptor).use { out ->
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }
            }
    }

    // Writes straight into the public Pictures directory, replacing any file with the same name,
    // then asks the media scanner to index the path so galleries show it.
    private fun saveToPublishWithMediaStore(photoBitmap: Bitmap, displayName: String) {
        val dir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val file = File(dir, displayName)
        FileOutputStream(file).use { out -> photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) }
        //MediaScannner を用いて保存ファイルパスをスキャンしてギャラリーに反映
        MediaScannerConnection.scanFile(applicationContext, arrayOf(file.path), arrayOf("image/jpg"), null)
    }


    // Shows the progress layer and blocks both buttons so that no second save or share starts
    // while this one is loading.
    private fun Share_img(big_url: String) {

        val progress_layout = findViewById<ConstraintLayout>(R.id.progress_layout)
        progress_layout.visibility = View.VISIBLE
        btn_clickable(false)

        scope.launch {

            val bm = try {
                Picasso.get().load(big_url).get()
            } catch (e: Exception) {
                println(e)
                withContext(Dispatchers.Main) {
                    btn_clickable(true)
                    progress_layout.visibility = View.INVISIBLE
                }
                return@launch
            }

            // 一時ファイルを作成
            var outFile = File(applicationContext.externalCacheDir, "share_img.jpg")

            // Quality 90 here, against 100 for saved copies, keeps the shared file smaller.
            FileOutputStream(outFile).use {
                // 画像をファイルに保存
                bm.compress(Bitmap.CompressFormat.JPEG, 90, it)
                it.flush()
            }

            withContext(Dispatchers.Main) {
                var uri: Uri? = null
                try {
                    // The authority must match a FileProvider declared with that name; a file
                    // outside its configured paths throws IllegalArgumentException, which leaves
                    // uri null.
                    uri = FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        outFile
                    )
                } catch (e: IllegalArgumentException) {
                }

                // A null uri is only logged; the intent is still built and the chooser is shown.
                if (uri == null) {
                    println("共有用のURLが取得できません")
                }

                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "image/jpeg"

                // The buttons are re-enabled here or after a failed load; if the write throws
                // inside the coroutine, the progress layer stays visible.
                btn_clickable(true)

                progress_layout.visibility = View.INVISIBLE

                startActivity(Intent.createChooser(intent, "Share_Image"))
            }
        }

    }

    // Asks for confirmation, then hands pix_url to whatever app handles ACTION_VIEW.
    private fun Go_pixabay() {
        AlertDialog.Builder(this)
            .setMessage(R.string.net_msg)
            .setPositiveButton(R.string.dialog_btn_pixabay) { dialog, which ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pix_url))
                startActivity(intent)
            }
            .setNegativeButton(R.string.dialog_btn_ng) { dialog, which -> }
            .show()
    }

    // isClickable only stops click handling; the buttons' enabled state and appearance stay as
    // they are.
    fun btn_clickable(clickable: Boolean) {
        val share_btn = findViewById<ImageButton>(R.id.share_btn)
        val download_btn = findViewById<ImageButton>(R.id.download_btn)

        share_btn.isClickable = clickable
        download_btn.isClickable = clickable
    }

    // Sets the fullscreen flags again whenever the window regains focus, for example after a
    // dialog or the chooser closes.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    //フルスクリーン
    fun hideSystemUI() {
        // LAYOUT_FULLSCREEN lets content lay out under the status bar area, and FULLSCREEN hides
        // the status bar.
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


    //パーミッションのリスナー
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked, since each request asks for one permission; a denial,
        // an empty result from a cancelled request, or any other code shows the auth_error toast.
        if (requestCode == 2000 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ユーザーが許可した時の処理
            Download_img(big_url)
        } else if (requestCode == 3000 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ユーザーが許可した時の処理
            Share_img(big_url)
        } else {
            // ユーザーが拒否した時の処理
            Toast.makeText(applicationContext, R.string.auth_error, Toast.LENGTH_LONG).show()
        }
    }
}
