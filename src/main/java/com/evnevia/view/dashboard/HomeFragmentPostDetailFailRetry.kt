/*
 * Positive-button handler for the generic-failure dialog of HomeFragmentPostDetailErrorHandler.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Retry for any other failure. It closes the captured dialog, then repeats callPostDetail.
 */
class HomeFragmentPostDetailFailRetry (
    private val dialog: MaterialDialog, private val outer: HomeFragmentPostDetailErrorHandler
): ((MaterialDialog) -> Unit) {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        // Reads view and id from the outer handler, so the repeat targets the same request.
        outer.fragment.callPostDetail(outer.view, outer.id)
    }
}
