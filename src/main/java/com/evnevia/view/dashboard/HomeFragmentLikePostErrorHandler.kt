/*
 * Turns a failed like request into a retry dialog. It hides progress, chooses timeout, connection
 * or generic text by exception type, and binds Retry to dismiss the dialog. Retry then calls
 * callLikePost again with the stored id and pos.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Error handler for the like request. It keeps id and pos so Retry can repeat exactly the same
 * request.
 */
class HomeFragmentLikePostErrorHandler (private val fragment: HomeFragment, private val id: String, private val pos: Int) :
    ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        // This runs before the try, so a null activity throws here and is not caught. The
        // progress indicator is hidden before any dialog appears.
        fragment.activity!!.hideProgress()
        try {
            // The three checked types do not extend one another, so branch order changes nothing.
            // Unknown host and refused connection share the connection text.
            if (it is SocketTimeoutException) {
                // This fragment.activity!! is inside the try, so a detached fragment's null
                // pointer lands in the catch and no dialog shows.
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_timeout)
                // This first call only sets the label.
                dialog.positiveButton(R.string.str_retry)
                // The second positiveButton call attaches the handler. It dismisses this dialog,
                // then calls callLikePost again with the same id and pos.
                dialog.positiveButton(click = {
                    dialog.dismiss()
                    fragment.callLikePost(id, pos)
                })
                dialog.show()
            } else if (it is UnknownHostException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = {
                    dialog.dismiss()
                    fragment.callLikePost(id, pos)
                })
                dialog.show()
            } else if (it is ConnectException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = {
                    dialog.dismiss()
                    fragment.callLikePost(id, pos)
                })
                dialog.show()
            } else {
                // Every other Throwable gets the generic failure text but the same retry.
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_fail)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = {
                    dialog.dismiss()
                    fragment.callLikePost(id, pos)
                })
                dialog.show()
            }
        } catch (e: Exception) {
            // Errors while building or showing a dialog are printed and dropped, and the user sees
            // no message.
            e.printStackTrace()
        }
    }
}
