/*
 * Loads the user's notifications from the server, reports their ids back, and then lists them so
 * that the user can accept or reject connection requests. Control runs from onViewCreated to
 * callNotificationData. Its success fills itemList and calls callNotificationUpdate, and only that
 * call's success binds the list through setupViews. An accept or reject click calls
 * callAcceptReject, which removes rows from the same itemList the adapter holds. Every request
 * checks the network first, toggles the progress bar while it runs, and on failure shows a dialog
 * whose retry button repeats the same call with the same arguments.
 */
package com.evnevia.view.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.onesignal.OneSignal
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.loadPreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.dashboard.response.DataProvider.NotificationData
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import unnamed.ApiProvider
import unnamed.Network.request

/**
 * Fragment that owns the notification screen; rootView and itemList are the state shared by all
 * its request callbacks.
 */
class NotificationFragment : BaseFragment() {

    /**
     * Set in onCreateView and never cleared; the helpers use it with !!, so they throw if they are
     * called before the view exists.
     */
    var rootView: View? = null
    /**
     * This same list instance is handed to the adapter, so clearing, filling or removing from it
     * changes what the RecyclerView shows once the adapter is notified.
     */
    var itemList = mutableListOf<NotificationData>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_notification, container, false)

        // Clears notifications that the OneSignal SDK has posted in the system tray, since the
        // user is now looking at them here.
        OneSignal.clearOneSignalNotifications()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch starts on each view creation, so coming back to this fragment loads the list
        // again.
        callNotificationData()
    }


    private fun setupViews(list: List<NotificationData>) {
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recycler_view_notification)
        // The adapter is bound to itemList rather than to the list argument, so later removals in
        // callAcceptReject show up after notifyDataSetChanged.
        recyclerview.adapter =
            RecyclerAdapter(
                recyclerview.context, itemList,
                object : RecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(
                        view: View,
                        position: Int,
                        data: DataProvider.BaseData,
                        delete: String
                    ) {
                        // The adapter reports the clicked action as a string, compared ignoring
                        // case: "accept" sends status "1" and "reject" sends "0"; any other value
                        // does nothing.
                        if (delete.equals("accept", true)) {
                            callAcceptReject(
                                position,
                                (data as NotificationData).from_id,
                                "1"
                            )
                        } else if (delete.equals("reject", true)) {
                            callAcceptReject(
                                position,
                                (data as NotificationData).from_id,
                                "0"
                            )
                        }


                    }
                })
        // Declares that the RecyclerView's own size does not depend on the adapter's contents, so
        // item changes don't force a re-measure of the view.
        recyclerview.setHasFixedSize(true)
    }


    fun callNotificationData() {
        try {
            // activity!! throws if the fragment is detached; that exception is caught by the outer
            // catch and only printed.
            if (activity!!.verifyAvailableNetwork()) {

                ApiProvider.provideApi().getnotificationbyuserid(activity!!.loadPreferences("userId")).request(
                    success = {
                        when {
                            (it.status == "success" && it.errorCode == 0) -> {
                                // A success reply whose message equals "data no found" (ignoring
                                // case) means there are no notifications; any other success
                                // message goes on to the list check.
                                when {
                                    (!it.message.equals("data no found", true)
                                            ) -> {
                                        // A success reply with an empty notification list changes
                                        // nothing on screen.
                                        if (it.notificationData.isNotEmpty()) {
                                            rootView!!.findViewById<LinearLayout>(R.id.ll_no_data).visibility =
                                                View.GONE

                                            // Clearing before addAll keeps a repeated fetch (for
                                            // example a retry) from duplicating rows.
                                            if (itemList.isNotEmpty()) {
                                                itemList.clear()
                                            }
                                            itemList.addAll(it.notificationData)
                                            // The rows are stored, but they are displayed only
                                            // after the ids are reported and
                                            // callNotificationUpdate calls setupViews.
                                            callNotificationUpdate(it.notificationData)
                                        }
                                    }
                                    else -> {
                                        rootView!!.findViewById<LinearLayout>(R.id.ll_no_data).visibility =
                                            View.VISIBLE
                                        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_notification).visibility =
                                            View.GONE

                                        hideProgress()
                                    }
                                }

                            }

                            else -> {
                                // A reply that is not status "success" with errorCode 0 is shown
                                // to the user as its server message.
                                hideProgress()
                                activity!!.toast(
                                    it.message,
                                    Toast.LENGTH_LONG
                                )
                            }
                        }
                    }, error = {
                        hideProgress()

                        try {
                            // Chooses the dialog text by exception type: a timeout gets its own
                            // message, an unknown host and a refused connection share the
                            // connection message, and everything else gets the generic failure
                            // text. Each retry re-runs the whole fetch.
                            MaterialDialog(activity!!).apply {
                                when (it) {
                                    is SocketTimeoutException -> {
                                        message(R.string.str_timeout)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callNotificationData()
                                        }

                                    }

                                    is UnknownHostException -> {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callNotificationData()
                                        }
                                    }

                                    is ConnectException -> {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callNotificationData()
                                        }

                                    }

                                    else -> {
                                        message(R.string.str_fail)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callNotificationData()
                                        }

                                    }


                                }
                            }.show()
                        } catch (e: Exception) {
                            // Failures while building or showing the dialog, such as a detached
                            // activity, are printed and dropped.
                            e.printStackTrace()
                        }
                    }, start = {
                        showProgress()


                    }, finish = {
                        hideProgress()

                    }

                )


            } else {

                // Without a network, only a toast is shown and no request is sent.
                activity!!.toast(
                    getString(R.string.internet_check),
                    Toast.LENGTH_LONG
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    internal fun callNotificationUpdate(
        notificationData: List<NotificationData>
    ) {
        try {
            if (activity!!.verifyAvailableNetwork()) {

                // Join the notification ids into a comma-separated list
                val notification_id = StringBuilder()
                // Joins the ids with commas; for example, ids 5, 9 and 12 become "5,9,12".
                for (i in notificationData.indices) {
                    if (i == 0) {
                        notification_id.append(notificationData.get(i).id)
                    } else {
                        notification_id.append(",")
                        notification_id.append(notificationData.get(i).id)
                    }
                }
                val send: String
                // Drops a leading comma, which can only appear when the first id adds no
                // characters. The caller passes only a non-empty list, so index 0 exists.
                send = if (Character.toString(notification_id.toString()[0])
                        .equals(",", true)
                )
                    notification_id.toString().substring(1, notification_id.toString().length)
                else
                    notification_id.toString()
                // Logs the joined id string at error level through Timber.
                Timber.e("Send ${send}")


                // Sends the stored user id together with the joined notification ids in a single
                // request.
                ApiProvider.provideApi().updatenotificationstatus(activity!!.loadPreferences("userId"),send)

                    .request(
                        success = {
                            hideProgress()
                            when {
                                (it.status == "success" && it.errorCode == 0) -> {
                                    // The list appears only after this update succeeds; if it
                                    // fails, the fetched rows stay in itemList but are never bound
                                    // to the view.
                                    setupViews(notificationData)
                                }

                                else -> {
                                    // On a non-success reply the server message is toasted and the
                                    // list stays unbound.
                                    activity!!.toast(it.message,Toast.LENGTH_LONG)
                                }
                            }
                        },error = {
                            hideProgress()
                            try {
                                MaterialDialog(activity!!).apply {
                                    when (it) {
                                        is SocketTimeoutException -> {
                                            message(R.string.str_timeout)
                                            positiveButton(R.string.str_retry)
                                            positiveButton {
                                                dismiss()
                                                // Each retry resends the same notificationData list
                                                // that was passed in, not the current contents of
                                                // itemList.
                                                callNotificationUpdate(notificationData)
                                            }

                                        }

                                        is UnknownHostException -> {
                                            message(R.string.str_connection)
                                            positiveButton(R.string.str_retry)
                                            positiveButton {
                                                dismiss()
                                                callNotificationUpdate(notificationData)

                                            }
                                        }

                                        is ConnectException -> {
                                            message(R.string.str_connection)
                                            positiveButton(R.string.str_retry)
                                            positiveButton {
                                                dismiss()
                                                callNotificationUpdate(notificationData)


                                            }

                                        }

                                        else -> {
                                            message(R.string.str_fail)
                                            positiveButton(R.string.str_retry)
                                            positiveButton {
                                                dismiss()
                                                callNotificationUpdate(notificationData)


                                            }

                                        }


                                    }
                                }.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        },start ={
                            showProgress()
                        },finish ={
                            hideProgress()
                        }
                    )
            }else{
                activity!!.toast(
                    getString(R.string.internet_check),
                    Toast.LENGTH_LONG
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * status is "1" to accept or "0" to reject the connection from otherId.
     */
    internal fun callAcceptReject(
        pos: Int, otherId: String,
        status: String
    ) {
        try {
            if (activity!!.verifyAvailableNetwork()) {

                // The answer may come after the user has left the screen, so the callbacks keep
                // the activity that sent it.
                val context = activity!!
                // Sends the stored user id, the other user's id and the status ("1" accept, "0"
                // reject).
                ApiProvider.provideApi().updateconnectionstatus(
                    activity!!.loadPreferences("userId"),
                    otherId, status
                ).request(success = {
                    context.hideProgress()
                    when {
                        (it.status == "success" && it.errorCode == 0) -> {
                            if (itemList.isNotEmpty()) {
                                // The request rows of otherId go, wherever other answers have
                                // moved them since the click.
                                itemList.removeAll { row -> row.from_id == otherId && row.type.equals("Request", true) }
                                val recyclerview = rootView!!.findViewById<RecyclerView>(R.id.recycler_view_notification)
                                // The whole adapter is refreshed instead of a single position,
                                // because removeAll can drop several rows at any positions and the
                                // clicked pos may no longer match.
                                recyclerview.adapter!!.notifyDataSetChanged()
                            }
                            // The server message is toasted both after a successful removal and on
                            // a failed reply.
                            context.toast(it.message,Toast.LENGTH_LONG)
                        }
                        else -> {
                            context.toast(it.message, Toast.LENGTH_LONG)
                        }
                    }
                }, error = {
                    context.hideProgress()
                    try {
                        MaterialDialog(activity!!).apply {
                            when (it) {
                                is SocketTimeoutException -> {
                                    message(R.string.str_timeout)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        // A retry repeats the call with the same pos, otherId and
                                        // status.
                                        callAcceptReject(pos, otherId, status)
                                    }

                                }

                                is UnknownHostException -> {
                                    message(R.string.str_connection)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callAcceptReject(pos, otherId, status)


                                    }
                                }

                                is ConnectException -> {
                                    message(R.string.str_connection)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callAcceptReject(pos, otherId, status)


                                    }

                                }

                                else -> {
                                    message(R.string.str_fail)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callAcceptReject(pos, otherId, status)
                                    }


                                }


                            }
                        }.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, start = {

                    context.showProgress()

                }, finish = {

                    context.hideProgress()

                }

                )
            }else{
                // When offline, no request is sent and the list is left unchanged.
                activity!!.toast(
                    getString(R.string.internet_check),
                    Toast.LENGTH_LONG
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Swaps the list for the spinner while a request runs. The unqualified calls in
     * callNotificationData and callNotificationUpdate resolve to this member rather than to the
     * imported function.
     */
    private fun showProgress() {
        rootView!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_notification)?.visibility = View.GONE

    }

    /**
     * Reverses showProgress by hiding the spinner and making the RecyclerView visible again.
     */
    internal fun hideProgress() {
        rootView!!.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        rootView!!.findViewById<RecyclerView>(R.id.recycler_view_notification)?.visibility = View.VISIBLE

    }

    /**
     * TAG gives the fragment a fixed name, and newInstance builds it with no arguments.
     */
    companion object {
        const val TAG = "NotificationFragment"

        fun newInstance() = NotificationFragment()
    }
}
