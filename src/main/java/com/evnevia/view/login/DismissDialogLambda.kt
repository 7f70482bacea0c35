/*
 * Dialog button callback that dismisses the dialog captured at construction and ignores its
 * argument.
 */
package com.evnevia.view.login

import com.afollestad.materialdialogs.MaterialDialog

class DismissDialogLambda(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
