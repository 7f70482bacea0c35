/*
 * Shows a list of other users returned by a search request, lets the user narrow it by typing text
 * that is matched against each row's medical conditions, and acts on row taps by sending a
 * connection request, opening a chat or opening a profile. Each time the page becomes visible,
 * callSearchData fetches the results, stores them in itemList and fullList and hands itemList to a
 * new adapter through setUpRecyclerView. Typing in the search box refills itemList from fullList
 * and redraws the adapter, and callAddFriend updates a row's status in place after a successful
 * request. The host must be a DashboardActivity that also implements BottomNavigationViewListener,
 * and rootView must be set in onCreateView before any request or text callback touches the views.
 */
package com.evnevia.view.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.elconfidencial.bubbleshowcase.BubbleShowCase
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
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

class SearchInterestFragment : BaseFragment() {


    companion object {
        fun newInstance(): SearchInterestFragment {
            return SearchInterestFragment()
        }

        const val TAG = "SearchFragment"
    }
    /**
     * Set in onAttach from the host context and used with !! by every request, dialog and intent
     * below.
     */
    var dashboardActivity: DashboardActivity?=null
    /**
     * Assigned in onActivityCreated; row taps hide the bottom navigation through it, and scrolling
     * up and onResume show it again.
     */
    var bottomNavListener: BottomNavigationViewListener? = null
    /**
     * The inflated layout, kept so that network callbacks and text listeners can look up views;
     * every later use dereferences it with !!.
     */
    var rootView:View?=null
    /**
     * itemList is what the adapter shows and may be filtered; fullList holds every loaded result
     * and is the source that search and reset copy from.
     */
    var itemList = mutableListOf<FilterDate>()
    var fullList = mutableListOf<FilterDate>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_name, container, false)
        rootView=view
        // Only the Done action is consumed, and it just closes the keyboard; no search runs here
        // because filtering happens as the text changes.
        view.findViewById<EditText>(R.id.edt_search).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()
                return@OnEditorActionListener true
            }
            false
        })

        // The first-use hint bubble is built and shown on every view creation; its showOnce key is
        // what decides whether it actually appears again.
        setSearchShowCaseBuilder(view).show()

        return view
    }

    /**
     * Runs each time the page becomes visible: after a 100 ms delay the results are requested
     * again, on the main thread, as the request's toasts and views need it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        if (isVisibleToUser) {
            launch {
                delay(100)
                if (!itemList.isEmpty()) {
                    Timber.e("has data")
                }
                withContext(UI) { callSearchData() }
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A host that is not a BottomNavigationViewListener stops the fragment here with a
        // ClassCastException instead of leaving bottomNavListener null.
        if (dashboardActivity is BottomNavigationViewListener) {
            bottomNavListener = dashboardActivity as BottomNavigationViewListener
        } else {
            throw ClassCastException("$dashboardActivity must implement BottomNavigationViewListener")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws a ClassCastException if the host is not a DashboardActivity, so this
        // fragment can only be attached there.
        dashboardActivity = context as DashboardActivity?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("VIew Created")

    }

    /**
     * Fetches the result list for the signed-in user; with no network it only shows a toast, and
     * any exception thrown while building the request is printed and dropped.
     */
    private fun callSearchData() {
        try {
            if (dashboardActivity!!.verifyAvailableNetwork()) {
                val api = ApiProvider.provideApi()
                // Network.request takes four callbacks: the result handler, the error handler, one
                // that calls showProgress and one that calls hideProgress.
                Network.request(api.searchuser(dashboardActivity!!.loadPreferences("userId"), " "),
                        { result ->
                            hideProgress()
                            // A reply counts as good only when status is "success" and errorCode
                            // is 0; anything else shows the server's message as a toast and leaves
                            // the list as it was.
                            if (result.status.equals("success") && result.errorCode == 0) {
                                // This message, compared without case, means the search found
                                // nothing, so the empty-state layout replaces the list.
                                if (!result.message.equals("data no found", ignoreCase = true)) {
                                    rootView!!.findViewById<LinearLayout>(R.id.ll_no_data_search).visibility = View.GONE
                                    rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.VISIBLE
                                    itemList.clear()
                                    itemList.addAll(result.filterDate)
                                    // Drop the signed-in user from the results
                                    for (i in 0 until itemList.size) {
                                        if (itemList[i].id == dashboardActivity!!.loadPreferences("userId"))
                                        {
                                            itemList.removeAt(i)
                                            // Only the first row with the user's id is removed,
                                            // and the break is also required for safety: with
                                            // three rows and the user at index 1, the list shrinks
                                            // to two, and going on to i = 2 would throw an
                                            // IndexOutOfBoundsException.
                                            break
                                        }
                                    }
                                    // fullList is copied after the removal, so neither search nor
                                    // clearing the box can bring the signed-in user back.
                                    fullList.clear()
                                    fullList.addAll(itemList)
                                    setUpRecyclerView(itemList)

                                } else {
                                    rootView!!.findViewById<LinearLayout>(R.id.ll_no_data_search).visibility = View.VISIBLE
                                    rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.GONE
                                }
                            } else {
                                dashboardActivity!!.toast(result.message, Toast.LENGTH_LONG)

                            }
                        }, {

                            hideProgress()

                            // Timeouts and both kinds of connection failure each get a dialog
                            // whose Retry button repeats the whole request; any other error only
                            // hides the progress.
                            try {

                                if (it is SocketTimeoutException) {

                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_timeout)
                                    dialog.positiveButton(R.string.str_retry)
                                    // The button text and its click handler are set by two
                                    // separate positiveButton calls on the same dialog.
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callSearchData()
                                    })
                                    dialog.show()

                                } else if (it is UnknownHostException) {

                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_connection)
                                    dialog.positiveButton(R.string.str_retry)
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callSearchData()

                                    })
                                    dialog.show()

                                } else if (it is ConnectException) {

                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_connection)
                                    dialog.positiveButton(R.string.str_retry)
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callSearchData()
                                    })
                                    dialog.show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }, {
                            // Hides the list while the progress bar is visible; hideProgress shows
                            // the list again.
                            showProgress()
                        }, {
                            hideProgress()
                        })
            } else {
                dashboardActivity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setUpRecyclerView(list: MutableList<FilterDate>) {
        val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name)
        // True only on the first answer for this view, before any adapter has been set; later
        // answers replace the adapter but skip the listener setup below.
        val firstAnswer = recyclerView.adapter == null
        // The adapter is given itemList itself, so search and reset only need to change that list
        // and call notifyDataSetChanged.
        recyclerView.adapter = RecyclerAdapter(recyclerView.context,
                itemList, object : RecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {

                // The string passed by the adapter picks the action: "addFriend" or "chat",
                // ignoring case; any other value opens the other user's profile.
                if (delete.equals("addFriend", ignoreCase = true)) {
                    val item = data as FilterDate
                    // The row is marked by its id once the request succeeds; the position only
                    // goes along to a retry.
                    callAddFriend(item.id, position)
                } else if (delete.equals("chat", ignoreCase = true)) {
                    // The bottom navigation is hidden before leaving, and onResume shows it again
                    // on return.
                    bottomNavListener?.hideBottomNavigationView()
                    val item = data as FilterDate

                    val intent = Intent(dashboardActivity!!, ChatActivity::class.java)
                    intent.putExtra("fromId", item.id)
                    // The chat screen receives the first and last name joined by a single space.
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

        recyclerView.apply {
            setHasFixedSize(true)
        }
        // The listeners below are added once per view; each later answer keeps them
        if (!firstAnswer) return
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling down hides the bottom navigation and scrolling up shows it; a dy of 0
                // changes nothing.
                if (dy > 0) {
                    bottomNavListener?.hideBottomNavigationView()
                }
                if (dy < 0) {
                    bottomNavListener?.showBottomNavigationView()
                }
            }
        })
        // view is the fragment's view, the same layout as rootView once onCreateView has returned.
        view!!.findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is 0 only when the change inserted no characters, as when deleting: going
                // from "ab" to "a" searches "a", and deleting the last character restores the full
                // list.
                if (count == 0) {
                    if (s.toString().equals("", ignoreCase = true)) {

                        if (!fullList.isEmpty()) {
                            itemList.clear()
                            itemList.addAll(fullList)
                            rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                        }

                    } else {
                        // The query is trimmed, so a box holding only spaces becomes an empty
                        // query, which every text contains, and every row of fullList is shown.
                        search(s.toString().trim())
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {

                // Clearing the box restores the full list. While fullList is still empty, before
                // the first load, the displayed list is left as it is.
                if (s.toString().equals("", ignoreCase = true)) {

                    if (!fullList.isEmpty()) {
                        itemList.clear()
                        itemList.addAll(fullList)
                        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                    }

                } else {
                    search(s.toString().trim())
                }

            }
        })


    }

    /**
     * Each view is checked for null before it is changed, so a layout without one of these ids is
     * skipped without an error.
     */
    private fun showProgress() {

        if (rootView!!.findViewById<ProgressBar>(R.id.progress) != null) {
            rootView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        }
        if (rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name) != null) {
            rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.GONE
        }
    }

    /**
     * Always makes the list visible again, including when it was empty or had been hidden by the
     * empty-state layout.
     */
    private fun hideProgress() {
        if (rootView!!.findViewById<ProgressBar>(R.id.progress) != null) {
            rootView!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
        if (rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name) != null) {
            rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.VISIBLE
        }
    }

    /**
     * Sends a connection request from the signed-in user to otherId. pos is only passed on to
     * retries. A missing network gives a toast, and exceptions while building the request are
     * printed.
     */
    private fun callAddFriend(otherId: String, pos: Int) {

        try {

            if (dashboardActivity!!.verifyAvailableNetwork()) {
                val api = ApiProvider.provideApi()
                Network.request(api.useraddconnection(dashboardActivity!!.loadPreferences("userId"), otherId),
                        { it ->

                            hideProgress()

                            // The same success rule as the search request applies: status
                            // "success" and errorCode 0; anything else shows the server's message.
                            if (it.status.equals("success") && it.errorCode == 0) {

                                // Mark the request as sent, on otherId's row: the search box may
                                // have moved it since the tap
                                fullList.find { it.id == otherId }?.status = 2
                                // itemList and fullList hold the same FilterDate objects, so the
                                // status set through fullList also shows in the displayed row
                                // after this redraw.
                                rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()

                                val dialog = MaterialDialog(dashboardActivity!!)
                                dialog.message(R.string.str_conn_req)
                                dialog.positiveButton(R.string.str_ok)
                                dialog.positiveButton(click = {
                                    dialog.dismiss()

                                })
                                dialog.show()
                            } else {

                                dashboardActivity!!.toast(it.message, Toast.LENGTH_LONG)
                            }

                        }, {

                            // Progress for this request is shown and hidden through the activity's
                            // showProgress and hideProgress, while the success path calls this
                            // fragment's hideProgress.
                            dashboardActivity!!.hideProgress()

                            try {

                                if (it is SocketTimeoutException) {

                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_timeout)
                                    dialog.positiveButton(R.string.str_retry)
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callAddFriend(otherId, pos)
                                    })
                                    dialog.show()

                                } else if (it is UnknownHostException) {

                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_connection)
                                    dialog.positiveButton(R.string.str_retry)
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callAddFriend(otherId, pos)

                                    })
                                    dialog.show()

                                } else if (it is ConnectException) {

                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_connection)
                                    dialog.positiveButton(R.string.str_retry)
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callAddFriend(otherId, pos)
                                    })
                                    dialog.show()

                                } else {
                                    val dialog = MaterialDialog(dashboardActivity!!)
                                    dialog.message(R.string.str_fail)
                                    dialog.positiveButton(R.string.str_retry)
                                    dialog.positiveButton(click = {
                                        dialog.dismiss()
                                        callAddFriend(otherId, pos)
                                    })
                                    dialog.show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }, {
                            dashboardActivity!!.showProgress()
                        }, {
                            dashboardActivity!!.hideProgress()
                        })
            } else {
                dashboardActivity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Brings back the bottom navigation that row taps and downward scrolling may have hidden.
        bottomNavListener?.showBottomNavigationView()
    }

    /**
     * Filters from fullList, never from itemList, so each query starts from all loaded rows rather
     * than from the previous search result.
     */
    private fun search(query: String) {

        val matches: List<FilterDate> = fullList.filter {
            // Matching ignores case and looks for the query anywhere in the text of
            // medicalConditions: "asth" matches a row whose conditions read "Asthma, Diabetes".
            it.medicalConditions.toString().toLowerCase().contains(query.toLowerCase())
        }.toList()
        itemList.clear()
        itemList.addAll(matches)
        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
    }

    private fun setSearchShowCaseBuilder(rootView: View): BubbleShowCaseBuilder {
        // Points the hint bubble at the search box inside the given layout, using the activity as
        // context and its primary dark color as background.
        return BubbleShowCaseBuilder(dashboardActivity!!) //Activity instance
                .backgroundColor(ContextCompat.getColor(dashboardActivity!!, R.color.colorPrimaryDark))
                .disableTargetClick(false)
                .showOnce("BUBBLE_SEARCH_INTEREST")
                .description("Type your medical interest here and search for people nearby with similar medical interests")

                .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                .listener(object : BubbleShowCaseListener {
                    // Every way of touching the bubble (the target, the close icon, the bubble
                    // itself or the dimmed background) just dismisses it.
                    override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
                        bubbleShowCase.dismiss()
                    }

                    override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {
                        bubbleShowCase.dismiss()
                    }

                    override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
                        bubbleShowCase.dismiss()

                    }

                    override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
                        bubbleShowCase.dismiss()

                    }
                })
                .targetView(rootView.findViewById(R.id.rl_search))
    }

}
