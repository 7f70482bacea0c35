/*
 * Confirm handler for reporting a post. It reads the options dialog, fragment, pos and id from its
 * owner.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

class HomeFragmentShowOptionsReportConfirmListener(
    private val dialog: MaterialDialog,
    private val owner: HomeFragmentShowOptionsReportClickListener
) : (MaterialDialog) -> Unit {

    /**
     * Closes both the confirmation and the options dialog before reporting the post at owner.pos.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        owner.dialog.cancel()
        // pos before id, the order callReportPost takes them in.
        owner.fragment.callReportPost(owner.pos, owner.id)
    }
}
