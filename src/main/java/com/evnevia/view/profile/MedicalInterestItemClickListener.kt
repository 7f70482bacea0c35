/*
 * Routes list item taps to AddMedicalInterestsFragment: an "addName" tap opens the add-interest
 * dialog, and any other tap swaps the medical list for the scroll view and adds the item to the
 * fragment's selection.
 */
package com.evnevia.view.profile

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.evnevia.R
import com.evnevia.view.dashboard.response.DataProvider

class MedicalInterestItemClickListener(
    private val recyclerView: RecyclerView,
    private val fragment: AddMedicalInterestsFragment
) : RecyclerAdapter.OnItemClickListener {
    override fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {
        if (delete == "addName") {
            fragment.showAddInterestDialog()
        } else {
            // Every tap other than "addName" must carry a MedicalDetail, or this cast throws.
            val medicalDetail = data as DataProvider.MedicalDetail
            val recy = recyclerView.findViewById<RecyclerView>(R.id.recycler_view_medical)
            recy.visibility = View.GONE
            // Searched from the root of the whole view tree, not just within recyclerView.
            val nsv = recyclerView.rootView!!.findViewById<NestedScrollView>(R.id.nsv)
            nsv.visibility = View.VISIBLE

            fragment.selectedMedicalInterest.add(medicalDetail)
            fragment.setChipsViews()
        }
    }
}
