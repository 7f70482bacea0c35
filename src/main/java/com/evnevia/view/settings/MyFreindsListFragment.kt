/*
 * Shows the signed-in user's connections from the server, filters them by first or last name as
 * the user types, and opens a chat or a profile when an item is tapped. onAttach stores the host
 * DashboardActivity, and onActivityCreated takes the same host as the bottom-navigation listener.
 * Each view creation calls callSearchData, whose success callback fills itemList and fullList and
 * builds the adapter through setUpRecyclerView. Failures show a retry dialog that runs
 * callSearchData again. Search and the empty query refill itemList in place and notify the adapter
 * rather than building a new one.
 */
package com.evnevia.view.settings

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.evnevia.R
import com.evnevia.util.hideSoftKeyboard
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.settings.response.Connection

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

/**
 * A  [Fragment] class.
 * Use the [MyFreindsListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyFreindsListFragment : BaseFragment() {

    /**
     * Set in onActivityCreated, which runs after onCreateView, so it is still null on the first
     * onCreateView and the call there does nothing; onResume shows the navigation instead.
     */
    var bottomNavListener: BottomNavigationViewListener? = null
    var rvAdapter: RecyclerAdapter<DataProvider.BaseData>? = null
    /**
     * The list handed to the adapter; the network result, search and the empty query all refill it
     * in place.
     */
    var itemList: MutableList<Connection> = ArrayList()
    /**
     * The last full server result; search always filters from it, so narrowing a query never loses
     * items.
     */
    var fullList: MutableList<Connection> = ArrayList()
    var activity: DashboardActivity? = null

    /**
     * Inflates the shared search layout, reveals its toolbar card, wires the back controls and the
     * keyboard action, then requests the list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_search_name, container, false)
        val cardViewToolbarContainer = view.findViewById<CardView>(R.id.toolbar_container)
        cardViewToolbarContainer.visibility = View.VISIBLE
        bottomNavListener?.showBottomNavigationView()


        // All three back controls pop the host's fragment back stack, returning to the previous
        // screen.
        view.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        view.findViewById<TextView>(R.id.tv_action_back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        view.findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        // The Done key only hides the keyboard and consumes the event; the filtering itself comes
        // from the text watcher set up in setUpRecyclerView.
        view.findViewById<EditText>(R.id.edt_search).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()
                return@OnEditorActionListener true
            }
            false
        })
        // This only logs; the request below runs whether or not data is already held.
        if (!itemList.isEmpty())
            Timber.e("has data")
        // The request runs on each view creation, so coming back from the back stack reloads the
        // list.
        callSearchData()



        return view
    }

    /**
     * Runs after onAttach, so activity is already set; a host that does not implement
     * BottomNavigationViewListener fails here with ClassCastException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is BottomNavigationViewListener) {
            bottomNavListener = activity as BottomNavigationViewListener
        } else {
            throw ClassCastException("$activity must implement BottomNavigationViewListener")
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException for any host other than DashboardActivity, and the
        // rest of the class relies on it through activity!!.
        activity = (context as DashboardActivity)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("VIew Created")

    }

    /**
     * Checks connectivity, asks the API for the connections of the user id stored in preferences,
     * and passes the call to Network.request with success, error, start and end callbacks. Without
     * network it only shows a toast, and any exception while setting up the request is printed and
     * not rethrown.
     */
    private fun callSearchData() {
        try {
            if (activity!!.verifyAvailableNetwork()) {
                val generalService = ApiProvider.provideApi()
                val getuserconnectionnew = generalService.getuserconnectionnew(activity!!.loadPreferences("userId"))

                // The last two lambdas show the progress bar when the request starts and hide it
                // when it ends; the success and error callbacks also hide it themselves.
                Network.request(getuserconnectionnew,
                    {
                        // The user may have left before the answer: with the view gone there is
                        // nothing to show it in.
                        if (view == null) return@request
                        hideProgress()
                        // Both checks must pass: status "success" with errorCode 1, for example,
                        // goes to the toast branch and shows the server's message.
                        if (it.status.equals("success") && it.errorCode == 0) {

                            // A message equal to "data no found", in any case, means an empty
                            // result: the no-data panel replaces the list, and itemList and
                            // fullList keep whatever they held before.
                            if(!it.message.equals("data no found",true)) {
                                requireView().findViewById<LinearLayout>(R.id.ll_no_data_search).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.VISIBLE
                                // itemList is what the adapter shows; fullList keeps the full set
                                // so search can filter it and later restore it. Both are emptied
                                // first, as a view made again asks for the list again.
                                itemList.clear()
                                itemList.addAll(it.connectionList)
                                fullList.clear()
                                fullList.addAll(itemList)
                                setUpRecyclerView(itemList)
                            }else{
                                requireView().findViewById<LinearLayout>(R.id.ll_no_data_search).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recycler_view_name).visibility = View.GONE
                            }


                        } else {
                            activity!!.toast(it.message, Toast.LENGTH_LONG)
                        }
                    }, {
                        // Each error type picks a message and offers Retry, which dismisses the
                        // dialog and runs callSearchData from the start: timeouts show
                        // str_timeout, unknown hosts and refused connections show str_connection,
                        // and anything else shows str_fail.
                        hideProgress()
                        // Any exception while building the dialog is printed and dropped, so no
                        // dialog appears in that case.
                        try {
                            when (it) {
                                is SocketTimeoutException -> MaterialDialog(activity!!).show {
                                    message(R.string.str_timeout)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        it.run { callSearchData() }
                                    }
                                }
                                is UnknownHostException -> {
                                    MaterialDialog(activity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            it.run { callSearchData() }
                                        }
                                    }
                                }
                                is ConnectException -> {
                                    MaterialDialog(activity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            it.run { callSearchData() }
                                        }
                                    }
                                }
                                else -> {
                                    MaterialDialog(activity!!).show {
                                        message(R.string.str_fail)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            it.run { callSearchData() }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    },
                    { showProgress() },
                    { hideProgress() })


            } else {
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the list and wires up the click, scroll and search listeners.
     */
    private fun setUpRecyclerView(list: List<Connection>) {

        // Builds a new RecyclerAdapter on itemList for each successful load; search and the empty
        // query later change only itemList and call notifyDataSetChanged.
        requireView().findViewById<RecyclerView>(R.id.recycler_view_name).apply {
            adapter = RecyclerAdapter(context, itemList, object : RecyclerAdapter.OnItemClickListener {
                // The delete string tells which control was tapped: "chat", in any case, opens
                // ChatActivity with the connection's id, full name and thumbnail, and any other
                // value opens OtherProfileViewActivity for that id.
                override fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {

                    if (delete.equals("chat", true)) {
                        // The bottom navigation is hidden before the chat opens; onResume shows it
                        // again on return.
                        bottomNavListener?.hideBottomNavigationView()
                        val item = data as Connection
                        val intent = Intent(activity!!, ChatActivity ::class.java)
                        intent.putExtra("fromId",item.id)
                        // First and last name joined by one space, so "Ann" and "Lee" become "Ann
                        // Lee".
                        intent.putExtra("name","${item.fname} ${item.lname}")
                        intent.putExtra("image",item.thumbnail_url)
                        startActivity(intent)
                    } else {
                        val item = data as Connection
                        val intent = Intent(activity!!, OtherProfileViewActivity :: class.java)
                        intent.putExtra("userId", item.id)

                        startActivity(intent)

                    }
                }

            })

            this.setHasFixedSize(true)
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Scrolling down (dy above 0) hides the bottom navigation and scrolling up
                    // shows it; a dy of 0 changes nothing.
                    if (dy > 0)
                        bottomNavListener?.hideBottomNavigationView()
                    if (dy < 0)
                        bottomNavListener?.showBottomNavigationView()
                }
            })
        }
        // An empty query restores the full list from fullList. If fullList is empty, the
        // displayed list is left as it is.
        requireView().findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            // Runs after every edit; any non-empty text is passed to search.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().equals("", true)) {
                    if (!fullList.isEmpty()) {
                        itemList.clear()
                        itemList.addAll(fullList)
                        requireView().findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                    }
                } else
                    search(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // count is the number of characters just inserted, so 0 marks a deletion; deletions go
            // through the same restore-or-search steps here and then again in afterTextChanged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count == 0) {
                    if (s.toString().equals("", true)) {
                        if (!fullList.isEmpty()) {
                            itemList.clear()
                            itemList.addAll(fullList)
                            requireView().findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()
                        }
                    } else
                        search(s.toString())
                }
            }
        })

    }


    /**
     * Swaps the list for the progress bar; the safe calls make this do nothing once the view is
     * gone.
     */
    private fun showProgress() {
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.recycler_view_name)?.visibility = View.GONE

    }

    /**
     * Undoes showProgress; the end callback and both result callbacks call it, so it can run more
     * than once per request.
     */
    private fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.recycler_view_name)?.visibility = View.VISIBLE


    }

    companion object {
        const val TAG = "SearchFragment"
        /*
         * @return A new instance of this fragment.
         */
        fun newInstance() = MyFreindsListFragment()
    }

    /**
     * Shows the bottom navigation on every resume, including the return from a chat, which hid it.
     */
    override fun onResume() {
        super.onResume()
        bottomNavListener?.showBottomNavigationView()
    }

    /**
     * Matches the query anywhere in the first or last name, ignoring case. Both names must be
     * non-null, or toLowerCase throws.
     */
    private fun search(query: String) {
        // Filtering starts from fullList each time: with "Ann Lee" and "Bob Dane", the query "an"
        // matches both (Ann and Dane), while "ann" matches only "Ann Lee".
        val list = fullList.asIterable().filterTo(ArrayList()) {
            (it.fname.toLowerCase().contains(query, true) || it.lname.toLowerCase().contains(query, true))
        }.toList()
        // itemList is refilled in place and the existing adapter is notified, so no new adapter is
        // built.
        itemList.clear()
        itemList.addAll(list)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_name).adapter!!.notifyDataSetChanged()


    }

}
