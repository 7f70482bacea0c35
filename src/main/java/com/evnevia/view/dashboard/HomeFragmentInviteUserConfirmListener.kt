/*
 * Confirm handler for the invite dialog that makes a multi-contact picker wait on the
 * READ_CONTACTS permission. With the permission it launches the picker for a result; without it,
 * it asks the fragment to request the permission. Either result returns to the fragment's own
 * callbacks, under request codes the fragment defines.
 */
package com.evnevia.view.dashboard

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.wafflecopter.multicontactpicker.LimitColumn
import com.wafflecopter.multicontactpicker.MultiContactPicker

/**
 * Holds the invite dialog only to read its context. The fragment supplies the request codes and
 * receives the results.
 */
class HomeFragmentInviteUserConfirmListener(
    private val dialog: MaterialDialog,
    private val fragment: HomeFragment
) : (MaterialDialog) -> Unit {

    /**
     * Without contact access the picker is not opened. The permission request goes out instead,
     * and its result comes back to the fragment under RECORD_REQUEST_CODE.
     */
    override fun invoke(it: MaterialDialog) {
        // The check uses the dialog's context, so it never touches fragment.activity.
        if (ActivityCompat.checkSelfPermission(
                dialog.context,
                Manifest.permission.READ_CONTACTS
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Requesting through the fragment sends the answer to the fragment's
            // onRequestPermissionsResult, not the Activity's. This listener opens the picker only
            // on a later tap made with the permission granted.
            fragment.requestPermissions(
                arrayOf(android.Manifest.permission.READ_CONTACTS),
                fragment.RECORD_REQUEST_CODE
            )
            // Returns so the picker never opens in the same tap as the permission request.
            return
        } else {

            // Only phone numbers are listed because the picker is limited to the PHONE column. The
            // chosen contacts come back to the fragment under CONTACT_PICKER_REQUEST.
            MultiContactPicker.Builder(fragment.activity!!)
                .hideScrollbar(false)
                .showTrack(true)
                .searchIconColor(Color.WHITE)
                .setChoiceMode(0)
                .handleColor(
                    ContextCompat.getColor(
                        fragment.activity!!,
                        R.color.colorPrimaryDark
                    )
                )
                .bubbleColor(
                    ContextCompat.getColor(
                        fragment.activity!!,
                        R.color.colorPrimaryDark
                    )
                )
                .bubbleTextColor(Color.WHITE)
                .setTitleText("Search contacts")
                .setLoadingType(1)
                .limitToColumn(LimitColumn.PHONE)
                .setActivityAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .showPickerForResult(fragment.CONTACT_PICKER_REQUEST)
        }
    }
}
