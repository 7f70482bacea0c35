/*
 * Handles a failed callAllPost request from the fragment by hiding its progress indicator and
 * showing a retry dialog. The exception type picks only the message: timeout, connection (for
 * unknown-host and connect failures) or generic failure. The positive button in every dialog
 * dismisses it and calls callAllPost again, so a repeated failure comes back here and opens a new
 * dialog.
 */
package com.evnevia.view.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class CallAllPostErrorHandler constructor(private val fragment: HomeFragment) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Progress is hidden before the try block, so it is cleared even when showing the dialog
        // throws.
        fragment.hideProgress()
        try {
            // The branches differ only in their message; any Throwable not matched here gets the
            // generic failure text.
            when (it) {
                is SocketTimeoutException -> {
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_timeout)
                        positiveButton(R.string.str_retry)
                        // The second positiveButton call passes only a click action; retry
                        // dismisses this dialog before calling callAllPost again.
                        positiveButton {
                            dismiss()
                            fragment.callAllPost()
                        }
                    }.show()
                }
                is UnknownHostException -> {
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callAllPost()
                        }
                    }.show()
                }
                is ConnectException -> {
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callAllPost()
                        }
                    }.show()
                }
                else -> {
                    MaterialDialog(fragment.activity!!).apply {
                        message(R.string.str_fail)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dismiss()
                            fragment.callAllPost()
                        }
                    }.show()
                }
            }
        } catch (e: Exception) {
            // Any exception while showing the dialog, including a null activity, is only
            // printed.
            e.printStackTrace()
        }
    }
}
