/*
 * Provides a writable property reference bound to one SosotataImageView, whose get and set read
 * and replace that view's mGestureDetector field. Callers can work with the detector through
 * Kotlin's property reference interfaces.
 */
package com.selsarel.android.FreeImages

import androidx.core.view.GestureDetectorCompat
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class GestureDetectorRef(receiver: SosotataImageView) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as SosotataImageView).mGestureDetector
    }

    /**
     * The cast throws ClassCastException for any value that is neither a GestureDetectorCompat nor
     * null.
     */
    override fun set(value: Any?) {
        (receiver as SosotataImageView).mGestureDetector =
            value as GestureDetectorCompat?
    }

    override val name: String
        get() = "mGestureDetector"
    override fun getOwner(): KDeclarationContainer =
        SosotataImageView::class
    /**
     * JVM getter descriptor: the method name, then GestureDetectorCompat as the return type.
     */
    override fun getSignature(): String =
        "getMGestureDetector()Landroidx/core/view/GestureDetectorCompat;"
}
