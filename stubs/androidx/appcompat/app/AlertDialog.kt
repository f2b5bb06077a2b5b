// Stand-in for androidx.appcompat's AlertDialog (androidx is not served here): its Builder is the
// framework's android.app.AlertDialog.Builder.
package androidx.appcompat.app

import android.content.Context

class AlertDialog private constructor() {
    open class Builder(context: Context) : android.app.AlertDialog.Builder(context)
}
