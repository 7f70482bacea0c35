/*
 * Handles a failed callMedicalInterest request by hiding the progress indicator and showing a
 * retry dialog. The instance is itself a (Throwable) -> Unit callback. It picks the message from
 * the exception type in the same way as InsertMedicalInterestErrorHandler, and each retry passes
 * the stored search text back to the fragment's callMedicalInterest.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class MedicalInterestErrorHandler(
    private val fragment: AddMedicalInterestsFragment,
    private val searchText: String
) : (Throwable) -> Unit {


    override fun invoke(it: Throwable) {
        // Progress is hidden through the fragment rather than through its activity. This call is
        // outside the try block, so its exceptions are not caught below.
        fragment.hideProgress()
        try {
            // A timeout gets str_timeout, UnknownHostException and ConnectException share
            // str_connection, and any other error gets str_fail. Only that text changes between
            // the branches.
            if (it is SocketTimeoutException) {

                fragment.activity!!.run {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.str_timeout)
                    dialog.positiveButton(R.string.str_retry)
                    // The dialog is closed first, and then callMedicalInterest runs with the same
                    // searchText that was given at construction.
                    dialog.positiveButton(click = {
                        dialog.dismiss()

                        fragment.callMedicalInterest(searchText)

                    })
                    dialog.show()
                }
            } else if (it is UnknownHostException) {
                fragment.activity!!.run {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.str_connection)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = {
                        dialog.dismiss()

                        fragment.callMedicalInterest(searchText)

                    })
                    dialog.show()
                }

            } else if (it is ConnectException) {
                fragment.activity!!.run {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.str_connection)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = {
                        dialog.dismiss()

                        fragment.callMedicalInterest(searchText)

                    })
                    dialog.show()
                }

            } else {
                // This is the fallback for any Throwable that none of the checks above matched.
                fragment.activity!!.run {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.str_fail)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = {
                        dialog.dismiss()
                        fragment.callMedicalInterest(searchText)
                    })
                    dialog.show()
                }

            }

        } catch (e: Exception) {
            // Failures while showing the dialog, such as a null activity, are only logged.
            e.printStackTrace()
        }

    }
}
