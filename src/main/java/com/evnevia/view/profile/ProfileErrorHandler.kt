/*
 * Handles a failed profile-information request by hiding the fragment's progress indicator and
 * showing a one-button dialog. Pressing retry dismisses the dialog and calls the fragment's
 * profile-information request again. The exception type only chooses the message: a socket timeout
 * shows the timeout text, an unknown host or refused connection shows the connection text, and any
 * other throwable shows the generic failure text.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// Shows a retry dialog when loading the profile information fails.
class ProfileErrorHandler(private val fragment: AddMedicalInterestsFragment) :
        (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Progress is hidden before any dialog work, so it stays hidden even if building the
        // dialog throws.
        fragment.hideProgress()
        try {
            when (it) {
                is SocketTimeoutException -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_timeout)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            // The dialog is dismissed before the request is resent, so a second
                            // failure opens its dialog after this one has closed rather than on
                            // top of it.
                            dismiss()
                            fragment.callProfileInformation()
                        }
                    }
                }
                is UnknownHostException -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callProfileInformation()
                        }
                    }
                }
                is ConnectException -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callProfileInformation()
                        }
                    }
                }
                else -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_fail)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callProfileInformation()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A null activity lands here, so nothing is shown and the spinner is already hidden.
            e.printStackTrace()
        }

    }
}
