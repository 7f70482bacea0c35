/*
 * Handles a failed post report by showing a retry dialog whose message depends on the error type.
 * A timeout gets the timeout message, an unknown host or a refused connection gets the connection
 * message, and any other error gets the generic failure message. In every branch the retry button
 * repeats the fragment's report call with the same position and id.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implemented as a function type, so an instance can be passed wherever a (Throwable) -> Unit
 * error callback is expected.
 */
internal class ReportPostErrorHandler(
    private val fragment: DetailsFragment, val pos: Int, val id: String
) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Runs outside the try; once the screen is gone (no activity) the fragment's request hides
        // the progress.
        fragment.activity?.hideProgress()
        // With no activity, the !! casts below throw and the catch only prints the stack trace, so
        // no dialog appears.
        try {
            if (it is SocketTimeoutException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_timeout)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton {
                    dialog.dismiss()
                    fragment.callReportPost(pos, id)
                }
                dialog.show()
            } else if (it is UnknownHostException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton {
                    dialog.dismiss()
                    fragment.callReportPost(pos, id)
                }
                dialog.show()
            } else if (it is ConnectException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton {
                    dialog.dismiss()
                    fragment.callReportPost(pos, id)
                }
                dialog.show()
            } else {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_fail)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton {
                    dialog.dismiss()
                    fragment.callReportPost(pos, id)
                }
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
