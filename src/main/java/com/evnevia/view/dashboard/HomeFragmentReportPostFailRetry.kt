/*
 * Positive-button handler for the generic-failure dialog of HomeFragmentReportPostErrorHandler.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Retry for any other failure. It closes the captured dialog, then repeats callReportPost.
 */
class HomeFragmentReportPostFailRetry (
    private val dialog: MaterialDialog, private val outer: HomeFragmentReportPostErrorHandler
): ((MaterialDialog) -> Unit) {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        // pos before id, both read from the outer handler, so the same post is reported again.
        outer.fragment.callReportPost(outer.pos, outer.id)
    }
}
