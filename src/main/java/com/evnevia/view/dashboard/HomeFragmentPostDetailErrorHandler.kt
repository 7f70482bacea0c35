/*
 * Turns a failed post detail request into a retry dialog. Each exception type gets its own message
 * and its own retry class. Every retry class holds this handler and the dialog, dismisses the
 * dialog, and calls callPostDetail with this handler's view and id.
 */
package com.evnevia.view.dashboard

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Error handler for the post detail request. view and id are public so the retry handlers can read
 * them.
 */
class HomeFragmentPostDetailErrorHandler (val fragment: HomeFragment, val view: View, val id: String) :
    ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        // This runs outside the try, so a null activity throws here uncaught. Progress is hidden
        // before any dialog.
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
                // Each branch's handler dismisses this dialog and calls callPostDetail again with
                // the same view and id.
                dialog.positiveButton(click = HomeFragmentPostDetailTimeoutRetry(dialog, this))
                dialog.show()
            } else if (it is UnknownHostException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = HomeFragmentPostDetailHostRetry(dialog, this))
                dialog.show()
            } else if (it is ConnectException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = HomeFragmentPostDetailConnectRetry(dialog, this))
                dialog.show()
            } else {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_fail)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = HomeFragmentPostDetailFailRetry(dialog, this))
                dialog.show()
            }
        } catch (e: Exception) {
            // Failures while building or showing any dialog end here, with no message to the user.
            e.printStackTrace()
        }
    }
}
