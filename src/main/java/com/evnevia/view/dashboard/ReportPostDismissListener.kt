/*
 * Button callback that only dismisses the dialog given to its constructor.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

internal class ReportPostDismissListener(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }

}
