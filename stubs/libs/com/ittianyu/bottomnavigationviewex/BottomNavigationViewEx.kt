// Stand-in for BottomNavigationViewEx (com.ittianyu:bottomnavigationviewex); not the original code.
// Material's BottomNavigationView plus helpers that work on its menu and item views.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

class BottomNavigationViewEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    private val menuView: BottomNavigationMenuView
        get() = getChildAt(0) as BottomNavigationMenuView

    /** The item view at a position of the menu. */
    fun getBottomNavigationItemView(position: Int): BottomNavigationItemView =
        menuView.getChildAt(position) as BottomNavigationItemView

    /** Index of the checked menu item, -1 when none is checked. */
    fun getCurrentItem(): Int {
        for (i in 0 until menu.size()) {
            if (menu.getItem(i).isChecked) return i
        }
        return -1
    }

    /** Text size of the labels, in sp, checked or not. */
    fun setTextSize(sp: Float) {
        forEachLabel { small, large ->
            small.textSize = sp
            large.textSize = sp
        }
    }

    fun setTypeface(typeface: Typeface) {
        forEachLabel { small, large ->
            small.typeface = typeface
            large.typeface = typeface
        }
    }

    /** Without animation the checked label keeps the size of the others instead of growing. */
    fun enableAnimation(enable: Boolean) {
        if (enable) return
        forEachLabel { small, large ->
            large.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, small.textSize)
        }
    }

    /** Shifting mode shows only the checked item's label; off, every label is shown. */
    fun enableShiftingMode(enable: Boolean) {
        labelVisibilityMode = if (enable) LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
            else LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    /** Item shifting moves the items sideways when the checked one changes. */
    fun enableItemShiftingMode(enable: Boolean) {
        isItemHorizontalTranslationEnabled = enable
    }

    private fun forEachLabel(action: (small: TextView, large: TextView) -> Unit) {
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i)
            val small = item.findViewById<TextView>(com.google.android.material.R.id.smallLabel) ?: continue
            val large = item.findViewById<TextView>(com.google.android.material.R.id.largeLabel) ?: continue
            action(small, large)
        }
    }
}
