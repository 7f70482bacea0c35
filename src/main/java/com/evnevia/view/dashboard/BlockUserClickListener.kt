/*
 * Click handler that asks for confirmation in a second dialog before blocking another user; only
 * the yes button closes the enclosing alert dialog and passes the position and user to the
 * fragment's block call.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R

internal class BlockUserClickListener(
    private val fragment: DetailsFragment,
    private val alertDialog: AlertDialog,
    val pos: Int,
    private val otherUser: String
) :
    View.OnClickListener {
    override fun onClick(it: View?) {
        // Needs the fragment to be attached; with no activity this throws.
        val dialog = MaterialDialog(fragment.activity!!)
        dialog.message(R.string.str_val_block_user)
        dialog.positiveButton(R.string.str_yes)
        dialog.negativeButton(R.string.str_no)

        dialog.positiveButton {
            dialog.dismiss()
            alertDialog.cancel()
            fragment.callBlockUser(pos, otherUser)

        }
        dialog.negativeButton {
            dialog.dismiss()

        }
        dialog.show()
    }
}
