/*
 * Handles the reply to a medical-interest insert. After the progress indicator is hidden, a
 * successful reply brings up a confirmation dialog, and any other reply shows its message as a
 * long toast.
 */
package com.evnevia.view.profile

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.toast
import com.evnevia.view.dashboard.response.DataProvider

class InsertMedicalInterestResponseHandler(private val fragment: AddMedicalInterestsFragment) : (DataProvider.InsertInterestResponse) -> Unit {
    override fun invoke(it: DataProvider.InsertInterestResponse) {
        fragment.activity!!.hideProgress()
        // Both checks must pass, so status "success" with errorCode 3 still goes to the toast.
        if (it.status == "success" && it.errorCode == 0) {

            fragment.activity!!.run {
                val dialog = MaterialDialog(this)
                dialog.message(R.string.str_added_interest)
                dialog.positiveButton(R.string.str_ok)
                // OK dismisses the dialog, pops the back stack and then calls the activity's
                // profileUpdate.
                dialog.positiveButton(click = {
                    dialog.dismiss()
                    fragment.activity?.supportFragmentManager?.popBackStack()


                    fragment.activity!!.profileUpdate()
                })
                dialog.show()
            }


        } else {
            // long toast
            fragment.activity!!.toast(it.message, Toast.LENGTH_LONG)
        }

    }
}
