/*
 * Retry callback for the timeout dialog: dismisses the stored dialog and calls callBlockUser again
 * with the handler's pos and id.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

internal class BlockUserTimeoutRetry(private val dialog: MaterialDialog,
                            private val handler: BlockUserErrorHandler) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        handler.fragment.callBlockUser(handler.pos, handler.id)
    }
}
