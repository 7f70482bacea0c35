/*
 * Dialog button callback that opens the dashboard from the login activity, then dismisses the
 * dialog given at construction.
 */
package com.evnevia.view.login

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.view.dashboard.DashboardActivity

class AgreeDialogLambda(private val dialog: MaterialDialog, private val activity: LoginActivity) : (MaterialDialog) -> Unit {

    /**
     * The dialog passed in by the caller is unused.
     */
    override fun invoke(it: MaterialDialog) {
        activity.startActivity(Intent(activity, DashboardActivity::class.java))
        dialog.dismiss()
    }

}
