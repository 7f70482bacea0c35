package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Lambda

class HomeFragmentShowOptionsBlockConfirmListener(
    private val dialog: MaterialDialog,
    private val owner: HomeFragmentShowOptionsBlockClickListener
) : Lambda<Unit>(1), (MaterialDialog) -> Unit {

    /**
     * Closes the confirmation and the options dialog, then blocks otherUser for the item at
     * owner.pos.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        owner.dialog.cancel()
        owner.fragment.callBlockUser(owner.pos, owner.otherUser)
    }
}
