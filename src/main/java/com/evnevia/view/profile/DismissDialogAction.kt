/*
 * Dismisses the dialog given at construction and ignores whichever dialog invoke receives.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog

class DismissDialogAction(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {

        dialog.dismiss()
    }


}
