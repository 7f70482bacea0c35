/*
 * Shared click listener that cancels whichever dialog raised the click; a null dialog throws
 * NullPointerException.
 */
package com.evnevia.view.login

import android.content.DialogInterface

object ForgotPasswordCancelListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
