/*
 * On the retry click, dismisses the dialog captured at construction, not the argument, then calls
 * callProfileInformation on the activity.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfileInformationRetryConnect(
    private val dialog: MaterialDialog,
    private val handler: ProfileInformationErrorHandler
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfileInformation()
    }
}
