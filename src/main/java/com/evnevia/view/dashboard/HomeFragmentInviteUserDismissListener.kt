/*
 * Holds the invite dialog so its button can close it, with no other effect.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

class HomeFragmentInviteUserDismissListener(
    private val dialog: MaterialDialog
) : (MaterialDialog) -> Unit {

    /**
     * The negative button only closes the dialog, and nothing is sent.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
