package com.evnevia.view.base

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
    }

    /**
     * Set only when the host implements FragmentNavigation; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFragmentNavigation: FragmentNavigation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbarMargin(view)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    private fun setupToolbarMargin(view: View) {
    }
}
