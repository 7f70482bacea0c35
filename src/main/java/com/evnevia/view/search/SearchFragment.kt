/*
 * Hosts two tabbed pages in a ViewPager: position 0 is SearchNameFragment and position 1 is
 * SearchInterestFragment. The layout is inflated first, and the pager and TabLayout are looked up
 * and wired only in onViewCreated, so fragment_search must contain both ids.
 */
package com.evnevia.view.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.evnevia.R
import com.evnevia.view.base.BaseFragment
import com.google.android.material.tabs.TabLayout

/*
* The search tab of the dashboard: people by name and by interest, as two swipeable pages.
*/
class SearchFragment : BaseFragment() {

    companion object {
        const val TAG = "SearchFragment"

        fun newInstance() = SearchFragment()
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // The pages belong to this fragment, so they go through its child fragment manager.
        viewPager.adapter = SearchPagerAdapter(childFragmentManager)
        // The tabs are built from the adapter's count and page titles, so the adapter must be set
        // before this call.
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }

    /**
     * The class is inner so that getPageTitle can call the fragment's getString.
     */
    inner class SearchPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Any position other than 0 gives the interest page; with getCount fixed at 2, that is
         * only position 1.
         */
        override fun getItem(position: Int): Fragment =
                if (position == 0) SearchNameFragment.newInstance() else SearchInterestFragment.newInstance()

        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.str_search_name else R.string.str_search_interest)
    }
}
