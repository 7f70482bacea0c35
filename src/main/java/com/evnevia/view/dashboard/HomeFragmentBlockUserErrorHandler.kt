/*
 * Turns a failed block-user request into a retry dialog. The handler hides progress, picks a
 * message by exception type, and wires the positive button to call callBlockUser again with the
 * stored pos and id. Each retry therefore goes back through the fragment's normal request path.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Error callback for blocking a user. It keeps pos and id so a retry repeats exactly the same
 * request.
 */
internal class HomeFragmentBlockUserErrorHandler constructor(
        private val fragment: HomeFragment,
        private val pos: Int,
        private val id: String
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Progress is hidden through the activity, before any dialog is built.
        fragment.activity!!.hideProgress()
        // hideProgress sits outside this try, so a detached fragment's null activity throws there,
        // uncaught.
        try {
            // A timeout gets its own message. Unknown host and refused connection share one, and
            // every other error gets the generic text.
            when (it) {
                is SocketTimeoutException -> {
                    // Here the null activity is inside the try, so it is caught and only printed,
                    // and no dialog appears.
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_timeout)
                        // The first positiveButton call sets only the label; the second attaches
                        // the click handler.
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            // This dialog closes before the new request starts.
                            dismiss()
                            // pos goes before id here, the reverse of callLikePost's order.
                            fragment.callBlockUser(pos, id)
                        }
                    }.show()
                }
                is UnknownHostException -> {
                    // SocketTimeoutException, UnknownHostException and ConnectException do not
                    // extend one another, so the order of these branches changes nothing.
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callBlockUser(pos, id)
                        }
                    }.show()
                }
                is ConnectException -> {
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callBlockUser(pos, id)
                        }
                    }.show()
                }
                else -> {
                    // Any other Throwable, including errors that are not network errors, gets the
                    // generic message with the same retry.
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_fail)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callBlockUser(pos, id)
                        }
                    }.show()
                }
            }
        } catch (e: Exception) {
            // Failures while building or showing the dialog are printed and dropped, so no dialog
            // appears for them.
            e.printStackTrace()
        }
    }
}
