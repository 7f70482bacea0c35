package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class UpdateProfileRetryFail(
    private val dialog: MaterialDialog,
    private val handler: UpdateProfileErrorHandler
) : (MaterialDialog) -> Unit {
    /**
     * Dismisses the dialog given at construction, ignoring the argument, then calls
     * callUpdateProfile on the activity, sending the update again.
     */
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callUpdateProfile()
    }
}
