/*
 * Shows one conversation. The fragment is built through newInstance with the partner's id, name
 * and image, and onCreate reads them back. Once the view exists, it fills the header, wires a
 * reversed RecyclerView to a fragment-owned message list and requests the history. The request
 * goes through Network.request with the saved user id and the partner id. A good reply replaces
 * the list contents in place, and a failure opens a retry dialog that runs callChatHistory again.
 * A global layout listener hides the host's bottom navigation while the soft keyboard shrinks the
 * root layout, and it is removed in onDestroyView.
 */
package com.evnevia.view.chat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.evnevia.R
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.chat.reponse.ChatList
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.adapter.MessageAdapter
import de.hdodenhof.circleimageview.CircleImageView
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import unnamed.ApiProvider
import unnamed.Network

/**
 * The host must be a DashboardActivity that also implements BottomNavigationViewListener: onAttach
 * casts the context, and onActivityCreated throws ClassCastException if the listener interface is
 * missing.
 */
class ChatFragment : BaseFragment() {

    //region properties
    private var dashboardActivity: DashboardActivity? = null
    /**
     * Built in setAdapter over arrayMessageHistory and told to redraw after callChatHistory
     * refills that list.
     */
    private var adapter: MessageAdapter? = null
    /**
     * Assigned in onActivityCreated from the host activity; the keyboard listener and
     * onViewCreated call it through !!, so it must be set by the time they run.
     */
    var bottomNavListener: BottomNavigationViewListener? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Refilled in place by callChatHistory (clear, then addAll) and never reassigned, so the
     * adapter keeps working on this same instance.
     */
    private val arrayMessageHistory:ArrayList<ChatList> = ArrayList()
    // Sits on the window's observer, which outlives this fragment's view: removed in onDestroyView.
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    //params
    private var fromId:String = ""
    /**
     * Shown as the header title in onViewCreated.
     */
    private var name:String = ""
    /**
     * Passed to Glide as the load model for the header avatar.
     */
    private var image:String = ""

    //endregion

    companion object {
        /**
         * Fragment tag for callers that add or look up this fragment.
         */
        const val TAG: String = "ChatFragment"
        /**
         * Stores the three values under the keys "from", "name" and "image", the same keys
         * onCreate reads back with !!.
         */
        fun newInstance(
            from :String,
            name :String,
            image :String
        ): ChatFragment {
            val args = Bundle().apply {
                putString("from", from)
                putString("name", name)
                putString("image", image)
            }
            return ChatFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an arguments bundle the three fields keep their initial values; with one, a
        // missing key throws a NullPointerException here.
        arguments?.let {
            fromId = it.getString("from")!!
            name = it.getString("name")!!
            image = it.getString("image")!!
        }
    }

    /**
     * onAttach reassigns this field from the context, so a value set here before attaching is
     * replaced.
     */
    fun setActivity(activity: DashboardActivity?) {
        this.dashboardActivity = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the fragment is hosted by any other activity.
        dashboardActivity = context as DashboardActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The is-check also narrows the type, so the activity is assigned directly as the
        // listener.
        bottomNavListener = if (dashboardActivity is BottomNavigationViewListener) {
            dashboardActivity
        } else
            throw ClassCastException("$dashboardActivity must implement BottomNavigationViewListener")
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_chat, container,false)

        // Hide the bottom navigation while the soft keyboard takes up the screen
        val rootViewLayout = view.findViewById<ConstraintLayout>(R.id.root)
        // The check runs on every layout pass of the window. Example: the window is 2000px tall
        // and the root is 1100px, so the difference is 900px; at density 2.75 the threshold is
        // 550px, so the navigation is hidden.
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            val heightDiff = rootViewLayout.rootView.height - rootViewLayout.height
            val keyboardThreshold = dpToPx(context!!, 200f)

            if (heightDiff > keyboardThreshold) {
                bottomNavListener!!.hideBottomNavigationView()
            } else {
                bottomNavListener!!.showBottomNavigationView()
            }
        }
        // The listener is kept in a field so onDestroyView can remove the same instance.
        rootViewLayout.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)

        // The navigation is shown again before popping, because this screen hides it in
        // onViewCreated and while the keyboard is up.
        view.findViewById<RelativeLayout>(R.id.rl_go_back).setOnClickListener {
            bottomNavListener?.showBottomNavigationView()
            dashboardActivity?.supportFragmentManager?.popBackStack()
        }
        return view

    }

    override fun onDestroyView() {
        // Removing the stored instance stops it from calling back into this fragment after its
        // view is gone.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        super.onDestroyView()
    }

    /**
     * Converts density-independent pixels using the current display metrics; for example, 200dp at
     * density 3.0 gives 600px.
     */
    fun dpToPx(context: Context, valueInDp: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,valueInDp,metrics)
    }

    /**
     * The adapter is installed before the history request so that a reply has a list and adapter
     * to fill. Any exception in this block is only printed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try{
            requireView().findViewById<TextView>(R.id.tv_title).text = name
            setAdapter()
            callChatHistory()
            // Glide.with(this) ties the image request to this fragment's lifecycle.
            Glide.with(this)
                .load(image)
                .apply(RequestOptions().centerCrop().dontAnimate().dontTransform())
                .into(requireView().findViewById<CircleImageView>(R.id.iv_chat_profile))

            requireView().findViewById<FloatingActionButton>(R.id.fabSendMessage)?.setOnClickListener {
            }

            // Hides the navigation on entry; the back button and the keyboard listener show it
            // again.
            bottomNavListener!!.hideBottomNavigationView()
        } catch(e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Suppresses the lint check on the orientation constant passed to LinearLayoutManager.
     */
    @SuppressLint("WrongConstant")
    private fun setAdapter() {
        try
        {
            // With reverseLayout true, position 0 is drawn at the bottom, so scrolling to 0 shows
            // the bottom end of the list.
            linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,true)

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_chat)

            // Off: together with the reversed layout it would anchor a short conversation to the top.
            linearLayoutManager!!.stackFromEnd = false
            recyclerView?.layoutManager = linearLayoutManager

            adapter = MessageAdapter(context!!, arrayMessageHistory)
            requireView().findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(0)
            // When the list's bottom edge moves up, for example from 1800px to 1100px as the
            // keyboard opens, it scrolls back to position 0 after 100ms, so the bottom item stays
            // in view above the keyboard.
            requireView().findViewById<RecyclerView>(R.id.recycler_view_chat).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (bottom < oldBottom) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view_chat).postDelayed({
                        requireView().findViewById<RecyclerView>(R.id.recycler_view_chat).smoothScrollToPosition(0)
                    }, 100)
                }
            }
            // The adapter is attached last, after the layout manager and scroll listener are in
            // place.
            recyclerView.adapter = adapter
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also called again from each retry dialog; every call builds and sends a new request.
     */
    fun callChatHistory()
    {
        try{
            if (dashboardActivity!!.verifyAvailableNetwork()) {
                val api = ApiProvider.provideApi()
                // Asks for the messages between the locally saved "userId" and the partner id from
                // the arguments.
                val callApi =
                    api.getallchartmessagebysender(dashboardActivity!!.loadPreferences("userId"),fromId)
                Network.request(callApi,
                    {
                        hideProgress()
                        // A reply counts as success only when status is "success" and errorCode
                        // equals 0. A "data no found" message (any case) or an empty messageList
                        // leaves the current list unchanged.
                        if (it.status.equals("success") && it.errorCode.equals(0)) {
                            if (it.message.equals("data no found", true)) {
                                hideProgress()
                            } else {
                                if (it.messageList.isNotEmpty()) {
                                    // Clearing before addAll replaces the old contents instead of
                                    // appending duplicates on a retry.
                                    if(arrayMessageHistory.isNotEmpty())
                                        arrayMessageHistory.clear()
                                    arrayMessageHistory.addAll(it.messageList)
                                    adapter?.notifyDataSetChanged()
                                    // Shows position 0, which the reversed layout places at the
                                    // bottom.
                                    requireView().findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(0)
                                }
                            }
                        } else {
                            hideProgress()
                            // Any other reply shows the server's message as a long toast.
                            dashboardActivity!!.toast(it.message, Toast.LENGTH_LONG)
                        }
                    },
                    {
                        hideProgress()
                        try {
                            // A timeout shows str_timeout, an unknown host or refused connection
                            // shows str_connection, and anything else shows str_fail. Every
                            // dialog's retry button dismisses it and calls callChatHistory again.
                            when (it) {
                                is SocketTimeoutException -> {
                                    MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_timeout)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callChatHistory()
                                        }
                                    }
                                }
                                is UnknownHostException -> {
                                    MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callChatHistory()
                                        }
                                    }
                                }
                                is ConnectException -> {
                                    MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callChatHistory()
                                        }
                                    }
                                }
                                else -> {
                                    MaterialDialog(dashboardActivity!!).show {
                                        message(R.string.str_fail)
                                        positiveButton(R.string.str_retry)
                                        positiveButton {
                                            dismiss()
                                            callChatHistory()
                                        }
                                    }
                                }
                            }
                        } catch (error: Exception) {
                            error.printStackTrace()
                        }
                    },
                    { showProgress() },
                    { hideProgress() }
                )
            } else {
                // Without a network connection no request is made; only a toast is shown.
                dashboardActivity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (error: Exception) {
            try {
                error.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //hide loader
    fun hideProgress() {
        // Called several times per request. Setting GONE again has no further effect, and the
        // catch absorbs requireView's IllegalStateException if the view is already gone.
        try {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
            progressBar?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //show loader
    private fun showProgress() {
        // Like hideProgress, this does nothing visible once the view is destroyed, because
        // requireView throws and the catch prints the exception.
        try {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
            progressBar?.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
