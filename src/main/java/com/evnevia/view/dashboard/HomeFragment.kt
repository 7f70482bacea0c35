/*
 * Runs the home feed screen: it loads every post from the server into a RecyclerView, filters it
 * locally from the search box, and turns row taps into like, report, block, profile or detail
 * actions. itemList is the list the adapter shows and that search and removals rewrite, while
 * allPosts keeps the unfiltered copy the filter starts from. Network calls all go through
 * Network.request with success, subscribe, terminate and error callbacks. A "showList" preference
 * marks a return from a detail screen opened on a filtered list, so the kept list is shown again
 * instead of being reloaded. Another preference, "showInvite", triggers a contact picker whose
 * numbers feed an SMS invite request.
 */
package com.evnevia.view.dashboard

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.evnevia.R
import com.evnevia.util.AppConstants
import com.evnevia.util.copyViewImage
import com.evnevia.util.hideProgress
import com.evnevia.util.hideSoftKeyboard
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.util.withEndAction
import com.evnevia.util.withStartAction
import com.evnevia.util.loadPreferences
import com.evnevia.util.loadPreferencesBool
import com.evnevia.util.savePreferences
import com.evnevia.util.MyService
import com.evnevia.util.OreoService
import com.evnevia.util.listener.LocationListener
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.dashboard.response.DataProvider
import com.wafflecopter.multicontactpicker.LimitColumn
import com.wafflecopter.multicontactpicker.MultiContactPicker

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.HttpUrl

import unnamed.ApiProvider
import unnamed.Network

class HomeFragment : BaseFragment() {

    /**
     * Host activity, cast in onAttach; nearly every method dereferences it with !!, so they all
     * assume the fragment is attached.
     */
    var activity: DashboardActivity? = null
    /**
     * Replaced by a new adapter each time setUpRecyclerView runs; the first one, built in
     * onViewCreated, is bound to itemList before any data arrives.
     */
    var rvAdapter: RecyclerAdapter<DataProvider.BaseData>? = null
    var bottomNavListener: BottomNavigationViewListener? = null
    var locationListener: LocationListener? = null
    /**
     * Taken from the RecyclerView in setUpRecyclerView; no layout manager is assigned here, so the
     * cast needs one already set as a LinearLayoutManager.
     */
    var lm: LinearLayoutManager? = null
    /**
     * Passed to showPickerForResult and matched in onActivityResult to recognise the contact
     * picker's result.
     */
    val CONTACT_PICKER_REQUEST = 991

    /**
     * Sent with the READ_CONTACTS request and matched in onRequestPermissionsResult.
     */
    internal val RECORD_REQUEST_CODE = 101
    //create list of items
    var itemList: MutableList<DataProvider.PostListDetail> = ArrayList()
    /**
     * Unfiltered copy of the last loaded feed; search always filters this list, so a query can
     * both narrow and widen what itemList shows.
     */
    var allPosts: MutableList<DataProvider.PostListDetail> = ArrayList()

    companion object {
        fun newInstance(): HomeFragment = HomeFragment()
        const val TAG = "HomeFragment"
    }

    /**
     * The feed is requested only when "showList" is empty; any other value means the user is back
     * from a detail screen, and onViewCreated redraws the in-memory itemList instead.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        if (loadPreferences(activity!!, "showList").equals("", true)) {
            callAllPost()
        }

        // Done only hides the keyboard; returning true consumes that action, and false leaves
        // every other action to the default handling.
        view.findViewById<EditText>(R.id.edt_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()
                true
            } else {
                false
            }
        }

        return view
    }

    /**
     * The cast throws ClassCastException for any host other than DashboardActivity; it must run
     * before onCreateView, which reads activity with !!.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as DashboardActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // On a fresh creation the toolbar slides down from the offset setupViews gave it; after a
        // state restore it is placed at its final position with no animation.
        if (savedInstanceState == null) {
            val root = requireView().findViewById<ConstraintLayout>(R.id.root)
            // If root is already laid out, the slide-in starts now; otherwise it waits for the
            // first layout pass.
            if (ViewCompat.isLaidOut(root) && !root.isLayoutRequested) {
                with(requireView().findViewById<CardView>(R.id.toolbar)) {
                    animate().translationY(0f).alpha(1f).setDuration(400L).start()
                }
                bottomNavListener?.showBottomNavigationView()
            } else
                root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int,
                                                right: Int, bottom: Int,
                                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // Removing the listener first makes the slide-in run once rather than on
                        // every later layout change.
                        v?.removeOnLayoutChangeListener(this)
                        with(requireView().findViewById<CardView>(R.id.toolbar)) {
                            animate().translationY(0f).alpha(1f).setDuration(400L).start()
                        }
                        bottomNavListener?.showBottomNavigationView()
                    }
                })
        } else {
            requireView().findViewById<CardView>(R.id.toolbar).alpha = 1f
            requireView().findViewById<CardView>(R.id.toolbar).translationY = 0f
        }
        val context = activity!!
        // "yes": back from a post opened in a filtered list, which is set up again as it was, not loaded
        val showList = loadPreferences(context, "showList")
        // The flag is cleared right after it is read, so it affects only this one return;
        // onCreateView has already checked it by this point.
        savePreferences(context, "showList", "")
        // This first adapter has no "profile" branch, so a profile tap falls through to opening
        // the post detail until setUpRecyclerView replaces the adapter.
        rvAdapter = RecyclerAdapter<DataProvider.BaseData>(activity!!, itemList,
                object : RecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, pos: Int, data: DataProvider.BaseData, tag: String) {
                        if (tag.equals("like", true)) {
                            // A like is sent only when isLiked is 0; tapping an already liked post
                            // does nothing.
                            if ((data as DataProvider.PostListDetail).isLiked == 0)
                                callLikePost(data.id, pos)
                        } else if (tag.equals("options", true)) {
                            with(data as DataProvider.PostListDetail) {
                                showOptions(pos, this@with.id, this@with.user_id)
                            }
                        } else {
                            with(data as DataProvider.PostListDetail) {
                                callPostDetail(view, this@with.id)
                            }
                        }
                    }
                })
        with(requireView().findViewById<RecyclerView>(R.id.recycler_view)) {
            adapter = rvAdapter
        }

        // The bottom navigation is hidden before CreatePostFragment opens; the scroll listener and
        // setUpRecyclerView show it again later.
        requireView().findViewById<TextView>(R.id.tv_add_post).setOnClickListener {
            bottomNavListener?.hideBottomNavigationView()
            activity!!.openFragment(CreatePostFragment.newInstance())
        }
        // keepItems true leaves itemList and allPosts as they were, and a zero Count adds no
        // badges.
        if (showList.equals("yes", true)) {
            setUpRecyclerView(itemList, true, DataProvider.Count(0, 0))
        }
    }

    /**
     * Places both headers above their final position. The helper's transitionName is set so that
     * initFragmentTransaction can use it as a shared element. The toolbar's negative offset is
     * what the slide-in in onViewCreated animates back to zero.
     */
    private fun setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<View>(R.id.details_toolbar_transition_helper).transitionName =
                    "toolbar_transition"
        }
        requireView().findViewById<View>(R.id.details_toolbar_transition_helper).translationY =
                -resources.getDimension(R.dimen.details_toolbar_container_height)

        requireView().findViewById<CardView>(R.id.toolbar).translationY =
                -requireView().findViewById<CardView>(R.id.toolbar).context.resources.getDimension(R.dimen.scale_80dp)
    }

    /**
     * function for all post API
     */
    internal fun callAllPost() {
        try {
            if (activity!!.verifyAvailableNetwork()) {
                // Loads the feed for the stored "userId"; the fragment's own progress methods swap
                // the list for the spinner while the request runs.
                Network.request(ApiProvider.provideApi().getallpost(loadPreferences(activity!!, "userId")), success = {
                    hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        // keepItems false replaces both lists with the response, and the counts
                        // drive the tab badges.
                        setUpRecyclerView(it.postDetails, false, it.count)
                        // Only "1" or "0" are stored; any other value leaves the saved
                        // "is_notification" unchanged.
                        if (it.notification.is_notification.equals("1")) {
                            savePreferences(activity!!, "is_notification", "1")
                        } else if (it.notification.is_notification.equals("0")) {
                            savePreferences(activity!!, "is_notification", "0")
                        }
                    } else {
                        activity!!.toast(it.message, Toast.LENGTH_LONG)
                    }
                }, doOnSubscribe = {
                    showProgress()
                }, doOnTerminate = {
                    hideProgress()
                }, error = CallAllPostErrorHandler(this))
            } else {
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            // An exception thrown while building the request is only printed, with no message to
            // the user.
            e.printStackTrace()
        }

    }

    /**
     * Method for filling recycler view
     */
    private fun setUpRecyclerView(postListDetails: List<DataProvider.PostListDetail>, keepItems: Boolean, count: DataProvider.Count) {
        try {
            // With keepItems false both lists are emptied and refilled, so allPosts holds the same
            // post objects as itemList and the list starts unfiltered.
            if (!keepItems) {
                if (!itemList.isEmpty())
                    itemList.clear()
                if (!allPosts.isEmpty())
                    allPosts.clear()
                itemList.addAll(postListDetails)
                allPosts.addAll(itemList)
            }

            with(requireView().findViewById<RecyclerView>(R.id.recycler_view)) {
                // Unlike the adapter from onViewCreated, this one also handles "profile" taps by
                // opening that author's profile.
                rvAdapter = RecyclerAdapter<DataProvider.BaseData>(context, itemList,
                        object : RecyclerAdapter.OnItemClickListener {
                            override fun onItemClick(view: View, pos: Int, data: DataProvider.BaseData, tag: String) {
                                if (tag.equals("like", true)) {
                                    if ((data as DataProvider.PostListDetail).isLiked == 0)
                                        callLikePost(data.id, pos)
                                } else if (tag.equals("options", true)) {
                                    with(data as DataProvider.PostListDetail) {
                                        showOptions(pos, this@with.id, this@with.user_id)
                                    }
                                } else if (tag.equals("profile", true)) {
                                    with(data as DataProvider.PostListDetail) {
                                        bottomNavListener?.hideBottomNavigationView()
                                        val intent = Intent(activity!!, OtherProfileViewActivity::class.java)
                                        intent.putExtra("userId", this@with.user_id)
                                        startActivity(intent)
                                    }
                                } else {
                                    with(data as DataProvider.PostListDetail) {
                                        callPostDetail(view, this@with.id)
                                    }
                                }
                            }
                        })
                adapter = rvAdapter
                // lm is kept in the field for use outside this method.
                lm = layoutManager as LinearLayoutManager
                setHasFixedSize(true)
                // Scrolling down (dy > 0) hides the bottom navigation and scrolling up shows it;
                // dy of 0 changes nothing.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dy > 0) {
                            bottomNavListener?.hideBottomNavigationView()
                        }

                        if (dy < 0) {
                            bottomNavListener?.showBottomNavigationView()
                        }
                    }
                })
            }

            requireView().findViewById<EditText>(R.id.edt_search).addTextChangedListener(object :
                    TextWatcher {
                // An empty box puts the full feed back into itemList; any other text filters
                // allPosts through search.
                override fun afterTextChanged(s: Editable?) {
                    if (s.toString().equals("", true)) {
                        // When allPosts is empty, clearing the box leaves itemList as it is.
                        if (!allPosts.isEmpty()) {
                            itemList.clear()
                            itemList.addAll(allPosts)
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                        }
                    } else {
                        search(s.toString())
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // count 0 means characters were removed and none inserted, so only deletions
                    // are handled here; afterTextChanged then handles the same text again.
                    if (count == 0) {
                        if (s.toString().equals("", true)) {
                            if (!allPosts.isEmpty()) {
                                itemList.clear()
                                itemList.addAll(allPosts)
                                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                            }
                        } else {
                            search(s.toString())
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
            })
            // If bottomNavListener is still null, the NullPointerException goes to the catch below
            // and the badge and invite steps are skipped.
            bottomNavListener!!.showBottomNavigationView()
            // Badges are added only for nonzero counts: count.general goes to index 1 and
            // count.chat to index 3, so general 2 and chat 0 adds only one badge, showing 2.
            if (count.general != 0) {
                activity!!.addBadgeAt(1, count.general)
            }

            if (count.chat != 0) {
                activity!!.addBadgeAt(3, count.chat)
            }

            // On Android O and later the work goes to OreoService.enqueueWork with an empty
            // Intent, and earlier versions start MyService directly; the invite dialog follows
            // either way.
            if (loadPreferencesBool(activity!!, "showInvite")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoService.enqueueWork(context, Intent())
                else context!!.startService(Intent(context, MyService::class.java))
                inviteUser()
            }

            // inviteUser does not touch the flag, so both blocks run together; clearing it here
            // limits the invite to one showing each time the flag is set.
            if (loadPreferencesBool(activity!!, "showInvite")) {
                savePreferences(activity!!, "showInvite", false)
                locationListener!!.locationUpdate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dialog for invite friend
     */
    private fun inviteUser() {
        // Yes on Android M and later asks for READ_CONTACTS at runtime, and the answer arrives in
        // onRequestPermissionsResult; earlier versions grant it at install time, so the picker
        // opens directly.
        try {
            activity!!.let {
                MaterialDialog(it).show {
                    message(R.string.str_share_message)
                    positiveButton(R.string.str_yes)
                    negativeButton(R.string.str_no)
                    positiveButton {
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), RECORD_REQUEST_CODE)
                            else -> {
                                openContacts()
                            }
                        }
                        dismiss()
                    }

                    negativeButton {
                        dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Open Contacts
     */
    private fun openContacts() {
        // The picker is built from this fragment, so its result comes back to this fragment's
        // onActivityResult under CONTACT_PICKER_REQUEST, and only phone entries are offered.
        MultiContactPicker.Builder(this)
                .hideScrollbar(false)
                .showTrack(true)
                .searchIconColor(Color.WHITE)
                .setChoiceMode(0)
                .handleColor(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
                .bubbleColor(
                        ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
                .bubbleTextColor(Color.WHITE)
                .setTitleText("Search contacts")
                .setLoadingType(1)
                .limitToColumn(LimitColumn.PHONE)
                .setActivityAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out, android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .showPickerForResult(CONTACT_PICKER_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results for other request codes are ignored here after the super call.
        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                val results = MultiContactPicker.obtainResult(intent)

                // An empty selection sends nothing.
                if (!results.isEmpty()) {
                    Log.d("MyTag", results[0].displayName)
                    Log.e("Data ", ": " + results[0].phoneNumbers[0].number)
                    // The whole batch is skipped when the first contact's first number is empty.
                    if (!results[0].phoneNumbers[0].number.equals("", true)) {
                        val phoneNUmberList: MutableList<String> = ArrayList()
                        // Only each contact's first number is taken and empty ones are dropped;
                        // contacts with numbers "12", "" and "34" give ["12", "34"].
                        for (i in results.indices) {
                            if (!results[i].phoneNumbers[0].number.equals("", true)) {
                                phoneNUmberList.add(results[i].phoneNumbers[0].number)
                            }
                        }
                        if (!phoneNUmberList.isEmpty()) {
                            callSensSMS(phoneNUmberList)
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                println("User closed the picker without selecting items.")
            }
        }
    }

    /**
     * The picker opens only when the first permission was granted and
     * shouldShowRequestPermissionRationale returns false for it; every other outcome, including
     * empty result arrays, shows the toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        //Checking the request code of our request
        if (requestCode == RECORD_REQUEST_CODE) {

            val showRationale: Boolean
            showRationale = if (grantResults.isNotEmpty() && permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                !ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[0])
            } else {
                false
            }

            //If permission is granted
            if (showRationale) {
                openContacts()
            } else {
                activity!!.toast("You need to allow contacts permission to fetch contacts.")
            }
        }
    }

    /**
     * call send sms API
     */
    internal fun callSensSMS(to: List<String>) {
        // Sends an invite SMS request to the numbers in to, signed with the stored "name";
        // onActivityResult only calls it with at least one number.
        if (activity!!.verifyAvailableNetwork()) {
            val name = loadPreferences(activity!!, "name")
            val stringBuilder = StringBuilder()
            // Joins the numbers with commas: ["12", "34"] becomes "12,34".
            for (i in to.indices) {
                if (i == 0) {
                    stringBuilder.append(to[i])
                } else {
                    stringBuilder.append(",")
                    stringBuilder.append(to[i])
                }
            }
            val recipients: String
            // A leading comma appears only when the first number is empty, as in ["", "34"] →
            // ",34", which is trimmed to "34"; spaces are then stripped, so "12 34" becomes
            // "1234".
            if (Character.toString(stringBuilder.toString()[0]).equals(",", true)) {
                recipients = stringBuilder.toString().substring(1, stringBuilder.toString().length)
            } else
                recipients = stringBuilder.toString()
            // query values are encoded so names and numbers cannot alter the request
            val url = HttpUrl.parse(ApiProvider.SERVER + "/sick_share/index.php/API/sendSms")!!.newBuilder()
                    .addQueryParameter("to", recipients.replace(" ", ""))
                    .addQueryParameter("text", name + " has invited you to use Sickshare mobile app.")
                    .addQueryParameter("from", name)
                    .build()

            // The request takes the fully built URL; on failure the error type picks the message
            // shown in the retry dialog.
            Network.request(ApiProvider.provideApi().sendSms(url), success = {
                activity!!.hideProgress()
                if (it.status.equals("success") && it.errorCode == 0) {
                    activity!!.toast(it.message, Toast.LENGTH_SHORT)
                } else {
                    activity!!.toast(it.message, Toast.LENGTH_LONG)
                }
            }, doOnSubscribe = {
                activity!!.showProgress()
            }, doOnTerminate = {
                activity!!.hideProgress()
            }, error = {
                activity!!.hideProgress()
                try {
                    // A timeout gets its own message, unknown-host and connect failures share the
                    // connection message, and anything else gets the generic failure message.
                    if (it is SocketTimeoutException)
                        handleException(res = R.string.str_timeout, to = to)
                    else if (it is UnknownHostException)
                        handleException(res = R.string.str_connection, to = to)
                    else if (it is ConnectException)
                        handleException(res = R.string.str_connection, to = to)
                    else
                        handleException(res = R.string.str_fail, to = to)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        } else {
            activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Handling exception if check for connection, etc
     */
    private fun handleException(res: Int?, to: List<String>) {
        // Retry sends the same number list again through callSensSMS; the dialog has no negative
        // button, and any exception while showing it is dropped silently.
        try {
            activity!!.let {
                MaterialDialog(it).show {
                    message(res)
                    positiveButton(R.string.str_retry)
                    positiveButton {
                        callSensSMS(to)
                        dismiss()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The host must implement both interfaces; the ClassCastException is not caught, so a host
     * without them stops the fragment here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity !is BottomNavigationViewListener) {
            throw ClassCastException("$activity must implement BottomNavigationViewListener")
        }
        bottomNavListener = activity as BottomNavigationViewListener

        if (activity !is LocationListener) {
            throw ClassCastException("$activity must implement LocationListener")
        }
        locationListener = activity as LocationListener
    }

    /**
     * Method for show progress indicator
     */
    private fun showProgress() {
        // Both updates are null-safe on view, so they do nothing once the view is gone; only
        // callAllPost uses these, while the other requests call showProgress and hideProgress on
        // activity.
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.visibility = View.GONE

    }

    /**
     * Method for hide progress indicator
     */
    fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.visibility = View.VISIBLE

    }


    /**
     * Fetches the full post for the tapped row, then setupView animates from that row's view into
     * the detail screen.
     */
    internal fun callPostDetail(view: View, id: String) {
        try {
            if (activity!!.verifyAvailableNetwork()) {
                Network.request(ApiProvider.provideApi().getpostbypostid(loadPreferences(activity!!, "userId"), id), success = {
                    activity!!.hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        setupView(view, it)
                    } else {
                        activity!!.toast(it.message, Toast.LENGTH_LONG)
                    }
                }, doOnSubscribe = {
                    activity!!.showProgress()
                }, doOnTerminate = {
                    activity!!.hideProgress()
                }, error = HomeFragmentPostDetailErrorHandler(this, view, id))
            } else {
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun callLikePost(id: String, pos: Int) {
        try {
            if (activity!!.verifyAvailableNetwork()) {
                Network.request(ApiProvider.provideApi().userlikepost(loadPreferences(activity!!, "userId"), id), success = {
                    activity!!.hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        // like_count is stored as a string, so it is parsed, raised by one and
                        // written back, "4" becoming "5"; only that row is redrawn.
                        itemList[pos].like_count = ((Integer.parseInt(itemList[pos].like_count) + 1)).toString()
                        itemList[pos].isLiked = 1
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyItemChanged(pos)
                    } else {
                        activity!!.toast(it.message, Toast.LENGTH_LONG)
                    }
                }, doOnSubscribe = {
                    activity!!.showProgress()
                }, doOnTerminate = {
                    activity!!.hideProgress()
                }, error = HomeFragmentLikePostErrorHandler(this, id, pos))
            } else {
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * open animation
     */
    private fun setupView(view: View, it: DataProvider.PostDataDetail) {
        try {
            // A shorter itemList means a search filter is active, for example 3 of 10 posts;
            // "showList" is then set to "yes" so the return restores this filtered list.
            if (itemList.size < allPosts.size) {
                savePreferences(activity!!, "showList", "yes")
            }

            val fragmentTransaction = initFragmentTransaction(view, it)
            // The copy of the row's image is moved down by the toolbar height, the same offset
            // listViewState records, and added to root above the list.
            val animatedView = view.copyViewImage()
            animatedView.y = animatedView.y + requireView().findViewById<CardView>(R.id.toolbar).height
            requireView().findViewById<ConstraintLayout>(R.id.root).addView(animatedView)

            // The real row is hidden so only the copy shows while the list animates away.
            view.visibility = View.INVISIBLE

            startAnimation(animatedView, fragmentTransaction)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the transaction that replaces the list with the details fragment
     */
    private fun initFragmentTransaction(itemView: View, it: DataProvider.PostDataDetail): FragmentTransaction? {
        val fragmentTransaction: FragmentTransaction?
        val baseToolbarHeight = itemView.resources.getDimensionPixelOffset(R.dimen.details_toolbar_container_height) - itemView.height / 2f
        val extraToolbarHeight = itemView.resources.getDimensionPixelOffset(R.dimen.details_toolbar_container_height_extra) - itemView.height / 2f
        // Holds the row's x, its y plus the toolbar height, and the extra height when the first
        // post has an image or the base height otherwise.
        val listViewState = floatArrayOf(itemView.x, itemView.y + requireView().findViewById<CardView>(R.id.toolbar).height, if (it.postDetails[0].post_image.length > 0) extraToolbarHeight else baseToolbarHeight)
        val childAdapterPosition = requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAdapterPosition(itemView)

        val detailsFragment = DetailsFragment.newInstance(listViewState, childAdapterPosition, it)
        // With no fragmentManager the transaction is null, and the later ?.commit() does nothing.
        fragmentTransaction = fragmentManager?.beginTransaction()
                ?.replace(R.id.fragment_container, detailsFragment, "DetailsFragment")?.addToBackStack(null)

        // From Lollipop on, the tapped row and the header helper, named by setupViews, are shared
        // elements of the transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailsFragment.sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(R.transition.shared_element_transition)
            fragmentTransaction?.addSharedElement((itemView), itemView.transitionName)
                    ?.addSharedElement(requireView().findViewById<View>(R.id.details_toolbar_transition_helper), requireView().findViewById<View>(R.id.details_toolbar_transition_helper).transitionName)
        }
        return fragmentTransaction
    }

    private fun startAnimation(animatedView: View, fragmentTransaction: FragmentTransaction?) {
        // The list animator runs first; its start drops the toolbar elevation if any, and only its
        // end commits the transaction, so the detail screen replaces the list after the animation
        // finishes.
        val recyclerAnimator = AnimatorInflater.loadAnimator(activity, R.animator.main_list_animator)
        recyclerAnimator.setTarget(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        recyclerAnimator.withStartAction {
            if (requireView().findViewById<CardView>(R.id.toolbar).cardElevation > 0) {
                animateToolbarElevation(true)
            }
        }

        recyclerAnimator.withEndAction {
            fragmentTransaction?.commit()
        }
        recyclerAnimator.start()
    }

    /**
     * Shadow animation when opening details
     */
    private fun animateToolbarElevation(animateOut: Boolean) {
        // animateOut fades the toolbar shadow from space_tiny to 0 over 250 ms, and false runs the
        // reverse; this code only ever passes true.
        val endCardElevation: Float
        val startCardElevation: Float
        if (animateOut) {
            startCardElevation = resources.getDimension(R.dimen.space_tiny)
            endCardElevation = 0f
        } else {
            startCardElevation = 0f
            endCardElevation = resources.getDimension(R.dimen.space_tiny)
        }


        val animator = ValueAnimator.ofFloat(startCardElevation, endCardElevation)
                .setDuration(250)
        animator.startDelay = 0
        animator.addUpdateListener { animation ->
            requireView().findViewById<CardView>(R.id.toolbar).cardElevation = animation.animatedValue as Float
        }
        animator.start()
    }

    /**
     * Report gets the post id and block gets the author's user id; both listeners also receive the
     * dialog and pos, and Cancel only closes the dialog.
     */
    private fun showOptions(pos: Int, id: String, other_user: String) {
        try {
            val dialogBuilder = AlertDialog.Builder(activity!!)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.layout_options, null)
            val llBlock = dialogView.findViewById<RelativeLayout>(R.id.rl_block)
            val llReport = dialogView.findViewById<RelativeLayout>(R.id.rl_report)
            val tvCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)

            dialogBuilder.setView(dialogView)

            val alertDialog = dialogBuilder.create()
            tvCancel.setOnClickListener {
                alertDialog.cancel()
            }
            llReport.setOnClickListener(HomeFragmentShowOptionsReportClickListener(this, alertDialog, pos, id))
            llBlock.setOnClickListener(HomeFragmentShowOptionsBlockClickListener(this, alertDialog, pos, other_user))
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun callReportPost(pos: Int, id: String) {
        try {
            if (activity!!.verifyAvailableNetwork()) {
                Network.request(ApiProvider.provideApi().report_post(loadPreferences(activity!!, "userId"), id), success = {
                    activity!!.hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        // removeAt returns the removed post, which is then removed from allPosts
                        // too, so it does not come back when the search is cleared.
                        allPosts.remove(itemList.removeAt(pos))
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyItemRemoved(pos)
                        MaterialDialog(activity!!).show {
                            message(R.string.success_post)
                            positiveButton(R.string.str_ok)
                            positiveButton {
                                dismiss()
                            }
                        }
                    } else {
                        activity!!.toast(it.message, Toast.LENGTH_LONG)
                    }
                }, doOnSubscribe = {
                    activity!!.showProgress()
                }, doOnTerminate = {
                    activity!!.hideProgress()
                }, error = HomeFragmentReportPostErrorHandler(this, pos, id))
            } else {
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun callBlockUser(pos: Int, id: String) {
        try {
            if (activity!!.verifyAvailableNetwork()) {
                Network.request(ApiProvider.provideApi().block_user(loadPreferences(activity!!, "userId"), id), success = {
                    activity!!.hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        // As with a report, the tapped post leaves both lists and only its row is
                        // animated out.
                        allPosts.remove(itemList.removeAt(pos))
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyItemRemoved(pos)
                        MaterialDialog(activity!!).show {
                            message(R.string.success_block_user)
                            positiveButton(R.string.str_ok)
                            positiveButton {
                                dismiss()
                            }
                        }
                    } else {
                        activity!!.toast(it.message, Toast.LENGTH_LONG)
                    }
                }, doOnSubscribe = {
                    activity!!.showProgress()
                }, doOnTerminate = {
                    activity!!.hideProgress()
                }, error = HomeFragmentBlockUserErrorHandler(this, pos, id))
            } else {
                activity!!.toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun search(query: String) {
        // Matching is a case-insensitive substring test on post text, title and author name, so
        // "ann" matches a user_name of "Anna".
        val lowerQuery = query.toLowerCase()
        val newList = allPosts.filter {
            (it.post_text.toLowerCase().contains(lowerQuery) || it.post_title.toLowerCase().contains(lowerQuery) || it.user_name.toLowerCase().contains(lowerQuery))
        }.toList()
        // itemList is cleared and refilled in place because the adapter holds this same list
        // object.
        itemList.clear()
        itemList.addAll(newList)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
    }
}
