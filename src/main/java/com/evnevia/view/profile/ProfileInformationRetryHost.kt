/*
 * On click, dismisses the captured dialog rather than the argument, then calls
 * callProfileInformation on the handler's activity once more.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

internal class ProfileInformationRetryHost(private val dialog: MaterialDialog, private val handler: ProfileInformationErrorHandler) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        this.dialog.dismiss()
        handler.activity.callProfileInformation()
    }
}
