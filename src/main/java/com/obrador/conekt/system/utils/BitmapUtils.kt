/*
 * Converts images for cards: Base64 text becomes raw bytes, and a Drawable becomes a Bitmap, drawn
 * when it is not already backed by one.
 */
package com.obrador.conekt.system.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64

object BitmapUtils {
    /**
     * Decodes an image given as Base64 text into the bytes a CardModel keeps; empty or malformed
     * text gives null.
     */
    fun createBitmap(base64Image: String): ByteArray? {
        if (base64Image.isEmpty()) return null
        return try {
            // DEFAULT also accepts line breaks in the text.
            Base64.decode(base64Image, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables without a size, such as colour drawables, report -1. Clamping to 1 keeps
        // createBitmap from getting a size below 1.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The bounds fill the whole canvas, so the drawable is scaled to the bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
