/*
 * Holds a dialog so its button can close it, with no request and no other effect.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Click handler that only closes the dialog it was built with. It starts no request.
 */
class HomeFragmentReportPostSuccessDialogListener (private val dialog: MaterialDialog):
    ((MaterialDialog) -> Unit) {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
