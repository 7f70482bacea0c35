/*
 * Commits the owner's pending fragment transaction, if one is set, allowing state loss.
 */
package com.evnevia.view.dashboard

class HomeFragmentStartAnimationEndRunnable(
    private val owner: HomeFragmentStartAnimationAction
) : Runnable{
    override fun run() {
        owner.fragmentTransaction?.commitAllowingStateLoss()
    }
}
