/*
 * Decline handler for the report confirmation. It holds that dialog only so the button can close
 * it.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

class HomeFragmentShowOptionsReportDismissListener(
    private val dialog: MaterialDialog
) : (MaterialDialog) -> Unit {
    /**
     * Declining closes only the confirmation, and the options dialog stays open.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
