// Stand-in for RadiusTransition (com.alexstyl.radiustransition); not the original code.
// A Transition that animates the corner radius of a view's outline (clipped to it), between a
// circle (half the shorter side) and a square (no rounding).
package com.alexstyl.radiustransition.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Outline
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

class RadiusTransition private constructor(private val circleAtStart: Boolean) : Transition() {

    override fun getTransitionProperties(): Array<String> = PROPERTIES

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values[PROP_RADIUS] = if (circleAtStart) circleRadius(transitionValues.view) else 0f
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values[PROP_RADIUS] = if (circleAtStart) 0f else circleRadius(transitionValues.view)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) return null
        val from = startValues.values[PROP_RADIUS] as? Float ?: return null
        val to = endValues.values[PROP_RADIUS] as? Float ?: return null
        val view = endValues.view
        val outline = RoundOutline(from)
        val oldProvider = view.outlineProvider
        val oldClip = view.clipToOutline
        view.outlineProvider = outline
        view.clipToOutline = true
        return ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener {
                outline.radius = it.animatedValue as Float
                view.invalidateOutline()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A square end needs no clipping; a circle end keeps its rounded outline.
                    if (to == 0f) {
                        view.outlineProvider = oldProvider
                        view.clipToOutline = oldClip
                    }
                }
            })
        }
    }

    private class RoundOutline(var radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }

    companion object {
        private const val PROP_RADIUS = "radiustransition:radius"
        private val PROPERTIES = arrayOf(PROP_RADIUS)

        private fun circleRadius(view: View): Float = minOf(view.width, view.height) / 2f

        /** From a circle to a square. */
        @JvmStatic
        fun toSquare(): Transition = RadiusTransition(true)

        /** From a square to a circle. */
        @JvmStatic
        fun toCircle(): Transition = RadiusTransition(false)
    }
}
