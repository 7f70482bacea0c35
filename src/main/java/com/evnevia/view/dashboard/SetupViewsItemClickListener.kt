/*
 * Item click handler for a recycler adapter that ignores the view, position, data and delete value
 * it receives and only logs an error-level message.
 */
package com.evnevia.view.dashboard

import android.view.View
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.evnevia.view.dashboard.response.DataProvider
import timber.log.Timber

class SetupViewsItemClickListener : RecyclerAdapter.OnItemClickListener {
    override fun onItemClick(
        view: View,
        position: Int,
        data: DataProvider.BaseData,
        delete: String
    ) {
        Timber.e("Detail")
    }
}
