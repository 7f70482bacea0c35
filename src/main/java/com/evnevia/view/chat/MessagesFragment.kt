/*
 * Shows the signed-in user's chat conversations inside the dashboard and reloads them from the
 * backend each time the screen resumes. The host is stored in onAttach and then cast to the
 * bottom-navigation listener in onActivityCreated, so the bar is shown or hidden through that
 * host. onCreateView inflates the layout, clears OneSignal notifications and wires the start-chat
 * button to the friends list. callMessagesData checks the network and sends the request through
 * Network.request. Its callbacks either fill a RecyclerAdapter, show the empty-state view, toast
 * the server message, or offer a retry dialog. Tapping a row opens ChatActivity for that sender.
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
import com.onesignal.OneSignal
import com.evnevia.R
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.chat.reponse.Message
import com.evnevia.view.chat.reponse.MessageListResponse
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.response.DataProvider
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.fragment_messages.view.*
import unnamed.ApiProvider
import unnamed.Network

class MessagesFragment : BaseFragment() {

    /**
     * Set in onAttach and read with !! throughout, so every method that touches it must run while
     * the fragment is attached.
     */
    var activity: DashboardActivity? = null
    var bottomNavListener: BottomNavigationViewListener? = null
    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_messages, container, false)
        // On the first creation onActivityCreated has not run yet, so the listener is still null
        // and this call does nothing. onResume shows the bar in that case.
        bottomNavListener?.showBottomNavigationView()
        // Opening the message list removes pending OneSignal notifications from the tray.
        OneSignal.clearOneSignalNotifications()

        rootView!!.rl_start_chat.setOnClickListener {
            activity!!.openFragment(FriendsListFragment.newInstance())
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Here activity means the field, not the Fragment getter. A null field also fails the
        // check, which gives the message "null must implement ...".
        if (activity !is BottomNavigationViewListener) {
            throw ClassCastException("$activity must implement BottomNavigationViewListener")
        } else {
            bottomNavListener = activity as BottomNavigationViewListener
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that is not a DashboardActivity throws ClassCastException here, before the
        // listener check runs.
        activity = context as DashboardActivity?
    }

    override fun onResume() {
        super.onResume()
        bottomNavListener?.showBottomNavigationView()
        // Reloading on every resume refreshes the list after returning from ChatActivity.
        callMessagesData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomNavListener?.showBottomNavigationView()
    }

    /**
     * This method is used for show the loader in default
     */
    private fun showProgress() {
        // The list is hidden while loading, so the loader and the list never show together.
        rootView!!.progress?.visibility = View.VISIBLE
        rootView!!.recycler_view_messages?.visibility = View.GONE
    }

    /**
     * This method is used for hide the loader in default
     */
    private fun hideProgress() {
        rootView!!.progress?.visibility = View.GONE
        rootView!!.recycler_view_messages?.visibility = View.VISIBLE
    }

    /**
     * This method is used for setup resource in views
     */
    private fun setupViews(list: List<Message>) {
        // Uses the fragment's view, which is the same view that onCreateView stored in rootView.
        view!!.recycler_view_messages.apply {
            val listener = object : RecyclerAdapter.OnItemClickListener {
                // The delete argument is ignored, and every row is expected to be a Message.
                override fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {
                    val item = data as Message
                    // The bar is hidden before ChatActivity opens; onResume shows it again on
                    // return.
                    bottomNavListener?.hideBottomNavigationView()
                    val intent = Intent(activity!!, ChatActivity::class.java)
                    // The sender's id, name and thumbnail are passed under the keys fromId, name
                    // and image.
                    intent.putExtra("fromId", item.sender_id)
                    intent.putExtra("name", item.sender_name)
                    intent.putExtra("image", item.thumbnail_url)
                    startActivity(intent)
                }
            }
            this.adapter = RecyclerAdapter(context, list, listener)
            setHasFixedSize(true)
        }
    }

    /**
     * Loads the chat message list of the current user from the backend
     */
    internal fun callMessagesData() {
        try {
            if (verifyAvailableNetwork(activity!!)) {
                val api = ApiProvider.provideApi()
                // The request is made for the user id stored in preferences under "userId".
                val request = api.getallchartmessage(loadPreferences(activity!!, "userId"))
                Network.request(request, { response: MessageListResponse ->
                    hideProgress()
                    // A response counts as successful only when the status is "success" and
                    // errorCode is 0. Any other response toasts the server message.
                    if (response.status == "success"
                            && response.errorCode == 0) {
                        // The comparison ignores case, so "Data No Found" also leads to the empty
                        // state. A success with an empty messageList and any other message leaves
                        // the list and the empty-state view as they were.
                        if (!response.message.equals("data no found", true)) {
                            if (response.messageList.isNotEmpty()) {
                                setupViews(response.messageList)
                            }
                        } else {
                            // The empty-state view replaces the list, which hideProgress shows again,
                            // so the messages of an earlier load are taken off it.
                            rootView!!.recycler_view_messages.adapter = null
                            rootView!!.ll_no_data.visibility = View.VISIBLE
                            rootView!!.recycler_view_messages.visibility = View.GONE
                            hideProgress()
                        }

                    } else {
                        hideProgress()
                        activity!!.toast(response.message, Toast.LENGTH_LONG)
                    }
                }, {
                    hideProgress()
                    try {
                        // Only timeouts, unknown hosts and refused connections get a dialog; any
                        // other error only hides the loader. Retry dismisses the dialog and starts
                        // a fresh request.
                        when (it) {
                            is SocketTimeoutException -> {
                                MaterialDialog(activity!!).show {
                                    message(R.string.str_timeout)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callMessagesData()
                                    }
                                }
                            }
                            is UnknownHostException -> {
                                MaterialDialog(activity!!).show {
                                    message(R.string.str_connection)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callMessagesData()
                                    }
                                }
                            }
                            is ConnectException -> {
                                MaterialDialog(activity!!).show {
                                    message(R.string.str_connection)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callMessagesData()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // This catches failures inside the error handler, such as a detached
                        // fragment making activity!! throw.
                        e.printStackTrace()
                    }
                }, {
                    // This callback shows the loader, and the next one hides it.
                    showProgress()
                }, {
                    hideProgress()
                })
            } else {
                // When offline, no request is sent and only this toast appears.
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            // Exceptions thrown while building the request, for example when activity is null, are
            // printed and the screen stays as it was.
            e.printStackTrace()
        }
    }

    // Using Kotlin compnion object
    companion object {
        const val TAG = "MessagesFragment"

        /**
         * Takes no arguments, so the fragment needs no Bundle to be created.
         */
        fun newInstance(): MessagesFragment {
            return MessagesFragment()
        }
    }
}
