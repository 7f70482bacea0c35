/*
 * Turns a failed block-user request into a retry dialog whose message depends on the throwable's
 * type. It keeps the fragment, pos and id so the retry callbacks can call callBlockUser again with
 * the same arguments. Each branch builds a fresh dialog and hands it, with this handler, to a
 * retry object that dismisses it before retrying.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Shows a retry dialog matching the network failure of a block-user request. */
internal class BlockUserErrorHandler(val fragment: DetailsFragment, val pos: Int, val id: String)
    : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Runs before the type check, so progress is hidden even when no dialog can be shown.
        fragment.activity?.hideProgress()
        try {
            if (it is SocketTimeoutException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_timeout)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = BlockUserTimeoutRetry(dialog, this))
                dialog.show()
            } else if (it is UnknownHostException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = BlockUserHostRetry(dialog, this))
                dialog.show()
            } else if (it is ConnectException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = BlockUserConnectRetry(dialog, this))
                dialog.show()
            } else {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_fail)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = BlockUserFailRetry(dialog, this))
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
