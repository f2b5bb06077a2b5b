/*
 * Exposes a SosotataImageView's mRenderBitmap as a bound mutable property reference. Reads and
 * writes go to the field of the receiver given to the constructor.
 */
package com.selsarel.android.FreeImages

import android.graphics.Bitmap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class SosotataImageViewOnDrawRenderBitmap(receiver: SosotataImageView) :
    MutablePropertyReference0(receiver) {
    /**
     * Declares Bitmap? as the return type, narrowing the overridden Any? result.
     */
    override fun get(): Bitmap? {
        return (receiver as SosotataImageView).mRenderBitmap
    }

    /**
     * Any non-Bitmap, non-null value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as SosotataImageView).mRenderBitmap = value as Bitmap?
    }

    override val name: String
        get() = "mRenderBitmap"

    override fun getOwner(): KDeclarationContainer =
        SosotataImageView::class

    override fun getSignature(): String = "getMRenderBitmap()Landroid/graphics/Bitmap;"
}
