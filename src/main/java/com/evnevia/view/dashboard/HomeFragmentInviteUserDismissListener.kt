package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Lambda

class HomeFragmentInviteUserDismissListener(
    private val dialog: MaterialDialog
) : Lambda<Unit>(1), (MaterialDialog) -> Unit {

    /**
     * The negative button only closes the dialog, and nothing is sent.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
