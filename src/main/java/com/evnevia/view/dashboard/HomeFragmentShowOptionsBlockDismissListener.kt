package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Lambda

class HomeFragmentShowOptionsBlockDismissListener(
    private val dialog: MaterialDialog
) : Lambda<Unit>(1), (MaterialDialog) -> Unit {

    /**
     * Declining closes only the confirmation, and the options dialog stays open.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
