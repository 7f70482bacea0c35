/*
 * Runs the opening transition: it hides the list and animates two views. The toolbar slide carries
 * start and end Runnables that receive this action, so they can read its public fragment and
 * fragmentTransaction.
 */
package com.evnevia.view.dashboard

import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R

class HomeFragmentStartAnimationAction(
    val fragment: HomeFragment,
    private val animatedView: View,
    val fragmentTransaction: FragmentTransaction?
) : () -> Unit {

    /**
     * Hides the list and moves animatedView to the top margin. It then slides the toolbar up by
     * its own height while fading it out. The transaction is committed only when that 600 ms slide
     * finishes.
     */
    override fun invoke() {
        // fragment.view!! throws once the fragment's view is destroyed.
        fragment.view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.INVISIBLE

        // y is an absolute position in the parent, and no duration is set here. This move and the
        // 600 ms toolbar slide therefore run side by side, with separate lengths.
        animatedView
            .animate()
            .y((animatedView.resources.getDimensionPixelOffset(R.dimen.top_margin)).toFloat())
            .start()

        //Move toolbar up to invisible
        fragment.view!!.findViewById<CardView>(R.id.toolbar)
            .animate()
            .translationY(-fragment.view!!.findViewById<CardView>(R.id.toolbar).height.toFloat())
            .alpha(0f)
            .setDuration(600)
            .withStartAction(
                HomeFragmentStartAnimationStartRunnable(this)
            )
            .withEndAction(
                HomeFragmentStartAnimationEndRunnable(this)
            )
            .start()

    }
}
