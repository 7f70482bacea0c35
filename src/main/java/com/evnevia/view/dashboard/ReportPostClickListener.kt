/*
 * Asks for confirmation in a second dialog before reporting a post; yes closes it and the
 * enclosing alert dialog, then passes the position and id to the fragment's report call, while no
 * closes only the confirmation.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R

internal class ReportPostClickListener(
    private val fragment: DetailsFragment, private val alertDialog: AlertDialog,
    val pos: Int, val id: String
) : View.OnClickListener {
    override fun onClick(it: View?) {
        // Throws if the fragment has no activity.
        val dialog = MaterialDialog(fragment.activity!!)
        dialog.message(R.string.str_val_rep_post)
        dialog.positiveButton(R.string.str_yes)
        dialog.negativeButton(R.string.str_no)

        dialog.positiveButton {
            dialog.dismiss()
            alertDialog.cancel()
            fragment.callReportPost(pos, id)

        }
        dialog.negativeButton {
            dialog.dismiss()

        }
        dialog.show()
    }
}
