/*
 * Hides the bottom navigation when a listener is set, then slides the details toolbar helper back
 * to translationY 0 over 500 ms.
 */
package com.evnevia.view.dashboard

import android.view.View
import com.evnevia.R

class HomeFragmentStartAnimationStartRunnable(
    private val owner: HomeFragmentStartAnimationAction
) : Runnable {
    override fun run() {
        if (owner.fragment.bottomNavListener != null) {
            owner.fragment.bottomNavListener!!.hideBottomNavigationView()
        }
        // view!! throws if the fragment has no view when this runs.
        owner.fragment.view!!.findViewById<View>(R.id.details_toolbar_transition_helper)
            .animate()
            .translationY(0f)
            .setDuration(500)
            .start()
    }
}
