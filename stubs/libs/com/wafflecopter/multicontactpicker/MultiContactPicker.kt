// Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker); not the original code.
// Builder that opens MultiContactPickerActivity, and the reader of its result.
package com.wafflecopter.multicontactpicker

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class MultiContactPicker private constructor() {

    class Builder private constructor(private val activity: Activity, private val fragment: Fragment?) {

        constructor(activity: Activity) : this(activity, null)

        constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment)

        private val intent = Intent(activity, MultiContactPickerActivity::class.java)
        private var animations: IntArray? = null

        fun hideScrollbar(hide: Boolean): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_HIDE_SCROLLBAR, hide) }

        fun showTrack(show: Boolean): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_SHOW_TRACK, show) }

        fun searchIconColor(color: Int): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_SEARCH_ICON_COLOR, color) }

        /** 0: several contacts may be chosen; 1: only one. */
        fun setChoiceMode(mode: Int): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_CHOICE_MODE, mode) }

        fun handleColor(color: Int): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_HANDLE_COLOR, color) }

        fun bubbleColor(color: Int): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_BUBBLE_COLOR, color) }

        fun bubbleTextColor(color: Int): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_BUBBLE_TEXT_COLOR, color) }

        fun setTitleText(title: String): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_TITLE, title) }

        /** 0: a spinner while contacts load; 1: a "Loading…" text. */
        fun setLoadingType(type: Int): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_LOADING_TYPE, type) }

        fun limitToColumn(column: LimitColumn): Builder = apply { intent.putExtra(MultiContactPickerActivity.EXTRA_COLUMN, column.name) }

        fun setActivityAnimations(animationOpenEnter: Int, animationOpenExit: Int, animationCloseEnter: Int, animationCloseExit: Int): Builder = apply {
            animations = intArrayOf(animationOpenEnter, animationOpenExit)
            intent.putExtra(MultiContactPickerActivity.EXTRA_CLOSE_ANIMATIONS, intArrayOf(animationCloseEnter, animationCloseExit))
        }

        fun showPickerForResult(requestCode: Int) {
            if (fragment != null) fragment.startActivityForResult(intent, requestCode)
            else activity.startActivityForResult(intent, requestCode)
            animations?.let { activity.overridePendingTransition(it[0], it[1]) }
        }
    }

    companion object {
        /** The contacts chosen in the picker, empty when there are none. */
        @JvmStatic
        fun obtainResult(data: Intent?): List<ContactResult> {
            @Suppress("UNCHECKED_CAST")
            val results = data?.getSerializableExtra(MultiContactPickerActivity.EXTRA_RESULT) as? ArrayList<ContactResult>
            return results ?: emptyList()
        }
    }
}
