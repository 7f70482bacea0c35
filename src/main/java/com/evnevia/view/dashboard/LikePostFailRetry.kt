package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Generic-failure retry closes the stored dialog, then repeats callLikePost with the handler's id.
 */
internal class LikePostFailRetry(private val dialog: MaterialDialog,
                        private val handler: LikePostErrorHandler) : (MaterialDialog) -> Unit {

    /**
     * Closes the dialog, then resends the like request for the handler's stored id.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        handler.fragment.callLikePost(handler.id)
    }
}
