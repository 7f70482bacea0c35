/*
 * Loads a list of other users from a search API, shows it in a RecyclerView and narrows it locally
 * by first or last name as the user types. When the page becomes visible, callSearchData fetches
 * the results, removes the signed-in user, copies them into both itemList and fullList, and
 * setUpRecyclerView binds an adapter that holds itemList itself. The search box filters from
 * fullList into itemList in place and redraws the list, and taps on a row either send a connection
 * request, open a chat, or open a profile. onAttach must set dashboardActivity and onCreateView
 * must set rootView before any request answers, since the callbacks reach both through !!.
 */
package com.evnevia.view.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.hideSoftKeyboard
import com.evnevia.util.loadPreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.search.response.FilterDate

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

/*
* This will show all the search data.
* If no result found, then show message no data found.
*/
class SearchNameFragment : BaseFragment() {

    /**
     * Taken from dashboardActivity in onActivityCreated; it hides the bottom bar when scrolling
     * down and before opening the chat or profile screens, and shows it when scrolling up and in
     * onResume.
     */
    var bottomNavListener: BottomNavigationViewListener? = null
    var rvAdapter: RecyclerAdapter<DataProvider.BaseData>? = null
    /**
     * Set in onCreateView; the network callbacks, the progress helpers and search() all find their
     * views through it with !!.
     */
    var rootView: View? = null

    /**
     * Set in onAttach by an unchecked cast, so the fragment can only attach to a
     * DashboardActivity; network checks, preferences, toasts, dialogs and intents all go through
     * it.
     */
    var dashboardActivity: DashboardActivity? = null
    /**
     * The rows on screen. The adapter is given this same list object, so it is cleared and
     * refilled in place and then notifyDataSetChanged is called, rather than being replaced.
     */
    var itemList: MutableList<FilterDate> = mutableListOf()
    /**
     * Stays empty until the first successful answer; while it is empty, clearing the search box
     * leaves itemList as it is.
     */
    var fullList: MutableList<FilterDate> = mutableListOf()

    companion object {
        const val TAG = "SearchFragment"

        // Takes no arguments; all data comes from the network once the page is shown.
        fun newInstance() = SearchNameFragment()
    }

    /**
     * A new view is inflated each time. With the retained instance, itemList may already hold
     * rows, but a list is only bound again when callSearchData answers and calls
     * setUpRecyclerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_name, container, false)

        if (itemList.isNotEmpty()){
            Timber.e("has data")
        }
        rootView = view
        // Returning true for the Done action consumes it after the keyboard is hidden; other
        // actions return false so their default handling still runs.
        view.findViewById<EditText>(R.id.edt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard(this@SearchNameFragment)
                    return true
                }
                return false
            }
        })

        return view

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the fragment instance is kept across configuration changes;
        // itemList and fullList then survive while the view is rebuilt.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // Every time this page becomes visible, a new search request is started after a 100 ms
            // delay, on the main thread, as its toasts and views need it.
            launch {
                delay(100)
                if (itemList.isNotEmpty()) {
                    Timber.e("has data")
                }
                withContext(UI) { callSearchData() }
            }

        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onAttach, so dashboardActivity is already set here; a host
        // without BottomNavigationViewListener fails at this point with ClassCastException.
        if (dashboardActivity is BottomNavigationViewListener) {
            bottomNavListener = dashboardActivity as BottomNavigationViewListener
        } else {
            throw  ClassCastException("$dashboardActivity must implement BottomNavigationViewListener")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is any other activity.
        dashboardActivity = context as DashboardActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("VIew Created")
    }


    /*
    * This will Call search API for getting search data.
    * */
    fun callSearchData() {
        // The outer try catches exceptions thrown while building or starting the request, such as
        // the NullPointerException from !! when dashboardActivity or the stored userId is null,
        // and only prints them.
        try {


            if (dashboardActivity?.verifyAvailableNetwork()!!) {

                val retrofitClient = ApiProvider.provideApi()
                // A single space is sent as the search term, and narrowing by name happens locally
                // in search() against fullList.
                val request = retrofitClient.searchuser(dashboardActivity?.loadPreferences("userId")!!, " ")

                // Network.request gets the call, a success handler, an error handler and two more
                // callbacks that show and hide the progress bar.
                Network.request(request,
                        { response ->
                            hideProgress()
                            // Success needs both status "success" and errorCode 0; otherwise the
                            // server's message is shown as a long toast and both lists keep their
                            // rows.
                            if (response.status == "success" && response.errorCode == 0) {
                                // An answer can succeed with no rows: the message "data no found",
                                // compared ignoring case, switches to the no-data panel and leaves
                                // itemList, fullList and the adapter untouched.
                                if (response.message.equals("data no found", ignoreCase = true)) {
                                    rootView!!.findViewById<LinearLayout>(R.id.ll_no_data_search).visibility = View.VISIBLE
                                    rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.GONE
                                } else {
                                    rootView!!.findViewById<LinearLayout>(R.id.ll_no_data_search).visibility = View.GONE
                                    rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.VISIBLE
                                    itemList.clear()
                                    itemList.addAll(response.filterDate)

                                    // drop the signed-in user from the results
                                    val size = itemList.size
                                    // Only the first row matching the stored userId is removed.
                                    // The break is needed because removeAt shrinks the list while
                                    // the range still runs to the old size: with 3 rows and the
                                    // user at index 0, going on past the removal would reach index
                                    // 2 of a 2-row list and throw.
                                    for (i in 0 until size) {
                                        val id = itemList[i].id
                                        if (id == dashboardActivity?.loadPreferences("userId")!!) {
                                            itemList.removeAt(i)
                                            break
                                        }
                                    }
                                    // fullList keeps the unfiltered results; search() filters
                                    // from it and clearing the box restores itemList from it.
                                    fullList.clear()
                                    fullList.addAll(itemList)

                                    // itemList is passed here, so the adapter and both text
                                    // filters work on the same list.
                                    setUpRecyclerView(itemList)
                                }
                            } else {
                                dashboardActivity!!.toast(response.message, Toast.LENGTH_LONG)
                            }
                        },
                        { err ->
                            hideProgress()
                            try {
                                // Only timeouts, unknown hosts and refused connections open a
                                // dialog; any other error type just hides the progress bar.
                                when (err) {
                                    is SocketTimeoutException ->
                                        MaterialDialog(dashboardActivity!!).show {
                                            message(R.string.str_timeout)
                                            positiveButton(R.string.str_retry)
                                            positiveButton { dialog ->
                                                dialog.dismiss()
                                                callSearchData()
                                            }
                                        }

                                    is UnknownHostException -> MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton { dialog ->
                                            dialog.dismiss()
                                            callSearchData()
                                        }
                                    }
                                    is ConnectException -> MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton { dialog ->
                                            dialog.dismiss()
                                            callSearchData()
                                        }
                                    }

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        },
                        { showProgress() },
                        { hideProgress() }
                )
            } else {
                // With no network, no request is sent and the rows already on screen stay.
                dashboardActivity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setUpRecyclerView(list: MutableList<FilterDate>) {
        val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name)
        // True only when this RecyclerView has no adapter yet, meaning this is the first
        // successful answer for the current view; a view inflated again after a configuration
        // change has no adapter, so its listeners are added again.
        val firstAnswer = recyclerView.adapter == null
        // A new adapter is built on every successful answer. It holds itemList, so later in-place
        // changes to itemList show once notifyDataSetChanged is called.
        recyclerView.adapter = RecyclerAdapter(
                recyclerView.context, itemList,
                object : RecyclerAdapter.OnItemClickListener {
                    // The adapter's delete string picks the action, ignoring case: "addFriend"
                    // sends a connection request, "chat" opens ChatActivity, and any other value
                    // opens the user's profile.
                    override fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {
                        if (delete.equals("addFriend", ignoreCase = true)) {
                            val item = data as FilterDate
                            // position is passed on, but callAddFriend finds the row by id.
                            callAddFriend(item.id, position)
                        } else if (delete.equals("chat", ignoreCase = true)) {
                            bottomNavListener?.hideBottomNavigationView()
                            val item = data as FilterDate
                            val intent = Intent(dashboardActivity!!, ChatActivity::class.java)
                            intent.putExtra("fromId", item.id)
                            // The chat screen gets the other user's id as fromId, a name made by
                            // joining first and last name with one space, and the thumbnail URL.
                            intent.putExtra("name", item.fname + " " + item.lname)
                            intent.putExtra("image", item.thumbnailUrl)
                            startActivity(intent)
                        } else {
                            bottomNavListener?.hideBottomNavigationView()
                            val item = data as FilterDate
                            val intent = Intent(dashboardActivity!!, OtherProfileViewActivity::class.java)
                            intent.putExtra("userId", item.id)
                            startActivity(intent)
                        }

                    }
                })

        recyclerView.setHasFixedSize(true)
        // The listeners below are added once per view; each later answer keeps them
        if (!firstAnswer) return

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // A positive dy means scrolling toward later rows and a negative one toward
                // earlier rows; a dy of 0 changes nothing.
                if (dy > 0) {
                    bottomNavListener?.hideBottomNavigationView()
                }
                if (dy < 0) {
                    bottomNavListener?.showBottomNavigationView()
                }

            }
        })
        // view is the same view as rootView here; the watcher stays on this EditText for as long
        // as the view lives.
        view!!.findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty box restores the full list; if fullList is empty, the list is left as
                // it is.
                if ("$s".equals("",true)){
                    if (fullList.isNotEmpty()){
                        itemList.clear()
                        itemList.addAll(fullList)
                        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                    }
                }else{
                    // The text is trimmed first, so a box holding only spaces gives search(""),
                    // which keeps every row of fullList because every name contains the empty
                    // string.
                    search("$s".trim())

                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of characters just inserted, so 0 means text was deleted;
                // deletions are therefore filtered here as well as in afterTextChanged.
                if (count==0) {
                    if ("$s".equals("", true)) {
                        if (fullList.isNotEmpty()) {
                            itemList.clear()
                            itemList.addAll(fullList)
                            rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                        }
                    } else {
                        search("$s".trim())

                    }
                }
            }

            // Left empty, since only the text after a change is needed.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

    }

    /*
   * show circular progress.
   * **/
    private fun showProgress() {
        // Hides the list while a request runs; hideProgress undoes both changes.
        rootView!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name)?.visibility = View.GONE
    }

    /*
    * hide circular progress.
    * and show right view.
    * **/
     fun hideProgress() {
        // Called at the start of each callback, so any visibility set after it in the success
        // handler takes its place.
        rootView!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name)?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Shows the bottom bar again on returning, since it is hidden before the chat and profile
        // screens are opened.
        bottomNavListener?.showBottomNavigationView()
    }

    /*
    * send a connection request to otherId
    * and mark otherId's list item as requested
    * **/

     fun callAddFriend(otherId: String, pos: Int) {
        // Same guard as callSearchData: with no network a toast is shown, and any exception raised
        // while setting up the request is printed.
        try {
            if (dashboardActivity?.verifyAvailableNetwork()!!) {
                val retrofitClient = ApiProvider.provideApi()
                // The request pairs the signed-in user's stored userId with otherId.
                val request = retrofitClient.useraddconnection(dashboardActivity?.loadPreferences("userId")!!, otherId)

                Network.request(request,
                        { response ->
                            hideProgress()
                            if (response.status == "success" && response.errorCode == 0) {
                                // status 2 marks otherId's row as requested; it is found by id,
                                // as the search box may have moved it since the tap.
                                fullList.find { it.id == otherId }?.status = 2
                                // fullList and itemList hold the same FilterDate objects, so the
                                // status set through fullList also changes the row on screen once
                                // the adapter redraws.
                                rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                                MaterialDialog(dashboardActivity!!).show {
                                    message(R.string.str_conn_req)
                                    positiveButton(R.string.str_ok)
                                    positiveButton { dialog ->
                                        dialog.dismiss()
                                    }
                                }
                            } else {
                                dashboardActivity!!.toast(response.message, Toast.LENGTH_LONG)
                            }
                        },
                        { err ->
                            hideProgress(dashboardActivity!!)
                            try {
                                // Unlike callSearchData, every error type opens a dialog here,
                                // with a general failure message for types not named. Each Retry
                                // calls callAddFriend again with the same otherId and pos.
                                when (err) {
                                    is SocketTimeoutException ->
                                        MaterialDialog(dashboardActivity!!).show {
                                            message(R.string.str_timeout)
                                            positiveButton(R.string.str_retry)
                                            positiveButton { dialog ->
                                                dialog.dismiss()
                                                callAddFriend(otherId, pos)
                                            }
                                        }

                                    is UnknownHostException -> MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton { dialog ->
                                            dialog.dismiss()
                                            callAddFriend(otherId, pos)
                                        }
                                    }
                                    is ConnectException -> MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton { dialog ->
                                            dialog.dismiss()
                                            callAddFriend(otherId, pos)
                                        }
                                    }
                                    else -> {
                                        MaterialDialog(dashboardActivity!!).show {
                                            message(R.string.str_fail)
                                            positiveButton(R.string.str_retry)
                                            positiveButton { dialog ->
                                                dialog.dismiss()
                                                callAddFriend(otherId, pos)
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        },
                        { showProgress(dashboardActivity!!) },
                        { hideProgress(dashboardActivity!!) }
                )
            } else {
                dashboardActivity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
/*
* search user name from search box given in id edt_search.
* and get similar data from main search list
* **/
    private fun search(query: String) {
        // Keeps rows whose lowercased first or last name contains the query, e.g. "an" matches
        // both "Ann" and "Brian"; filtering always starts from fullList, so a shorter query
        // widens the results again.
        var options = fullList.filter {
            it.fname.toLowerCase().contains(query.toLowerCase())||it.lname.toLowerCase().contains(query.toLowerCase())
        }.toList()
        itemList.clear()
        itemList.addAll(options)
        // The adapter is never null here, because the text watcher that calls search() is only
        // added after setUpRecyclerView has set an adapter.
        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
    }
}
