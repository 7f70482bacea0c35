/*
 * Function object that dismisses the dialog given at construction, not the one passed in.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

internal class BlockUserDismissListener constructor(
    private val dialog: MaterialDialog
) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
