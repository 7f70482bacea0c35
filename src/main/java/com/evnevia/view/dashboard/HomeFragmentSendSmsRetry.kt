/*
 * Retry handler for a failed SMS send. It keeps the recipient list so the button can repeat the
 * send to exactly the same recipients.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog

class HomeFragmentSendSmsRetry(
    private val dialog: MaterialDialog,
    private val fragment: HomeFragment,
    private val res: Int?,
    private val recipients: List<String>
) : (MaterialDialog) -> Unit {

    /**
     * Closes this dialog first, then hands the same recipients list to the fragment's SMS sender.
     */
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        fragment.callSensSMS(recipients)
    }
}
