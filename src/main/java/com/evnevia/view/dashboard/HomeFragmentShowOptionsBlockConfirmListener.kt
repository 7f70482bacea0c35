/*
 * Confirm handler for blocking a user. It reads the options dialog, fragment, pos and otherUser
 * from its owner.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

class HomeFragmentShowOptionsBlockConfirmListener(
    private val dialog: MaterialDialog,
    private val owner: HomeFragmentShowOptionsBlockClickListener
) : (MaterialDialog) -> Unit {

    /**
     * Closes the confirmation and the options dialog, then blocks otherUser for the item at
     * owner.pos.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        owner.dialog.cancel()
        // Uses the same pos-then-id order that the block error handler's retry uses.
        owner.fragment.callBlockUser(owner.pos, owner.otherUser)
    }
}
