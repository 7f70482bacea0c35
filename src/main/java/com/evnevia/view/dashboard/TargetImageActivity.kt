/*
 * Shows one image with shared-element transitions that change its corner radius. On enter it turns
 * square, and on return it turns back into a circle; both steps are layered on an inflated base
 * transition set. The enter animation waits until Glide returns the bitmap or fails. Tapping the
 * image plays the return transition and finishes the activity.
 */
package com.evnevia.view.dashboard

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.TransitionInflater
import android.transition.TransitionSet
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.alexstyl.radiustransition.transition.RadiusTransition
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evnevia.R

class TargetImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the shared-element enter until Glide delivers the bitmap, or fails to (no image,
        // network error). startPostponedEnterTransition below releases it.
        postponeEnterTransition()
        setContentView(R.layout.activity_target_image)
        // Each call inflates a new set, so the enter and return transitions never share one
        // mutable TransitionSet.
        window.sharedElementEnterTransition = baseTransitionSet()
            .addTransition(RadiusTransition.toSquare())
        window.sharedElementReturnTransition = baseTransitionSet()
            .addTransition(RadiusTransition.toCircle())
        val imageView = findViewById<ImageView>(R.id.avatar)
        // The URL comes from the "image" intent extra; a missing extra gives a null model and ends
        // in onLoadFailed.
        Glide.with(this)
            .asBitmap()
            .load(intent.getStringExtra("image"))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val drawable = RoundedBitmapDrawableFactory.create(resources, resource)
                    // A radius of 0 gives square corners, matching the end state of the enter
                    // transition's toSquare.
                    drawable.cornerRadius = 0f
                    imageView.setImageDrawable(drawable)
                    startPostponedEnterTransition()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // The transition is released even when loading fails; otherwise the screen
                    // would stay postponed.
                    startPostponedEnterTransition()
                }
            })
        imageView.setOnClickListener { finishAfterTransition() }
    }

    /**
     * The cast throws if the inflated resource's root is not a TransitionSet.
     */
    private fun baseTransitionSet(): TransitionSet{
        return TransitionInflater.from(this)
            .inflateTransition(R.transition.base_transition_set) as TransitionSet

    }
}
