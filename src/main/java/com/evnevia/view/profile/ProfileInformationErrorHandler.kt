/*
 * Turns a Throwable into a retry dialog on EditProfleActivity whose button calls
 * callProfileInformation again. It hides progress, picks the message by exception type, and hands
 * the dialog plus this handler to a retry object.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class ProfileInformationErrorHandler(
    val activity: EditProfleActivity
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Progress is hidden before the try, so it goes away even if building or showing the
        // dialog throws.
        activity.hideProgress()
        try {
            // Timeout, unknown host and refused connection each get a branch; any other Throwable
            // falls to the generic str_fail message.
            when {
                throwable is SocketTimeoutException -> {
                    val dialog = MaterialDialog(activity)
                    dialog.message(R.string.str_timeout)
                    dialog.positiveButton(R.string.str_retry)
                    // The retry object keeps this dialog so it can dismiss exactly the one shown
                    // here.
                    dialog.positiveButton(click = ProfileInformationRetryTimeout(dialog, this))
                    dialog.show()
                }
                // Shares str_connection with the ConnectException branch; only the retry class
                // differs, and both retry callProfileInformation.
                throwable is UnknownHostException -> {
                    val dialog = MaterialDialog(activity)
                    dialog.message(R.string.str_connection)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = ProfileInformationRetryHost(dialog, this))
                    dialog.show()
                }
                throwable is ConnectException -> {
                    val dialog = MaterialDialog(activity)
                    dialog.message(R.string.str_connection)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = ProfileInformationRetryConnect(dialog, this))
                    dialog.show()
                }
                else -> {
                    val dialog = MaterialDialog(activity)
                    dialog.message(R.string.str_fail)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = ProfileInformationRetryFail(dialog, this))
                    dialog.show()
                }
            }
        } catch (e: Exception) {
            // Failures while building or showing the dialog are only printed and never reach the
            // caller of invoke.
            e.printStackTrace()
        }
    }
}
