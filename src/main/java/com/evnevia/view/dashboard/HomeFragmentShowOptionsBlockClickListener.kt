/*
 * Opens a yes/no confirmation dialog before blocking a user. The Yes and No buttons each get their
 * own listener object. The Yes listener also receives this object, so it can read fragment,
 * dialog, pos and otherUser.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R

class HomeFragmentShowOptionsBlockClickListener(
    val fragment: HomeFragment,
    val dialog: AlertDialog,
    val pos: Int,
    val otherUser: String
) : View.OnClickListener {

    override fun onClick(v: View) {

        // fragment.activity!! throws if the fragment is detached when the click arrives.
        val customDialog = MaterialDialog(fragment.activity!!).apply {
            message(R.string.str_val_block_user)
            positiveButton(R.string.str_yes)
            negativeButton(R.string.str_no)
            positiveButton(click = HomeFragmentShowOptionsBlockConfirmListener(this, this@HomeFragmentShowOptionsBlockClickListener))
            negativeButton(click = HomeFragmentShowOptionsBlockDismissListener(this))
        }

        customDialog.show()
    }
}
