/*
 * Provides a writable property reference bound to one SosotataImageView, whose get and set read
 * and replace that view's mScaleGestureDetector field. Callers can work with the detector through
 * Kotlin's property reference interfaces.
 */
package com.selsarel.android.FreeImages

import android.view.ScaleGestureDetector
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ScaleGestureDetectorRef(receiver: SosotataImageView) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as SosotataImageView).mScaleGestureDetector
    }

    /**
     * The cast throws ClassCastException for any value that is neither a ScaleGestureDetector nor
     * null.
     */
    override fun set(value: Any?) {
        (receiver as SosotataImageView).mScaleGestureDetector =
            value as ScaleGestureDetector?
    }

    override val name: String
        get() = "mScaleGestureDetector"
    override fun getOwner(): KDeclarationContainer =
        SosotataImageView::class
    /**
     * JVM getter descriptor: the method name, then ScaleGestureDetector as the return type.
     */
    override fun getSignature(): String =
        "getMScaleGestureDetector()Landroid/view/ScaleGestureDetector;"
}
