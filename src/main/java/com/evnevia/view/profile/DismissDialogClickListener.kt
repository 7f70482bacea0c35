/*
 * Closes the given AlertDialog whenever the view it is attached to is clicked.
 */
package com.evnevia.view.profile

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }

}
