/*
 * A single callback through which back presses can be passed to an implementer such as a fragment.
 */
package com.sybetia.droidmotion.listener

/**
 * A fragment that handles the back press itself.
 */
interface OnBackPressedListener {
    fun onBackPressed()
}
