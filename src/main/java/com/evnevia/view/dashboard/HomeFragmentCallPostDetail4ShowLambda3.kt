package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Retry for the refused connection case. It closes the captured dialog, then repeats
 * callPostDetail.
 */
class HomeFragmentCallPostDetail4ShowLambda3 (
    private val dialog: MaterialDialog, private val outer: HomeFragmentCallPostDetail4
): ((MaterialDialog) -> Unit) {
    override fun invoke(it2: MaterialDialog) {
        dialog.dismiss()
        outer.fragment.callPostDetail(outer.view, outer.id)
    }
}
