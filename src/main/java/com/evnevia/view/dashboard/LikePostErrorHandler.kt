/*
 * Turns a failed like-post request into a retry dialog chosen by the throwable's type. It keeps
 * the fragment and post id so each retry callback can call callLikePost again. Every branch
 * creates a fresh dialog and passes it, with this handler, to a retry object that dismisses it
 * first.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Shows a retry dialog matching the network failure of a like-post request. */
internal class LikePostErrorHandler(val fragment: DetailsFragment, val id: String) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Runs before the type check, so progress is hidden even if building the dialog fails.
        fragment.activity?.hideProgress()
        try {
            if (it is SocketTimeoutException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_timeout)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = LikePostTimeoutRetry(dialog, this))
                dialog.show()
            } else if (it is UnknownHostException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = LikePostHostRetry(dialog, this))
                dialog.show()
            } else if (it is ConnectException) {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_connection)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = LikePostConnectRetry(dialog, this))
                dialog.show()
            } else {
                val dialog = MaterialDialog(fragment.activity!!)
                dialog.message(R.string.str_fail)
                dialog.positiveButton(R.string.str_retry)
                dialog.positiveButton(click = LikePostFailRetry(dialog, this))
                dialog.show()
            }
        } catch (e: Exception) {
            // Exceptions from building or showing the dialog, such as a null activity, are printed
            // and swallowed.
            e.printStackTrace()
        }
    }
}
