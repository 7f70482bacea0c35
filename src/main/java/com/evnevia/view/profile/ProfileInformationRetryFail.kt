/*
 * Dismisses the constructor's dialog, ignoring the click argument, then calls
 * callProfileInformation on the activity to fetch the information again.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfileInformationRetryFail(
    private val dialog: MaterialDialog,
    private val handler: ProfileInformationErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfileInformation()
    }
}
