/*
 * Turns a failed profile update into a retry dialog on the edit-profile activity. When called with
 * the throwable, it hides the activity's progress first. It then picks the message by exception
 * type and gives the positive button a retry handler built from that dialog and this handler.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implemented as a function type, so an instance can be passed wherever a (Throwable) -> Unit
 * error callback is expected.
 */
internal class UpdateProfileErrorHandler(val activity: EditProfleActivity) : (Throwable) -> Unit {

    /**
     * Hides the progress and shows a retry dialog matching the error of the profile update.
     */
    override fun invoke(throwable: Throwable) {
        activity.hideProgress()
        try {
            when {
                throwable is SocketTimeoutException -> MaterialDialog(activity).show {
                    message(R.string.str_timeout)
                    positiveButton(R.string.str_retry)
                    // The first call sets the button text and this second call attaches the click
                    // handler.
                    positiveButton(click = UpdateProfileRetryTimeout(this, this@UpdateProfileErrorHandler))
                }

                throwable is UnknownHostException -> MaterialDialog(activity).show {
                    message(R.string.str_connection)
                    positiveButton(R.string.str_retry)
                    positiveButton(click = UpdateProfileRetryHost(this, this@UpdateProfileErrorHandler))
                }

                // Shows the same connection message as the unknown-host case but with its own
                // retry handler type.
                throwable is ConnectException -> MaterialDialog(activity).show {
                    message(R.string.str_connection)
                    positiveButton(R.string.str_retry)
                    positiveButton(click = UpdateProfileRetryConnect(this, this@UpdateProfileErrorHandler))
                }

                else -> MaterialDialog(activity).show {
                    message(R.string.str_fail)
                    positiveButton(R.string.str_retry)
                    positiveButton(click = UpdateProfileRetryFail(this, this@UpdateProfileErrorHandler))
                }
            }
        } catch (e:Exception)
        {
            // An exception raised while building or showing a dialog is printed and swallowed
            // rather than rethrown to the caller.
            e.printStackTrace()
        }
    }
}
