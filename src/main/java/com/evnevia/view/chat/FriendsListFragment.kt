/*
 * Lists the user's connections inside DashboardActivity and opens ChatActivity for a tapped one.
 * Each time the view is created, it hides the host's bottom navigation and calls callFriendsList.
 * When online, that method requests the connections for the id stored under "userId" through
 * Network.request. The start callback swaps the list for a progress bar and the other callbacks
 * swap back. A successful reply fills the RecyclerView through setupViews, a "data no found"
 * message shows the empty-state layout, and any other reply toasts the server's message. Request
 * failures open retry dialogs that call callFriendsList again.
 */
package com.evnevia.view.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.evnevia.R
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.search.response.Connection

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.android.synthetic.main.fragment_friends.view.*

import unnamed.ApiProvider
import unnamed.Network

class FriendsListFragment : BaseFragment() {
    companion object {
        const val TAG = "SearchFragment"

        fun newInstance(): FriendsListFragment {
            return FriendsListFragment()
        }
    }

    /**
     * Holds the host cast to DashboardActivity and hides Fragment's own activity property; it is
     * set in onAttach, so it is non-null from then on in this class.
     */
    var activity: DashboardActivity? = null
    /**
     * Read only in item clicks, which can only happen after onActivityCreated has assigned it.
     */
    var bottomNavListener: BottomNavigationViewListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_friends, container, false)
        // All three back controls pop the host's back stack.
        view.tv_action_back.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        view.img_back.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        view.ll_back.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        return view


    }

    /**
     * Throws ClassCastException unless the host implements BottomNavigationViewListener; since
     * onAttach already requires DashboardActivity, that activity must implement the interface too.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is BottomNavigationViewListener) {
            bottomNavListener = activity as BottomNavigationViewListener
        } else {
            throw ClassCastException("$activity must implement " +
                    "BottomNavigationViewListener")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException for any host other than DashboardActivity.
        activity = (context as DashboardActivity)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bottomNavListener is still null here, so the host itself hides the navigation.
        activity?.hideBottomNavigationView()
        // Runs on every view creation, so returning to this fragment from the back stack fetches
        // the list again.
        callFriendsList()

    }

    /**
     * Progress and list are toggled together so that one of them is visible while the other is
     * hidden.
     */
    private fun showProgress() {
        // The answer may arrive after the view is destroyed (the user went back); then there is
        // nothing to show.
        view?.progress?.visibility = View.VISIBLE
        view?.recycler_view?.visibility = View.GONE
    }

    /**
     * Uses view?, so once the view is destroyed a late callback changes no visibility.
     */
    internal fun hideProgress() {
        view?.progress?.visibility = View.GONE
        view?.recycler_view?.visibility = View.VISIBLE
    }

    internal fun callFriendsList() {
        try {
            if (verifyAvailableNetwork(activity!!)) {
                val api = ApiProvider.provideApi()
                val deferred = api.getuserconnection(loadPreferences(activity!!, "userId"))

                // The lambdas are, in order, the response handler, the error handler, the start
                // callback that shows progress, and a last callback that hides it.
                Network.request(deferred, { res ->
                    hideProgress()

                    // A reply counts as success only when status is "success" and errorCode is 0;
                    // otherwise the server message is toasted.
                    if (res.status == "success" && res.errorCode == 0) {
                        // An empty result is recognised by the message text, compared ignoring
                        // case, so "Data No Found" also shows the empty-state layout.
                        if (!res.message.equals("data no found", true)) {
                            // A success with an empty list under any other message leaves the
                            // views as hideProgress set them.
                            if (!res.connectionList.isEmpty()) {
                                setupViews(res.connectionList)

                            }
                        } else {
                            view?.ll_no_data?.visibility = View.VISIBLE
                            view?.recycler_view?.visibility = View.GONE
                            hideProgress()

                        }
                    } else {
                        hideProgress()

                        toast(activity!!, res.message, Toast.LENGTH_LONG)
                    }
                }, { e ->
                    hideProgress()

                    // Same mapping as the change-password screen: the timeout message for a
                    // timeout, the connection message for an unknown host or refused connection,
                    // and the generic failure message otherwise; each retry calls callFriendsList
                    // again.
                    try {
                        if (e is SocketTimeoutException) {
                            val materialDialog = MaterialDialog(activity!!)
                            materialDialog.message(R.string.str_timeout)
                            materialDialog.positiveButton(R.string.str_retry)
                            materialDialog.positiveButton(click = {
                                materialDialog.dismiss()
                                callFriendsList()
                            })
                            materialDialog.show()
                        } else if (e is UnknownHostException) {
                            val materialDialog = MaterialDialog(activity!!)
                            materialDialog.message(R.string.str_connection)
                            materialDialog.positiveButton(R.string.str_retry)
                            materialDialog.positiveButton(click = {
                                materialDialog.dismiss()
                                callFriendsList()
                            })
                            materialDialog.show()
                        } else if (e is ConnectException) {
                            val materialDialog = MaterialDialog(activity!!)
                            materialDialog.message(R.string.str_connection)
                            materialDialog.positiveButton(R.string.str_retry)
                            materialDialog.positiveButton(click = {
                                materialDialog.dismiss()
                                callFriendsList()
                            })
                            materialDialog.show()
                        } else {
                            val materialDialog = MaterialDialog(activity!!)
                            materialDialog.message(R.string.str_fail)
                            materialDialog.positiveButton(R.string.str_retry)
                            materialDialog.positiveButton(click = {
                                materialDialog.dismiss()
                                callFriendsList()
                            })
                            materialDialog.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }, { showProgress() }, { hideProgress() })
            } else {
                // Offline skips the request and only toasts, without offering a retry.
                toast(activity!!, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViews(list: List<Connection>) {
        // Does nothing if the view is gone by the time the reply arrives.
        view?.recycler_view?.apply {

            // Each load installs a new adapter, replacing any list shown before.
            adapter = RecyclerAdapter(context, list, object
                : RecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {
                    // Throws ClassCastException if the adapter hands back an item that is not a
                    // Connection.
                    val connection = (data as Connection)
                    bottomNavListener?.hideBottomNavigationView()
                    val intent = Intent(activity!!, ChatActivity::class.java)
                    // Extras use the keys "fromId", "name" and "image"; the name joins first and
                    // last name with one space, so "A" and "B" give "A B".
                    intent.putExtra("fromId", connection.id)
                    intent.putExtra("name", connection.fname + " " + connection.lname)
                    intent.putExtra("image", connection.thumbnailUrl)
                    startActivity(intent)

                }
            })
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // re-measuring itself.
            setHasFixedSize(true)
        }
    }
}
