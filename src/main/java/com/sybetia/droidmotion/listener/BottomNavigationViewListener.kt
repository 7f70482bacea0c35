/*
 * The default getBottomNavigationView casts the implementer to Activity and looks up
 * bottom_navigation there, so an implementer that is not an Activity must override it.
 */
package com.sybetia.droidmotion.listener

import android.app.Activity
import com.evnevia.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Implemented by the Activity that hosts the bottom navigation, so its fragments can hide and
 * show it, ask for a profile refresh, or reach the view itself.
 */
interface BottomNavigationViewListener {
    fun showBottomNavigationView()

    fun hideBottomNavigationView()

    fun profileUpdate()

    /**
     * The host's view with id bottom_navigation.
     */
    fun getBottomNavigationView(): BottomNavigationView = (this as Activity).findViewById(R.id.bottom_navigation)
}
