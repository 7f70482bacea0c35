/*
 * Handles a failed request to insert the user's medical interests by hiding the progress indicator
 * and showing a dialog whose only button retries. The instance is itself a (Throwable) -> Unit, so
 * it can be passed wherever an error callback of that type is expected. The retry button passes
 * the stored fragment, user id and condition list back to callInsertMedicalInterest.
 */
package com.evnevia.view.profile

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.view.dashboard.response.DataProvider
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The constructor values never change, so every press of retry passes the same user id and list,
 * however many times it is pressed.
 */
class InsertMedicalInterestErrorHandler(
    private val fragment: AddMedicalInterestsFragment,
    private val userId: String,
    private val medicalConditions: List<DataProvider.MedicalDetail>
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // This runs before the try block, so an exception thrown here is not caught by the catch
        // below.
        fragment.activity!!.hideProgress()
        try {
            // Only the message differs between branches: a timeout gets its own text, an unknown
            // host and a refused connection share the connection text, and anything else gets the
            // generic failure text.
            if (it is SocketTimeoutException) {

                fragment.activity!!.run {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.str_timeout)
                    dialog.positiveButton(R.string.str_retry)
                    // The label is passed in the previous positiveButton call and the click action
                    // in this one; the action closes the dialog before asking the fragment to send
                    // the insert again.
                    dialog.positiveButton(click = {
                        dialog.dismiss()

                        fragment.callInsertMedicalInterest(this@InsertMedicalInterestErrorHandler.userId, medicalConditions)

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

                        fragment.callInsertMedicalInterest(this@InsertMedicalInterestErrorHandler.userId, medicalConditions)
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

                        fragment.callInsertMedicalInterest(this@InsertMedicalInterestErrorHandler.userId, medicalConditions)
                    })
                    dialog.show()
                }

            } else {
                // Any Throwable not matched above lands here, so it still gets a retry button.
                fragment.activity!!.run {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.str_fail)
                    dialog.positiveButton(R.string.str_retry)
                    dialog.positiveButton(click = {
                        dialog.dismiss()
                        fragment.callInsertMedicalInterest(this@InsertMedicalInterestErrorHandler.userId, medicalConditions)
                    })
                    dialog.show()
                }

            }

        } catch (e: Exception) {
            // If the dialog cannot be built, for example because activity is null, the error is
            // only logged and the user sees nothing.
            e.printStackTrace()
        }

    }
}
