package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class UpdateProfileRetryHost(
    private val dialog: MaterialDialog,
    private val handler: UpdateProfileErrorHandler
) : (MaterialDialog) -> Unit {
    /**
     * Dismisses the constructor's dialog, not the invoke argument, then calls
     * callUpdateProfile on the activity, sending the update again.
     */
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callUpdateProfile()
    }
}
