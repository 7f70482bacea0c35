/*
 * Turns a failed report request into a retry dialog. It hides progress, picks the message by
 * exception type, and gives the positive button a retry class that holds this handler and the
 * dialog. Each retry dismisses the dialog and calls callReportPost with this handler's pos and id.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Error handler for the report request. The constructor takes pos before id, matching
 * callReportPost(pos, id), which the retry handlers call.
 */
class HomeFragmentReportPostErrorHandler (val fragment: HomeFragment, val pos: Int, val id: String) :
    ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        // This runs outside the try, so a null activity throws uncaught. Progress is hidden
        // before the dialog shows.
        fragment.activity!!.hideProgress()
        try {
            // The three checked types do not extend one another, so branch order changes nothing.
            // Unknown host and refused connection share the connection text.
            if (it is SocketTimeoutException) {
                // A null activity here throws inside the try, so it is only printed and no dialog
                // shows.
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_timeout)
                // This first call sets only the label.
                dialog.positiveButton(R.string.str_retry)
                // Each handler dismisses this dialog, then reissues the report with the same pos
                // and id.
                dialog.positiveButton(click = HomeFragmentReportPostTimeoutRetry(dialog, this))
                dialog.show()
            } else if (it is UnknownHostException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = HomeFragmentReportPostHostRetry(dialog, this))
                dialog.show()
            } else if (it is ConnectException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = HomeFragmentReportPostConnectRetry(dialog, this))
                dialog.show()
            } else {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_fail)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = HomeFragmentReportPostFailRetry(dialog, this))
                dialog.show()
            }
        } catch (e: Exception) {
            // Failures while building or showing any dialog end here, with no message to the user.
            e.printStackTrace()
        }
    }
}
