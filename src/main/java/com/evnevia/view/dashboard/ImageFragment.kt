/*
 * Shows a single image full screen in a zoomable PhotoView. newInstance stores the image URL in
 * the arguments, and onViewCreated reads it back and loads it with Glide. The close button pops
 * the activity's back stack.
 */
package com.evnevia.view.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.evnevia.R
import com.evnevia.view.base.BaseFragment

class ImageFragment : BaseFragment() {

    /**
     * Holds the URL read from the arguments; it starts empty and may become null if the key is
     * missing.
     */
    var image: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_target_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the URL stays empty, so Glide has nothing valid to load.
        image = if (arguments != null) arguments!!.getString("image") else ""

        // dontAnimate drops Glide's default fade, so the image appears at once.
        Glide.with(context!!)
            .load(image)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .dontAnimate()
                    .dontTransform()
            )
            .into(getView()!!.findViewById<PhotoView>(R.id.avatar))
        // Pops the most recent back stack entry; the safe calls make the tap do nothing once the
        // fragment is detached.
        getView()!!.findViewById<ImageView>(R.id.close_image).setOnClickListener {
            if (activity?.supportFragmentManager != null) {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    companion object {

        const val TAG = "ImageFragment"

        /**
         * The "image" key must match the one onViewCreated reads.
         */
        fun newInstance(image: String): ImageFragment {
            val bundle = Bundle()
            bundle.putString("image", image)
            val fragment = ImageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
