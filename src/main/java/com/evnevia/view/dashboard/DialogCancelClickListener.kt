/*
 * Click handler that cancels the given alert dialog, whatever view was clicked.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DialogCancelClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(it: View?) {
        dialog.cancel()
    }

}
