/*
 * Dismisses the dialog given at construction, not the invoke argument, then calls
 * callProfileInformation on the activity, requesting it again.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfileInformationRetryTimeout(
    private val dialog: MaterialDialog,
    private val handler: ProfileInformationErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfileInformation()
    }
}
