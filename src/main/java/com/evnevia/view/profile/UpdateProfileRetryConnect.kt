package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class UpdateProfileRetryConnect(
    private val dialog: MaterialDialog,
    private val handler: UpdateProfileErrorHandler
) : (MaterialDialog) -> Unit {
    /**
     * The captured dialog is dismissed, not the argument; then callProfileInformation runs on the
     * activity.
     */
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfileInformation()
    }
}
