/*
 * Dismisses the constructor's dialog, ignoring the click argument, then calls callProfilePicUpload
 * on the activity to send the upload again.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfilePicUploadRetryFail(
    private val dialog: MaterialDialog,
    private val handler: ProfilePicUploadErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfilePicUpload()
    }
}
