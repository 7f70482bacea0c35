/*
 * The Builder collects a context, listener, confirm text, optional confirm color and start date.
 * showPopWin builds a new DatePickerDialog from them on each call.
 */
package com.evnevia.util.datepicker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import java.util.Calendar

/**
 * A date picker opened on a chosen "MM-dd-yyyy" date; the pick is reported as year, month (1-12),
 * day and the text "M-d-yyyy".
 */
class DatePickerPopWin private constructor(private val builder: Builder) {

    interface OnDatePickedListener {
        fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String?)
    }

    class Builder(val context: Context, val listener: OnDatePickedListener) {
        var textConfirm = "Confirm"
        var colorConfirm: Int? = null
        var dateChose = ""

        fun textConfirm(text: String) = apply { textConfirm = text }

        fun colorConfirm(color: Int) = apply { colorConfirm = color }

        fun dateChose(date: String) = apply { dateChose = date }

        fun build() = DatePickerPopWin(this)
    }

    fun showPopWin(activity: Activity?) {
        val calendar = Calendar.getInstance()
        // Pieces that are not whole numbers are dropped. Unless exactly three numbers remain, the
        // dialog opens on today's date.
        val parts = builder.dateChose.split("-").mapNotNull { it.trim().toIntOrNull() }
        // Calendar months start at 0, so the month piece is lowered by 1 here and raised by 1
        // again in the listener.
        if (parts.size == 3) calendar.set(parts[2], parts[0] - 1, parts[1])
        val dialog = DatePickerDialog(activity ?: builder.context, { _, year, month, day ->
            builder.listener.onDatePickCompleted(year, month + 1, day, "${month + 1}-$day-$year")
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // DatePickerDialog is itself the click listener, so relabelling the button keeps date
        // delivery working.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.textConfirm, dialog)
        dialog.show()
        // getButton returns the button only once the dialog is shown, so the color is applied
        // after show.
        builder.colorConfirm?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it) }
    }
}
