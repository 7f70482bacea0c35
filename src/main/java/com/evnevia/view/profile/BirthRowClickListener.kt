/*
 * On click, opens a date picker preset from the shared month, day and year references, and hands
 * the pick to a BirthRowPickedListener that wraps this listener.
 */
package com.evnevia.view.profile

import android.view.View
import com.evnevia.R
import com.evnevia.util.datepicker.DatePickerPopWin
import kotlin.jvm.internal.Ref

/**
 * The activity is public because BirthRowPickedListener reaches it through this listener.
 */
internal class BirthRowClickListener(val activity:EditProfleActivity, private val month: Ref.ObjectRef<String>, private val day: Ref.ObjectRef<String>, private val year: Ref.ObjectRef<String>) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The references are read on every click, so values stored into them later appear in the
        // next preset, joined as month-day-year, e.g. "05-03-1990".
        val popWin: DatePickerPopWin = DatePickerPopWin.Builder(activity,
                BirthRowPickedListener(this)).textConfirm(activity.resources.getString(R.string.str_done)) //text of confirm button
                .colorConfirm(activity.resources.getColor(R.color.black)) //color of confirm button
                .dateChose(month.element + "-" + day.element + "-" + year.element).build()
        popWin.showPopWin(activity)
    }
}
