/*
 * Reacts to a block-user response after hiding progress. A success status with error code 0 shows
 * a confirmation dialog whose OK callback animates the fragment's views out, and anything else
 * toasts the response message.
 */
package com.evnevia.view.dashboard

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.AppConstants
import com.evnevia.util.hideProgress
import com.evnevia.util.toast

/** Handles the block-user response: confirms success with a dialog or toasts the server message. */
internal class BlockUserResultHandler(val fragment: DetailsFragment) : (AppConstants.Response) -> Unit {

    override fun invoke(it: AppConstants.Response) {
        fragment.activity?.hideProgress()
        // Both checks must hold; for example, status "success" with errorCode 3 goes to the toast.
        if (it.status == "success" && it.errorCode == 0) {
            val dialog = MaterialDialog(fragment.activity!!)
            dialog.message(R.string.success_block_user)
            dialog.positiveButton(R.string.str_ok)
            dialog.cancelOnTouchOutside(false)
            dialog.positiveButton(click = BlockUserSuccessDialogListener(dialog, this))
            dialog.show()
        } else fragment.activity!!.toast(it.message, Toast.LENGTH_SHORT)
    }
}
