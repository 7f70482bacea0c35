/*
 * OK-button callback of the block-user success dialog: it dismisses the stored dialog, then calls
 * animateViewsOut on the handler's fragment.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

internal class BlockUserSuccessDialogListener(private val dialog: MaterialDialog,
                                     private val handler: BlockUserResultHandler) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        handler.fragment.animateViewsOut()
    }
}
