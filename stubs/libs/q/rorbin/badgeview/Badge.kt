// Stand-in for BadgeView (q.rorbin.badgeview); not the original code.
// A number badge bound to a target view.
package q.rorbin.badgeview

import android.view.View

interface Badge {

    /** Shows the number; 0 (or less) hides the badge. */
    fun setBadgeNumber(badgeNumber: Int): Badge

    /** Distance of the badge from the target's top-right corner, in dp when isDpValue. */
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge

    fun bindTarget(targetView: View): Badge

    fun setOnDragStateChangedListener(l: OnDragStateChangedListener): Badge

    /** Removes the badge from its target, fading out when animate. */
    fun hide(animate: Boolean)

    interface OnDragStateChangedListener {
        fun onDragStateChanged(dragState: Int, badge: Badge?, targetView: View?)

        companion object {
            const val STATE_START = 1
            const val STATE_DRAGGING = 2
            const val STATE_DRAGGING_OUT_OF_RANGE = 3
            const val STATE_CANCELED = 4
            const val STATE_SUCCEED = 5
        }
    }
}
