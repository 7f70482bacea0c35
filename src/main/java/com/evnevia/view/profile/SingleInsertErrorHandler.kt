/*
 * Handles a failed single medical-interest insert. It hides progress through the fragment's
 * activity, then shows a one-button dialog whose retry dismisses the dialog and calls the
 * fragment's single-insert method with the stored userId and medicalConditions. The exception type
 * picks the message: a socket timeout shows the timeout text, an unknown host or refused
 * connection shows the connection text, and any other throwable shows the generic failure text.
 * Dialog construction sits inside a try, so an exception there is printed instead of propagated.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.view.dashboard.response.DataProvider
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// Shows a retry dialog when inserting a single medical interest fails.
class SingleInsertErrorHandler(private val fragment: AddMedicalInterestsFragment, private val userId: String, private val medicalConditions: List<DataProvider.MedicalDetail>) :
        (Throwable) -> Unit {
    /**
     * Each retry resends the userId and medicalConditions captured at construction, so repeated failures
     * keep replaying the same insert.
     */
    override fun invoke(it: Throwable) {
        // Hides progress through the activity, unlike ProfileErrorHandler; a null activity
        // throws here, outside the try.
        fragment.activity!!.hideProgress()
        // Only failures while building or showing the dialog are caught here, because the retry
        // click runs later and outside this try.
        try {
            when (it) {
                is SocketTimeoutException -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_timeout)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            // The dialog is dismissed before the insert is resent, so a second
                            // failure shows a fresh dialog after this one has closed.
                            dismiss()
                            fragment.callSingleInsertMedicalInterest(userId,medicalConditions)
                        }
                    }
                }
                is UnknownHostException -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callSingleInsertMedicalInterest(userId,medicalConditions)
                        }
                    }
                }
                is ConnectException -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callSingleInsertMedicalInterest(userId,medicalConditions)
                        }
                    }
                }
                else -> {
                    MaterialDialog(fragment.activity!!).show {
                        message(R.string.str_fail)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callSingleInsertMedicalInterest(userId,medicalConditions)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Printing is the only handling here, so the user sees no dialog and the progress
            // indicator stays hidden.
            e.printStackTrace()
        }

    }
}
