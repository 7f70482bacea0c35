/*
 * Base for fragments that keeps the host as a FragmentNavigation on attach, when the host
 * implements that interface, and hands each created view to setupToolbarMargin.
 */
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
     * Assigned only in onAttach, and only when the host implements FragmentNavigation; reading it
     * before that, or under any other host, throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentNavigation: FragmentNavigation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbarMargin(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface is accepted silently and the field stays unassigned.
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    /**
     * The fragment's root view; throws when it has none (before onCreateView or after onDestroyView).
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    private fun setupToolbarMargin(view: View) {
    }
}
