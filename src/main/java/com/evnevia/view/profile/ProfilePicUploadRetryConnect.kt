/*
 * On the retry click, dismisses the dialog captured at construction, not the argument, then calls
 * callProfilePicUpload on the activity.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfilePicUploadRetryConnect(
    private val dialog: MaterialDialog,
    private val handler: ProfilePicUploadErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfilePicUpload()
    }
}
