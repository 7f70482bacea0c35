package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Lambda

class HomeFragmentShowOptionsReportConfirmListener(
    private val dialog: MaterialDialog,
    private val owner: HomeFragmentShowOptionsReportClickListener
) : Lambda<Unit>(1), (MaterialDialog) -> Unit {

    /**
     * Closes both the confirmation and the options dialog before reporting the post at owner.pos.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        owner.dialog.cancel()
        owner.fragment.callReportPost(owner.pos, owner.id)
    }
}
