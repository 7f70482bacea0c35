/*
 * Takes the picked date, writes it into the txt_birthdate view of the activity held by
 * BirthRowClickListener, and then asks that activity to update the profile.
 */
package com.evnevia.view.profile

import android.widget.TextView
import com.evnevia.R
import com.evnevia.util.datepicker.DatePickerPopWin
import java.text.SimpleDateFormat

internal class BirthRowPickedListener(private val clickListener: BirthRowClickListener) : DatePickerPopWin.OnDatePickedListener {
    override fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String?) {
        // The picked text is parsed and re-formatted with the same pattern to pad it, e.g.
        // "3-5-1990" becomes "03-05-1990". A null or unparsable value throws.
        val dateFormat = SimpleDateFormat("MM-dd-yyyy")
        // Only dateDesc is read; the separate year, month and day arguments are not used.
        val date = dateFormat.parse(dateDesc)
        val birthDate = dateFormat.format(date)
        clickListener.activity.findViewById<TextView>(R.id.txt_birthdate).text = birthDate
        clickListener.activity.callUpdateProfile()
    }
}
