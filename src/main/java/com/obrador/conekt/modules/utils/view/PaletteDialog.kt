/*
 * A dialog fragment that shows colours as round swatches in a grid. Its Builder writes straight
 * into the fields of one PaletteDialog instance, and build() reads the colour array resource into
 * colors. onCreateDialog lays the swatches out with fixedColumnCount columns and puts a border on
 * the swatch whose value equals selectedColor. A tap reports the colour and may dismiss the
 * dialog. The AlertDialog always has a cancelling negative button and gets a neutral button only
 * when hasNoColorSelectable is set.
 */
package com.obrador.conekt.modules.utils.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A grid of colours with the selected one drawn with a border. The values are set by the Builder
 * and are not kept when the dialog is recreated.
 */
class PaletteDialog : DialogFragment() {
    /**
     * Empty until build() runs, and an empty array gives an empty grid.
     */
    private var colors = IntArray(0)
    /**
     * Compared to each swatch by exact ARGB int. The default 0 therefore marks a fully transparent
     * entry in the array, if the array has one.
     */
    private var selectedColor = 0
    private var dismissOnColorSelected = false
    private var fixedColumnCount = 5
    /**
     * Used only when hasNoColorSelectable is true.
     */
    private var neutralButtonText: String? = null
    private var negativeButtonText: String? = null
    private var hasNoColorSelectable = false
    /**
     * Attached to the neutral button only.
     */
    private var onNoColorListener: DialogInterface.OnClickListener? = null
    private var onColorSelectedListener: OnColorSelectedListener? = null

    fun interface OnColorSelectedListener {
        /**
         * This class always passes true for selected.
         */
        fun onColorSelected(selected: Boolean, color: Int)
    }

    /**
     * The dialog is created together with the builder. Every setter writes into it, and calling
     * build() twice returns the same instance.
     */
    class Builder(private val context: Context) {
        private val dialog = PaletteDialog()
        private var colorsResId = 0

        /**
         * setColors must be called before build(), which reads this id.
         */
        fun setColors(arrayResId: Int): Builder = apply { colorsResId = arrayResId }
        fun setSelectedColor(color: Int): Builder = apply { dialog.selectedColor = color }
        fun setDismissOnColorSelected(dismiss: Boolean): Builder = apply { dialog.dismissOnColorSelected = dismiss }
        fun setFixedColumnCount(count: Int): Builder = apply { dialog.fixedColumnCount = count }
        fun setNeutralButtonText(text: String): Builder = apply { dialog.neutralButtonText = text }
        fun setNegativeButtonText(text: String): Builder = apply { dialog.negativeButtonText = text }
        fun setHasNoColorSelectable(selectable: Boolean): Builder = apply { dialog.hasNoColorSelectable = selectable }
        fun setOnNoColorListener(listener: DialogInterface.OnClickListener): Builder = apply { dialog.onNoColorListener = listener }
        fun setOnColorSelectedListener(listener: OnColorSelectedListener): Builder = apply { dialog.onColorSelectedListener = listener }

        fun build(): PaletteDialog {
            val array = context.resources.obtainTypedArray(colorsResId)
            // getColor falls back to 0 for an entry that holds no value.
            dialog.colors = IntArray(array.length()) { array.getColor(it, 0) }
            // Returns the TypedArray once the colours are copied out; it is not read afterwards.
            array.recycle()
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 48dp in pixels. At density 2.0 this gives size 96 px, margin 12 px and a 6 px border
        // stroke.
        val size = (48 * resources.displayMetrics.density).toInt()
        val margin = size / 8
        val grid = GridLayout(context).apply { columnCount = fixedColumnCount }
        for (color in colors) {
            val swatch = View(context)
            swatch.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                if (color == selectedColor) setStroke(margin / 2, Color.DKGRAY)
            }
            swatch.setOnClickListener {
                onColorSelectedListener?.onColorSelected(true, color)
                // Dismissal follows the listener call, so the listener runs while the dialog is
                // still showing.
                if (dismissOnColorSelected) dismiss()
            }
            grid.addView(swatch, GridLayout.LayoutParams().apply {
                width = size
                height = size
                setMargins(margin, margin, margin, margin)
            })
        }
        // The FrameLayout centres the grid, which wraps its content, inside the dialog's width.
        val content = FrameLayout(context).apply {
            addView(grid, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

        val builder = AlertDialog.Builder(context)
            .setView(content)
            .setNegativeButton(negativeButtonText) { dialog, _ -> dialog.cancel() }
        // When onNoColorListener is null, the neutral button only closes the dialog.
        if (hasNoColorSelectable) {
            builder.setNeutralButton(neutralButtonText, onNoColorListener)
        }
        return builder.create()
    }
}
