package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class UpdateProfileRetryConnect(
    private val dialog: MaterialDialog,
    private val handler: UpdateProfileErrorHandler
) : (MaterialDialog) -> Unit {
    /**
     * The captured dialog is dismissed, not the argument; then callUpdateProfile runs on the
     * activity, sending the update again.
     */
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callUpdateProfile()
    }
}
