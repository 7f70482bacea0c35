/*
 * Click handler that cancels the given AlertDialog, which also runs any cancel listener set on it.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.appcompat.app.AlertDialog

class HomeFragmentShowOptionsCancelListener(
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.cancel()
    }
}
