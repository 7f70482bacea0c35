/*
 * Dismisses the dialog given at construction, not the invoke argument, then calls
 * callProfilePicUpload on the activity, sending the upload again.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfilePicUploadRetryTimeout(
    private val dialog: MaterialDialog,
    private val handler: ProfilePicUploadErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfilePicUpload()
    }
}
