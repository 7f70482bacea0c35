/*
 * Shows one post's detail screen: title, author, text, optional image, like and comment counts and
 * the comment list, with actions to like, comment, report the post or block its author.
 * newInstance packs the arguments, onCreate and onViewCreated read them back, and setupViews fills
 * the views and wires every listener. Each network action follows one pattern: check connectivity,
 * build a request with the stored "userId" preference, and hand it to Network.request with success
 * and error callbacks plus progress show and hide hooks. The shared state is data and itemList. A
 * posted comment reloads the post and refills itemList and the counts, and a successful like sets
 * isLiked in data. Every back control runs an exit animation whose end pops the back stack.
 */
package com.evnevia.view.dashboard

import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.OnBackPressedListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.hideSoftKeyboard
import com.evnevia.util.loadPreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.dashboard.response.DataProvider
import de.hdodenhof.circleimageview.CircleImageView
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import unnamed.ApiProvider
import unnamed.Network

/**
 * Fragment hosting the post detail; it also acts as the back-press listener, so a back press runs
 * the exit animation instead of leaving at once.
 */
@Suppress("DEPRECATION")
class DetailsFragment : BaseFragment(), OnBackPressedListener {

    /**
     * Filled in onCreate from the "coordinates" argument; reading it before then throws, because
     * it is lateinit.
     */
    private lateinit var coordinates: FloatArray
    var listPosition = 0
    /**
     * Post loaded from the "data" argument in onViewCreated; the image click, comment and like
     * paths read postDetails[0] from it, and a successful like writes isLiked back into it.
     */
    var data: DataProvider.PostDataDetail? = null
    /**
     * Backing list given to the comment adapter; callPostDetail refills this same object and then
     * notifies the adapter, so it must not be reassigned.
     */
    var itemList: MutableList<DataProvider.CommentDetail> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Runs only when arguments exist; with no arguments coordinates stays uninitialised.
            coordinates = it.getFloatArray(CARD_COORDINATES_ARG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_details, container, false)

        val img = rootView.findViewById(R.id.iv_post_image_detail) as ImageView
        img.setOnClickListener {

            // Opens the full image in ImageFragment, replacing fragment_container and adding to
            // the back stack so back returns to this detail.
            val fragment = ImageFragment.newInstance(data!!.postDetails.get(0).post_image)
            fragmentManager!!.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit()

        }
        val edt_comment = rootView.findViewById<EditText>(R.id.edt_comment)
        // Done only hides the keyboard and consumes the action by returning true; it does not send
        // the comment. Any other action returns false, so default handling goes on.
        edt_comment.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()

                true
            } else {
                false
            }

        }
        return rootView


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Despite the key name, newInstance stores the adapter position here, not a post id; it is
        // later passed to the report and block calls as pos.
        listPosition = arguments?.getInt("post_id") ?: 0
        data = (arguments as Bundle).getSerializable("data") as DataProvider.PostDataDetail
        setupViews(listPosition, data as DataProvider.PostDataDetail)
        // On first creation the toolbar fades to alpha 1 over 200 ms; on restore it is set to 1
        // directly, so the fade does not replay.
        if (savedInstanceState == null) {
            animateToolbar()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.toolbar).alpha = 1f
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews(position: Int, data: DataProvider.PostDataDetail) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Transition names are set only on API 21 and above, where shared element
                // transitions exist.
                requireView().findViewById<View>(R.id.details_card).transitionName = "card_transition_"
                requireView().findViewById<CardView>(R.id.toolbar_container).transitionName =
                    "toolbar_transition"
            }
            (requireView().findViewById<View>(R.id.details_card).layoutParams
                as ViewGroup.MarginLayoutParams).topMargin = resources.getDimension(R.dimen.top_margin).toInt()
            requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                // Any non-empty text is sent, whitespace included: a single space has length 1 and
                // still calls callAddComment. Empty text shows the val_add_comment toast.
                if (requireView().findViewById<EditText>(R.id.edt_comment).text.toString().length > 0)
                    callAddComment()
                else
                    toast(requireActivity(), getString(R.string.val_add_comment), Toast.LENGTH_LONG)
            }
            requireView().findViewById<TextView>(R.id.tv_title).text = data.postDetails.get(0).post_title
            requireView().findViewById<TextView>(R.id.tv_username).text = data.postDetails.get(0).user_name
            requireView().findViewById<TextView>(R.id.tv_dec).text = data.postDetails.get(0).post_text
            requireView().findViewById<TextView>(R.id.tv_like_count).text =
                "(" + data.postDetails.get(0).like_count + ")"
            requireView().findViewById<TextView>(R.id.tv_comment_count).text =
                resources.getString(R.string.comment) + " (" + data.postDetails.get(0).comment_count + ")"

            // Exactly 1 means liked; 0 or any other value shows the plain like label.
            if (data.postDetails.get(0).isLiked == 1) {
                requireView().findViewById<TextView>(R.id.tv_like).text = resources.getString(R.string.str_liked)
            } else {
                requireView().findViewById<TextView>(R.id.tv_like).text = resources.getString(R.string.str_like)
            }

            requireView().findViewById<ImageView>(R.id.iv_card_comments).setOnClickListener {
                showOptions(
                    position,
                    data.postDetails[0].id,
                    data.postDetails[0].user_id
                )
            }

            // the options menu is hidden on the user's own post
            if (data.postDetails.get(0).user_id.equals(loadPreferences(requireActivity(), "userId"))) {
                // The check compares user_id with the stored "userId" string, so only an exact
                // string match hides the menu.
                requireView().findViewById<ImageView>(R.id.iv_card_comments).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_card_comments).visibility = View.VISIBLE
            }

            /*comments*/
            requireView().findViewById<TextView>(R.id.tv_comments).setText(
                data.postDetails.get(0).comment_count.toString() + " " +
                        getString(R.string.str_count_comm)
            )

            // An empty post_image hides the image view completely; otherwise Glide loads it,
            // showing ic_account until the load finishes.
            if (data.postDetails.get(0).post_image.length > 0) {
                requireView().findViewById<ImageView>(R.id.iv_post_image_detail).visibility = View.VISIBLE
                Glide.with(context!!)
                    .load(data.postDetails.get(0).post_image)
                    .apply(
                        RequestOptions().placeholder(R.drawable.ic_account)
                            .centerCrop().dontAnimate().dontTransform()
                    )
                    .into(requireView().findViewById<ImageView>(R.id.iv_post_image_detail))
            } else {
                requireView().findViewById<ImageView>(R.id.iv_post_image_detail).visibility = View.GONE
            }

            /*profile image*/
            Glide.with(context!!)
                .load(data.postDetails.get(0).user_image)
                .apply(
                    RequestOptions().placeholder(R.drawable.ic_account)
                        .centerCrop().dontAnimate().dontTransform()
                )
                .into(requireView().findViewById<CircleImageView>(R.id.iv_profile))

            // Clearing first keeps a second run of setupViews on the same instance from appending
            // the comments twice.
            if (itemList.isNotEmpty()) {
                itemList.clear()
            }
            itemList.addAll(data.postDetails[0].comment_detail)
            //CommentAdapter
            requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
                // Tapping a comment image opens ImageFragment the same way as the post image;
                // plain item clicks do nothing.
                adapter = RecyclerAdapter(context, itemList, object : RecyclerAdapter.OnItemClickListener {
                    override fun onImageClick(view: View, adapterPosition: Int, str_image: String) {
                        val fragment = ImageFragment.newInstance(str_image)
                        fragmentManager!!.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit()
                    }

                    override fun onItemClick(view: View, adapterPosition: Int) {
                    }
                })
                // Tells the RecyclerView that content changes do not alter its own size.
                setHasFixedSize(true)
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_like).setOnClickListener {
                // A like request is sent only when the post has isLiked 0, which a successful like
                // sets to 1. Any other value makes the tap do nothing.
                if (data.postDetails.get(0).isLiked == 0) {
                    callLikePost(data.postDetails.get(0).id)
                }
            }

            requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener {
                onBackPressed()
            }
            requireView().findViewById<TextView>(R.id.tv_action_back).setOnClickListener {
                onBackPressed()
            }
            requireView().findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
                onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        // Back is handled by the exit animation, which pops the back stack when it ends instead of
        // popping now.
        animateViewsOut()
    }

    //animateViewsOut
    fun animateViewsOut() {
        // The back controls slide up by twice the back icon height; a 48 px icon gives 96 px.
        val translateY = requireView().findViewById<ImageView>(R.id.img_back).height * 2f
        val anim = AnimatorInflater.loadAnimator(activity, R.animator.main_list_animator)
        anim.setTarget(requireView().findViewById<RecyclerView>(R.id.recycler_view))
        // The list runs the main_list_animator resource while the header views slide out.
        anim.start()
        // AnticipateInterpolator with tension 2 first pulls the view slightly the other way, then
        // moves it up over 350 ms.
        requireView().findViewById<TextView>(R.id.tv_action_back).animate()
            .translationY(-translateY).setDuration(350)
            .setInterpolator(AnticipateInterpolator(2f)).start()
        // This animation starts 50 ms later, so it ends last, at 400 ms. Its end action pops the
        // back stack only after the other slides have finished. If the fragment is already
        // detached, activity is null and nothing is popped.
        requireView().findViewById<ImageView>(R.id.img_back).animate().translationY(-translateY)
            .setStartDelay(50).setDuration(350)
            .withEndAction { activity?.supportFragmentManager?.popBackStack() }
            .setInterpolator(AnticipateInterpolator(2f)).start()
        // The toolbar fades to alpha 0 over the same 350 ms.
        animateToolbar(0f, 350)
    }

    /**
     * The defaults give the entry fade to fully visible over 200 ms; the exit passes 0f and 350.
     */
    private fun animateToolbar(alphaTo: Float = 1f, duration: Long = 200) {
        requireView().findViewById<ConstraintLayout>(R.id.toolbar).animate().alpha(alphaTo).setDuration(duration).start()
    }

    /*api to call comment*/
    private fun callAddComment() {
        try {
            if (verifyAvailableNetwork(requireActivity())) {
                // Sends the stored user id, the post id and the raw text of the comment box.
                val request = ApiProvider.provideApi().usercommentpost(
                    loadPreferences(
                        requireActivity(),
                        "userId"
                    ),
                    data!!.postDetails.get(0).id,
                    requireView().findViewById<EditText>(R.id.edt_comment).text.toString()
                )
                // The answer may come after the screen is gone (the phone turned), so the callbacks
                // keep the activity that sent the request.
                val context = requireActivity()
                // doOnSubscribe shows the progress indicator and doOnTerminate hides it. The
                // success and error callbacks also hide it themselves before handling the result.
                Network.request(call = request,
                    success = {

                        hideProgress(context)
                        if (it.status.equals("success") && it.errorCode == 0) {
                            // A comment counts as added only when status is "success" and
                            // errorCode is 0; the post is then fetched again so the list and
                            // counts show the server's values.
                            callPostDetail(data!!.postDetails.get(0).id)
                        } else {
                            toast(activity!!, it.message, Toast.LENGTH_LONG)
                        }
                    },
                    error = {
                        hideProgress(context)
                        try {
                            // Timeout gets its own message, while unknown host and refused
                            // connection share the connection message; other errors show nothing.
                            when {
                                it is SocketTimeoutException -> {
                                    toast(activity!!, getString(R.string.str_timeout), Toast.LENGTH_LONG)
                                }
                                it is UnknownHostException -> {
                                    toast(activity!!, getString(R.string.str_connection), Toast.LENGTH_LONG)
                                }
                                it is ConnectException -> {
                                    toast(activity!!, getString(R.string.str_connection), Toast.LENGTH_LONG)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    doOnSubscribe = { showProgress(context) },
                    doOnTerminate = { hideProgress(context) })
            } else {
                // Without a network no request is built and only the internet_check toast appears.
                toast(requireActivity(), getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*get post detail to refresh comments and counts*/
    private fun callPostDetail(id: String) {
        try {
            if (verifyAvailableNetwork(requireActivity())) {
                // Fetches the post again by id for the current user, to refresh the comments after
                // one was added.
                val request = ApiProvider.provideApi().getpostbypostid(
                    loadPreferences(requireActivity(), "userId"),
                    id
                )
                val context = requireActivity()
                Network.request(call = request, success = {
                    try {
                        hideProgress(context)
                        if (it.status.equals("success") && it.errorCode == 0) {
                            // On success the comment box is emptied, itemList is refilled in place
                            // and the adapter is told to redraw. The list then scrolls to the last
                            // comment, and the like and comment count texts are rewritten from the
                            // response.
                            requireView().findViewById<EditText>(R.id.edt_comment).setText("")
                            itemList.clear()
                            itemList.addAll(it.postDetails.get(0).comment_detail)
                            // The adapter is the one set in setupViews, so this runs only after
                            // setupViews has reached the list setup.
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(itemList.size - 1)
                            requireView().findViewById<TextView>(R.id.tv_like_count).text =
                                "(" + it.postDetails.get(0).like_count + ")"
                            requireView().findViewById<TextView>(R.id.tv_comment_count).text =
                                resources.getString(R.string.comment) + " (" + it.postDetails.get(0).comment_count + ")"
                            requireView().findViewById<TextView>(R.id.tv_comments).setText(
                                it.postDetails.get(0).comment_count + " " + getString(R.string.str_count_comm)
                            )
                        } else {

                            toast(activity!!, it.message, Toast.LENGTH_LONG)
                        }

                    } catch (e: Exception) {

                    }

                },
                    error = {
                        hideProgress(context)
                        try {
                            // The error branches only hide the progress and show no message for
                            // this refresh.
                            when {
                                it is SocketTimeoutException -> {
                                }
                                it is UnknownHostException -> {
                                }
                                it is ConnectException -> {
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    doOnSubscribe = { showProgress(context) },
                    doOnTerminate = { hideProgress(context) })
            } else {
                toast(requireActivity(), getString(R.string.internet_check), Toast.LENGTH_LONG)


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // report / block options
    private fun showOptions(pos: Int, id: String, user_id: String) {
        try {
            val builder = AlertDialog.Builder(requireActivity())
            val inflater = layoutInflater
            // The dialog uses a custom layout with block, report and cancel rows, and each row
            // dismisses this dialog before acting.
            val dialogLayout = inflater.inflate(R.layout.layout_options, null)

            val rlBlock = dialogLayout.findViewById(R.id.rl_block) as RelativeLayout
            val rlReport = dialogLayout.findViewById(R.id.rl_report) as RelativeLayout
            val tvCancel = dialogLayout.findViewById(R.id.tv_cancel) as TextView

            builder.setView(dialogLayout)
            val dialog = builder.create()

            tvCancel.setOnClickListener {
                dialog.dismiss()
            }

            // Report asks for confirmation first; only "yes" calls callReportPost with the list
            // position and the post id, and "no" just closes.
            rlReport.setOnClickListener {
                dialog.dismiss()
                val d = MaterialDialog(requireContext())
                    .show {
                        title(R.string.str_report_post_title_msg)
                        message(R.string.str_report_post_msg)
                        positiveButton(R.string.str_yes) { dialogs ->
                            callReportPost(pos, id)

                        }
                        negativeButton(R.string.str_no) {

                        }
                    }

                d.show()
            }

            // Block also asks for confirmation; "yes" calls callBlockUser with the author's
            // user_id, not the post id.
            rlBlock.setOnClickListener {
                dialog.dismiss()

                val d = MaterialDialog(requireContext())
                    .show {
                        title(R.string.str_block_title_msg)
                        message(R.string.str_block_msg)
                        positiveButton(R.string.str_yes) { dialogs ->
                            callBlockUser(pos, user_id)

                        }
                        negativeButton(R.string.str_no) {

                        }
                    }

                d.show()
            }

            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callReportPost(pos: Int, id: String) {
        try {
            if (verifyAvailableNetwork(requireActivity())) {
                // Reports the post on behalf of the stored user id.
                val request = ApiProvider.provideApi().report_post(
                    loadPreferences(requireActivity(), "userId"),
                    id
                )
                val context = requireActivity()
                Network.request(call = request, success = {

                    hideProgress(context)
                    if (it.status.equals("success") && it.errorCode == 0) {

                        // A successful report shows the success_post message with an OK button
                        // that dismisses it.
                        val dialog = MaterialDialog(requireActivity())

                        dialog.message(R.string.success_post)
                        dialog.positiveButton(R.string.str_ok)
                        dialog.positiveButton { dialog.dismiss() }
                        dialog.show()

                    } else {
                        toast(activity!!, it.message, Toast.LENGTH_LONG)

                    }
                }, error = ReportPostErrorHandler(this, pos, id), doOnSubscribe = { showProgress(context) }, doOnTerminate = { hideProgress(context) })
            } else {
                // This toast and the one in callBlockUser use the short duration, while the other
                // network checks use the long one.
                toast(requireActivity(), getString(R.string.internet_check), Toast.LENGTH_SHORT)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callBlockUser(pos: Int, id: String) {
        try {
            if (verifyAvailableNetwork(requireActivity())) {
                val request = ApiProvider.provideApi().block_user(
                    loadPreferences(requireActivity(), "userId"),
                    id
                )

                val context = requireActivity()
                // A successful block is confirmed in a dialog whose OK takes this detail out, back to
                // the feed, which loads again without the blocked user's posts.
                Network.request(call = request, success = BlockUserResultHandler(this), error = BlockUserErrorHandler(this, pos, id), doOnSubscribe = { showProgress(context) }, doOnTerminate = { hideProgress(context) })
            } else {
                toast(requireActivity(), getString(R.string.internet_check), Toast.LENGTH_SHORT)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //like post
    fun callLikePost(id: String) {
        try {
            if (verifyAvailableNetwork(requireActivity())) {

                // Likes the post on behalf of the stored user id; the rl_like listener calls this
                // only while isLiked is 0.
                val request = ApiProvider.provideApi().userlikepost(
                    loadPreferences(requireActivity(), "userId"),
                    id
                )

                val context = requireActivity()
                Network.request(call = request, success = {
                    hideProgress(context)
                    if (it.status.equals("success") && it.errorCode == 0) {
                        // The new count is the loaded like_count plus one: "4" becomes "5". It is
                        // written without the parentheses used in setupViews, and like_count in
                        // data is left unchanged.
                        val likeCount = (data!!.postDetails.get(0).like_count.toInt() + 1).toString()
                        requireView().findViewById<TextView>(R.id.tv_like_count).text = likeCount
                        requireView().findViewById<TextView>(R.id.tv_like).text = resources.getString(R.string.str_liked)
                        // Setting isLiked to 1 makes later taps on rl_like send nothing, because
                        // that listener checks for 0.
                        data!!.postDetails.get(0).isLiked = 1
                    } else {
                        toast(activity!!, it.message, Toast.LENGTH_SHORT)
                    }
                }, error = LikePostErrorHandler(this, id), doOnSubscribe = { showProgress(context) }, doOnTerminate = { hideProgress(context) })
            } else {
                toast(requireActivity(), getString(R.string.internet_check), Toast.LENGTH_LONG)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val CARD_COORDINATES_ARG = "coordinates"

        const val TAG = "DetailsFragment"

        /**
         * Builds the fragment with its three arguments: card coordinates, the adapter position
         * under the "post_id" key, and the post as a Serializable under "data". onCreate and
         * onViewCreated read these same keys back.
         */
        fun newInstance(coordinates: FloatArray, adapterPosition: Int, postdata: DataProvider.PostDataDetail) =
            DetailsFragment().apply {
                arguments = Bundle().apply {
                    putFloatArray(CARD_COORDINATES_ARG, coordinates)
                    putInt("post_id", adapterPosition)
                    putSerializable("data", postdata)
                }
            }

    }

}
