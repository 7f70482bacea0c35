package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Connect retry closes the stored dialog, then repeats callLikePost with the handler's id and pos.
 */
internal class LikePostConnectRetry constructor(
    private val dialog: MaterialDialog,
    private val handler: LikePostErrorHandler
) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        handler.fragment.callLikePost(handler.id, handler.pos)
    }
}
