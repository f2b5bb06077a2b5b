package com.selsarel.android.FreeImages

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks the user to review the app. Agreeing opens the app's store page and stores "reviewzumi" =
 * "true" in prefs "Data", so that Gettimming never offers it again; declining just closes it.
 */
class ReviewDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        return AlertDialog.Builder(activity)
            .setMessage(R.string.review_msg)
            .setPositiveButton(R.string.review_btn_ok) { dialog, which ->
                activity.getSharedPreferences("Data", Context.MODE_PRIVATE).edit()
                    .putString("reviewzumi", "true")
                    .apply()
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            .setNegativeButton(R.string.review_btn_ng) { dialog, which -> }
            .create()
    }
}
