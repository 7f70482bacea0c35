/*
 * Opens a yes/no confirmation dialog before reporting a post. The Yes and No buttons each get
 * their own listener object. The Yes listener also receives this object, so it can read fragment,
 * dialog, pos and id.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R

class HomeFragmentShowOptionsReportClickListener(
    val fragment: HomeFragment,
    val dialog: AlertDialog,
    val pos: Int,
    val id: String
) : View.OnClickListener {

    override fun onClick(v: View) {

        // fragment.activity!! throws if the fragment is detached when the click arrives.
        val customDialog = MaterialDialog(fragment.activity!!).apply {
            message(R.string.str_val_rep_post)
            positiveButton(R.string.str_yes)
            negativeButton(R.string.str_no)
            positiveButton(click = HomeFragmentShowOptionsReportConfirmListener(this, this@HomeFragmentShowOptionsReportClickListener))
            negativeButton(click = HomeFragmentShowOptionsReportDismissListener(this))
        }

        customDialog.show()
    }
}
