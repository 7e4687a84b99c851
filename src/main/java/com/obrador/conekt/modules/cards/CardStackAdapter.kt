/*
 * Adapts a list of CardModel items to a stacked card view and binds each card's front and back
 * images, favorite star, color dot and unlock button. On a data update, the adapter compares cards
 * position by position and reloads only when something differs. Each CardItemViewHolder reacts to
 * the stack expanding or collapsing it and flips between faces with animations. The favorite card
 * id lives in SharedPreferencesManager and is shared by all holders, and user actions are reported
 * outward through CardActionsListener.
 */
package com.obrador.conekt.modules.cards

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.ListCardItemBinding
import com.obrador.conekt.modules.utils.setup
import com.obrador.conekt.modules.utils.view.PaletteDialog
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.loopeer.cardstack.CardStackView
import com.loopeer.cardstack.StackAdapter
import java.util.Arrays
import timber.log.Timber

class CardStackAdapter(
    context: Context,
    private val cardActionsListener: CardActionsListener
) : StackAdapter<CardModel>(context) {

    /**
     * Holds favoriteCardId, which every holder reads and writes; clearing the favorite stores -1.
     */
    private val sharedPref: SharedPreferencesManager = ConektManagers.sharedPreferencesManager

    /**
     * Implemented by the hosting screen; fragmentManagerObject is used here only to show the
     * palette dialog.
     */
    interface CardActionsListener {
        val fragmentManagerObject: FragmentManager
        fun onUnlockClick()
        fun onCardClick()
        fun onColorSet(card: CardModel)
        fun onCardFlip(displayFront: Boolean)
    }

    /**
     * Byte-array fields are compared by content with Arrays.equals, and a null field matches only
     * another null.
     */
    private class CardDiffUtil : DiffUtil.ItemCallback<CardModel>() {

        override fun areItemsTheSame(oldItem: CardModel, newItem: CardModel): Boolean {
            // When the old fileId is null, the elvis branch is true only if the new one is also
            // null; a non-null old value against a null new value gives false from Arrays.equals.
            val isSameFid = oldItem.fileId?.let {
                Arrays.equals(it, newItem.fileId)
            } ?: (oldItem.fileId == null && newItem.fileId == null)
            val isBackBitmapEqual = oldItem.backBitmap?.let {
                Arrays.equals(it, newItem.backBitmap)
            } ?: (oldItem.backBitmap == null && newItem.backBitmap == null)
            val isFrontBitmapEqual = oldItem.frontBitmap?.let {
                Arrays.equals(it, newItem.frontBitmap)
            } ?: (oldItem.frontBitmap == null && newItem.frontBitmap == null)

            // Cards count as the same only when id, fileId, both images and status all match, so a
            // change in any one makes updateData reload the list.
            return oldItem.id == newItem.id &&
                    isSameFid &&
                    isBackBitmapEqual &&
                    isFrontBitmapEqual &&
                    oldItem.status == newItem.status
        }

        /**
         * Only the registration key is compared here.
         */
        override fun areContentsTheSame(oldItem: CardModel, newItem: CardModel): Boolean {
            return oldItem.registrationKey == newItem.registrationKey
        }
    }

    /**
     * Null when selectedIndex falls outside the current data.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    val selectedHolder: CardItemViewHolder? get() = getViewHolderAt(selectedIndex)

    /**
     * indexOfFirst returns -1 when no card has that id, and takeIf turns that into null.
     */
    fun getItemPosition(cardId: Long): Int? {
        return data.indexOfFirst {
            it.id == cardId
        }.takeIf { it >= 0 }
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun getViewHolderAt(position: Int): CardItemViewHolder? {
        return if (position in 0 until data.size) {
            viewHolders?.get(position) as CardItemViewHolder
        } else {
            null
        }
    }

    /**
     * Holders of any other type are left unbound.
     */
    override fun bindView(data: CardModel, position: Int, holder: CardStackView.ViewHolder?) {
        if (holder is CardItemViewHolder) {
            holder.bind(data)
        }
    }

    /**
     * Returns true only when the adapter was empty and the whole list was loaded; otherwise it
     * returns false whether or not a reload happened. Example: current [A, B] and new [A, B2],
     * where B2 has a different status, reloads at index 1 and returns false. If every card
     * matches, super is never called and the existing views stay.
     */
    override fun updateData(data: MutableList<CardModel>): Boolean {
        if (this.data.isEmpty()) {
            super.updateData(data)
            return true
        }
        val diff = CardDiffUtil()
        // Kept as a reference so the comparison reads the old list.
        val currentData = this.data
        if (currentData.size == data.size) {
            data.forEachIndexed { index, card ->
                if (!diff.areItemsTheSame(currentData[index], card)) {
                    super.updateData(data)
                    // Non-local return out of the inline forEachIndexed, so the remaining cards
                    // are not checked after a reload.
                    return false
                }
            }
        } else {
            super.updateData(data)
        }
        return false
    }

    override fun onCreateView(parent: ViewGroup?, viewType: Int): CardStackView.ViewHolder {
        val binding = ListCardItemBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
        return CardItemViewHolder(binding)
    }

    /**
     * Collapsing goes through the same simulated tap path that a user tap takes.
     */
    fun closeCurrentHolder() {
        selectedHolder?.close()
    }

    inner class CardItemViewHolder(val binding: ListCardItemBinding) :
        CardStackView.ViewHolder(binding.root) {

        /**
         * Toggled in flip; it gates the unlock button and is reported through onCardFlip.
         */
        var frontDisplay = true
        /**
         * Set by a long press so the next onItemExpand call skips its normal icon setup once.
         */
        var autoUnlock = false

        /**
         * The last card passed to bind, read later by the click listeners and the favorite checks.
         */
        var data: CardModel? = null

        /**
         * Hides the unlock button and the action icons before notifying the listener.
         */
        fun unlockClick() {
            binding.unlockButton.visibility = View.GONE
            actionIconDisplayed(false)
            cardActionsListener.onUnlockClick()
        }

        /**
         * Acts only while expanded, since a tap on cardItem toggles the stack.
         */
        fun close() {
            if (isExpand) binding.cardItem.callOnClick()
        }

        /**
         * The favorite card always shows a filled star; other cards show an empty star that is
         * visible only while expanded.
         */
        private fun displayFavorite() {
            binding.isFavorite.visibility =
                if (sharedPref.favoriteCardId == data?.id) {
                    binding.favoriteStar.setImageResource(R.drawable.ic_favorite_star)
                    View.VISIBLE
                } else {
                    binding.favoriteStar.setImageResource(R.drawable.ic_favorite_empty)
                    if (isExpand) View.VISIBLE else View.INVISIBLE
                }
        }

        /**
         * frontDisplay is toggled before the animations run, so their listeners read the new face;
         * the unlock button is enabled only on the front.
         */
        private fun flip() {
            binding.cardFlipper.apply {
                setInAnimation(this@CardItemViewHolder.context, R.anim.grow_from_middle)
                setOutAnimation(this@CardItemViewHolder.context, R.anim.shrink_to_middle)
                if (displayedChild == 0) showNext() else showPrevious()

                frontDisplay = !frontDisplay

                binding.unlockButton.isEnabled = frontDisplay
                // When the incoming face finishes animating, the unlock button shows only if that
                // face is the front.
                inAnimation?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                        Timber.d("")
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        binding.unlockButton.visibility = if (frontDisplay) View.VISIBLE else View.INVISIBLE
                    }

                    override fun onAnimationStart(animation: Animation?) {}

                })
                // As the outgoing face starts animating, the button stays visible only if the
                // front is coming in and the card is collapsed.
                outAnimation?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                        Timber.d("")
                    }

                    override fun onAnimationEnd(animation: Animation?) {}

                    override fun onAnimationStart(animation: Animation?) {
                        binding.unlockButton.visibility = if (frontDisplay && !isExpand) View.VISIBLE else View.INVISIBLE
                    }

                })
            }
            // true means the front face is now showing.
            cardActionsListener.onCardFlip(frontDisplay)
        }

        /**
         * isExpand is recorded first because the other methods read it. After a long press,
         * autoUnlock consumes this call and leaves the icons alone. Otherwise, collapsing while
         * the back is showing flips the card, so a card collapsed this way ends on its front.
         */
        override fun onItemExpand(expand: Boolean) {
            isExpand = expand
            if (autoUnlock) {
                autoUnlock = false
            } else {
                actionIconDisplayed(expand)
                binding.unlockButton.visibility = if (expand && frontDisplay) View.VISIBLE else View.GONE
                binding.unlockButton.setText(R.string.tap_to_unlock)
                if (!expand && !frontDisplay) flip()
            }
        }

        fun actionIconDisplayed(displayed: Boolean) {
            binding.prefColor.isEnabled = displayed
            binding.isFavorite.isEnabled = displayed
            // A card with a chosen color keeps its dot visible even when collapsed; the uncolored
            // dot follows the displayed flag.
            if (data?.colorId == null) binding.prefColor.visibility = if (displayed) View.VISIBLE else View.INVISIBLE
            else binding.prefColor.visibility = View.VISIBLE
            binding.flipCard.visibility = if (displayed) View.VISIBLE else View.INVISIBLE
            // Same favorite rule as displayFavorite, but keyed on the displayed argument instead
            // of isExpand.
            binding.isFavorite.visibility =
                if (sharedPref.favoriteCardId == data?.id) {
                    binding.favoriteStar.setImageResource(R.drawable.ic_favorite_star)
                    View.VISIBLE
                } else {
                    binding.favoriteStar.setImageResource(R.drawable.ic_favorite_empty)
                    if (displayed) View.VISIBLE else View.INVISIBLE
                }
        }

        /**
         * Pending cards (REQUESTED or QUEUED) show their registration key over a plain
         * placeholder, with every action hidden and clicks disabled. Other cards load both faces
         * and attach the action listeners. The backCard listener is attached in both cases.
         */
        fun bind(item: CardModel) {
            data = item

            if (item.status == CardModel.Status.REQUESTED || item.status == CardModel.Status.QUEUED) {

                binding.cardCode.text = context.getString(R.string.card_pending, item.registrationKey)

                Glide.with(binding.root)
                    .load(R.drawable.shape_rectangle_with_radius)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .transform(RoundedCorners(25))
                    .into(binding.frontCardImage)

                binding.flipCard.visibility = View.INVISIBLE
                binding.prefColor.visibility = View.INVISIBLE
                binding.isFavorite.visibility = View.INVISIBLE
                binding.unlockButton.visibility = View.GONE

                // Set back to true in the other branch.
                clickEnabled = false
            } else {
                binding.flipCard.visibility = if (isExpand) View.VISIBLE else View.INVISIBLE
                binding.cardCode.visibility = View.GONE
                displayFavorite()
                binding.prefColor.visibility = if (item.colorId == null) {
                    binding.prefColor.setImageResource(R.drawable.dotted_circle)
                    if (isExpand) View.VISIBLE else View.INVISIBLE
                } else {
                    // The chosen color is tinted onto colored_circle with ADD mode; colorId is
                    // non-null in this branch.
                    val circle = context.getDrawable(R.drawable.colored_circle)
                    circle?.setColorFilter(item.colorId!!, PorterDuff.Mode.ADD)
                    binding.prefColor.setImageDrawable(circle)
                    View.VISIBLE
                }


                // Both faces load from the card's byte arrays without disk caching; if a load
                // fails, the rounded placeholder shape is shown instead.
                Glide.with(binding.root)
                    .load(item.frontBitmap)
                    .error(R.drawable.shape_rectangle_with_radius)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(RoundedCorners(25))
                    .into(binding.frontCardImage)

                Glide.with(binding.root)
                    .load(item.backBitmap)
                    .error(R.drawable.shape_rectangle_with_radius)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(RoundedCorners(25))
                    .into(binding.backCardImage)

                clickEnabled = true

                // Stores this card's index as selectedIndex before notifying the listener, so
                // selectedHolder points at the tapped card.
                binding.cardItem.setOnClickListener {
                    val id = data?.id
                    selectedIndex = getItemPosition(id!!)
                    cardActionsListener.onCardClick()
                }

                binding.unlockButton.setOnClickListener { unlockClick() }

                binding.flipCard.setOnClickListener { if (isExpand) flip() }

                binding.prefColor.setOnClickListener {
                    if (isExpand) showColorDialog(item)
                }

                // Tapping the current favorite clears it to -1; otherwise this card becomes the
                // favorite. Every holder is then refreshed, because only one id is stored and the
                // previous favorite's star must change too.
                binding.isFavorite.setOnClickListener {
                    if (isExpand) {
                        if (sharedPref.favoriteCardId == item.id)
                            sharedPref.favoriteCardId = -1
                        else
                            sharedPref.favoriteCardId = item.id!!

                        for ((index, _) in this@CardStackAdapter.data.withIndex()) {
                            getViewHolderAt(index)?.displayFavorite()
                        }
                    }
                }

                // A long press on a collapsed card sets autoUnlock and simulates a tap, which
                // expands the card without the usual icon setup; returning true consumes the
                // event.
                binding.cardItem.setOnLongClickListener {
                    if (!isExpand) {
                        autoUnlock = true
                        binding.cardItem.callOnClick()
                    }

                    return@setOnLongClickListener true
                }
            }

            // Unlike the flipCard button, tapping the back face flips the card whether or not it
            // is expanded.
            binding.backCard.setOnClickListener {
                flip()
            }
        }

        /**
         * The DialogInterface listener clears the color and restores the dotted circle. The
         * selection callback applies a color only when selected is true. Both paths change the
         * card in place and report it through onColorSet.
         */
        private fun showColorDialog(card: CardModel) {
            PaletteDialog.Builder(context)
                    .setup(card.colorId, DialogInterface.OnClickListener { _, _ ->
                        card.colorId = null
                        binding.prefColor.setImageResource(R.drawable.dotted_circle)
                        cardActionsListener.onColorSet(card)
                    }) { selected, color ->
                        if (selected) {
                            card.colorId = color
                            val circle = context.getDrawable(R.drawable.colored_circle)
                            circle?.setColorFilter(color, PorterDuff.Mode.ADD)
                            binding.prefColor.setImageDrawable(circle)
                            cardActionsListener.onColorSet(card)
                        }
                    }.show(cardActionsListener.fragmentManagerObject, "color_dialog")
        }
    }
}
