package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Unknown-host retry closes the stored dialog, then repeats callLikePost with the handler's id.
 */
internal class LikePostUnknownHostRetry constructor(
    private val dialog: MaterialDialog,
    private val handler: LikePostErrorHandler
) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        handler.fragment.callLikePost(handler.id)
    }
}
