/*
 * On click, dismisses the captured dialog rather than the argument, then calls
 * callProfilePicUpload on the handler's activity once more.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfilePicUploadRetryHost(
    private val dialog: MaterialDialog,
    private val handler: ProfilePicUploadErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfilePicUpload()
    }
}
