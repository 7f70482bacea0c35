// Stand-in for BubbleShowCase (com.elconfidencial.bubbleshowcase); not the original code.
// Collects the hint's settings; show() puts the bubble over the activity.
package com.elconfidencial.bubbleshowcase

import android.app.Activity
import android.graphics.Color
import android.view.View

class BubbleShowCaseBuilder(internal val activity: Activity) {
    internal var backgroundColor: Int = Color.BLUE
    internal var description: String = ""
    internal var targetClickDisabled: Boolean = false
    internal var showOnceId: String? = null
    internal var arrowPosition: BubbleShowCase.ArrowPosition = BubbleShowCase.ArrowPosition.TOP
    internal var listener: BubbleShowCaseListener? = null
    internal var targetView: View? = null

    fun backgroundColor(color: Int): BubbleShowCaseBuilder = apply { backgroundColor = color }

    fun description(text: String): BubbleShowCaseBuilder = apply { description = text }

    fun disableTargetClick(disabled: Boolean): BubbleShowCaseBuilder = apply { targetClickDisabled = disabled }

    /** The bubble with this id is shown once only, ever (remembered in SharedPreferences). */
    fun showOnce(id: String): BubbleShowCaseBuilder = apply { showOnceId = id }

    fun arrowPosition(position: BubbleShowCase.ArrowPosition): BubbleShowCaseBuilder = apply { arrowPosition = position }

    fun listener(listener: BubbleShowCaseListener): BubbleShowCaseBuilder = apply { this.listener = listener }

    fun targetView(view: View): BubbleShowCaseBuilder = apply { targetView = view }

    fun show() {
        BubbleShowCase(this).show()
    }
}
