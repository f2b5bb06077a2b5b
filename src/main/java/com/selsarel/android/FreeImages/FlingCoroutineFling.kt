/*
 * Runs a fling on the coroutine's view. Each step translates by the current velocity, reads the
 * render matrix translation, notes which translate limit each axis has crossed, and damps the
 * velocity. When motion is tiny, it either stops that axis or pulls it back toward the limit. The
 * loop ends when both velocities are zero or the scope is cancelled, then calls setFling(false).
 */
package com.selsarel.android.FreeImages

import android.graphics.Matrix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.math.abs

suspend fun CoroutineScope.fling(
    coroutine: SosotataImageView.FlingTask.FlingCoroutine,
    velocityX: Float,
    velocityY: Float
) {
    val view = coroutine.flingTask.view
    val floats = FloatArray(9)
    // Velocities are divided by 60 and applied as per-step offsets. With 0.8 damping and no
    // crossing, vX = 1200/60 = 20 drops below 0.05 after 27 steps.
    var vX = velocityX / 60f
    var vY = velocityY / 60f
    // Per axis, only one side flag is ever set, because each check requires both to be clear. The
    // Bound flag marks a pending spring-back and is never set again once it is cleared.
    var leftBorder = false
    var topBorder = false
    var xBorderBound = false
    var rightBorderBound = false
    var yBorderBound = false
    var bottomBorderBound = false
    while (isActive) {
        view.translate(vX, vY)
        view.mRenderMatrix.getValues(floats)
        //检查是否超过边界
        if (!rightBorderBound && view.mTranslateLimit.left < floats[Matrix.MTRANS_X] && !leftBorder && !xBorderBound) {
            leftBorder = true
            xBorderBound = true
        }
        if (!leftBorder && floats[Matrix.MTRANS_X] < view.mTranslateLimit.right && !rightBorderBound && !xBorderBound) {
            rightBorderBound = true
            xBorderBound = true
        }
        if (!bottomBorderBound && view.mTranslateLimit.top < floats[Matrix.MTRANS_Y] && !topBorder && !yBorderBound) {
            topBorder = true
            yBorderBound = true
        }
        if (!topBorder && floats[Matrix.MTRANS_Y] < view.mTranslateLimit.bottom && !bottomBorderBound && !yBorderBound) {
            bottomBorderBound = true
            yBorderBound = true
        }
        // Damp the velocity harder once the image has crossed a border
        vX *= if (leftBorder || rightBorderBound) {
            if (xBorderBound) 0.4f else 0.9f
        } else {
            0.8f
        }
        vY *= if (topBorder || bottomBorderBound) {
            if (yBorderBound) 0.4f else 0.9f
        } else {
            0.8f
        }
        if (abs(vX) < 0.05f) {
            if (!(leftBorder || rightBorderBound) || !xBorderBound) {
                vX = 0f
            } else {
                // The spring-back velocity is a tenth of the offset, negated: translation 50 with
                // a left limit of 0 gives vX = -5. Clearing the flag makes the next small velocity
                // zero.
                vX = if (view.mTranslateLimit.right > 0) {
                    (floats[Matrix.MTRANS_X] - view.mTranslateLimit.left) * -0.1f
                } else if (leftBorder) {
                    (floats[Matrix.MTRANS_X] - view.mTranslateLimit.left) * -0.1f
                } else {
                    (floats[Matrix.MTRANS_X] - view.mTranslateLimit.left - view.mTranslateLimit.right) * -0.1f
                }
                xBorderBound = false
            }
        }
        if (abs(vY) < 0.05f) {
            if (!(topBorder || bottomBorderBound) || !yBorderBound) {
                vY = 0f
            } else {
                vY = if (view.mTranslateLimit.bottom > 0) {
                    (floats[Matrix.MTRANS_Y] - view.mTranslateLimit.top) * -0.1f
                } else if (topBorder) {
                    (floats[Matrix.MTRANS_Y] - view.mTranslateLimit.top) * -0.1f
                } else {
                    (floats[Matrix.MTRANS_Y] - view.mTranslateLimit.top - view.mTranslateLimit.bottom) * -0.1f
                }
                yBorderBound = false
            }
        }
        if (vX == 0f && vY == 0f) {
            break
        }
        Thread.sleep(16L)
    }
    coroutine.setFling(false)
}
