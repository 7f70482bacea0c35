/*
 * Lets a user build the list of medical conditions on their profile. The saved conditions load as
 * removable chips, the search box fills a list of matching conditions, and a tap on a result or a
 * typed entry from a dialog adds to the selection, capped at ten by the add paths.
 * selectedMedicalInterest is the shared state: every insert request sends the whole list, a
 * rejected single insert drops the entry just appended, and the save button sends it again. The
 * RecyclerView of results and the NestedScrollView of chips take turns on screen. Each
 * Network.request call passes a success handler, an error handler and two lambdas that show and
 * hide progress.
 */
package com.evnevia.view.profile

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.adapter.RecyclerAdapter
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.loadPreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.dashboard.response.DataProvider

import java.net.ConnectException

import kotlinx.coroutines.experimental.Deferred

import unnamed.ApiProvider
import unnamed.Network

class AddMedicalInterestsFragment : BaseFragment() {

    /**
     * Set from the RecyclerView's layout manager in setUpRecyclerView.
     */
    var linearLayoutManager: LinearLayoutManager? = null

    var bottomNavListener: BottomNavigationViewListener? = null

    var adapter: RecyclerAdapter<DataProvider.BaseData>? = null

    /**
     * Rows of the search list. After a successful search it ends with one extra row with id "-1",
     * which the click listener treats as the add-your-own entry.
     */
    var itemList: MutableList<DataProvider.MedicalDetail> = ArrayList()

    /**
     * Inflated layout, kept for reaching views through !! where requireView() is not used.
     */
    var rootView: View? = null

    /**
     * Each redraw in setChipsViews appends its chip titles here.
     */
    var textviews: MutableList<TextView> = ArrayList()

    /**
     * Conditions chosen so far, drawn as chips. Taps and dialog entries stop adding at ten, while
     * a profile load replaces the list with whatever was saved.
     */
    var selectedMedicalInterest: MutableList<DataProvider.MedicalDetail> = ArrayList()

    /**
     * Set in onAttach. Because it shadows the Fragment's own activity property, setChipsViews
     * reaches the platform one through super.getActivity().
     */
    var activity: EditProfleActivity? = null

    var addMedicalInterest: MutableList<DataProvider.MedicalDetail> = ArrayList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host is not an EditProfleActivity.
        activity = context as EditProfleActivity?
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_add_medical_interests, container, false)

        rootView = view

        // The image, the text and the surrounding layout all pop the back stack, so any of the
        // three acts as back.
        view.findViewById<ImageView>(R.id.img_back).setOnClickListener {

            activity?.supportFragmentManager?.popBackStack()

        }

        view.findViewById<TextView>(R.id.txt__back).setOnClickListener {

            activity?.supportFragmentManager?.popBackStack()

        }
        view.findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {

            activity?.supportFragmentManager?.popBackStack()

        }

        if (!itemList.isEmpty()) {

            callProfileInformation()

        }

        // Loads the saved conditions so they appear as chips when the view is created.
        callProfileInformation()

        // Gives the RecyclerView its adapter before any search reply calls notifyDataSetChanged on
        // it.
        setUpRecyclerView(view)

        view.findViewById<EditText>(R.id.edt_search_medical).addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // An emptied box searches at once with the empty string.
                if (s.toString().isEmpty()) {

                    callMedicalInterest(s.toString())

                } else {

                    // Wait for the user to stop typing before searching
                    Handler().postDelayed({
                        // Each change posts its own delayed call, and earlier posts stay queued.
                        // The text is read from s when the call runs, not when it is posted.
                        callMedicalInterest(s.toString())
                    }, 2000)

                }

            }
        })

        return view
    }

    fun callProfileInformation() {

        try {

            // With no activity the !! throws, and the catch below only logs it.
            if (activity?.verifyAvailableNetwork()!!) {

                val call = ApiProvider.provideApi().getProfileInformation(activity!!.loadPreferences("userId"), "0")

                Network.request(call, {

                    // The user may have left before the answer; with the view gone there is
                    // nothing to show it in.
                    if (view == null) return@request

                    hideProgress()

                    if (it.status.equals("success") && it.errorCode == 0) {

                        // Dropping the old search rows here does not repaint the list, since only
                        // a later search notifies the adapter.
                        if (!itemList.isEmpty()) {
                            itemList.clear()
                        }

                        // With no saved conditions the visible panel and the chips stay as they
                        // were.
                        if (!it.userDetail.medicalConditions.isEmpty()) {

                            requireView().findViewById<RecyclerView>(R.id.recycler_view_medical).visibility = View.GONE

                            requireView().findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE

                            // The saved conditions replace the selection, so a profile loaded
                            // again does not repeat them.
                            selectedMedicalInterest.clear()
                            selectedMedicalInterest.addAll(it.userDetail.medicalConditions)

                            setChipsViews()

                        }

                    } else {

                        // A non-success status leaves the selection and the chips unchanged.
                        toast(activity!!, it.message, Toast.LENGTH_LONG)

                    }
                }, ProfileErrorHandler(this), {

                    showProgress()

                }, {

                    hideProgress()

                })

            } else {

                toast(activity as Context, getString(R.string.internet_check), Toast.LENGTH_LONG)

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Fills itemList from a name search and switches the screen from chips to the list.
     */
    fun callMedicalInterest(searchText: String) {

        try {

            if (activity?.verifyAvailableNetwork()!!) {

                val call = ApiProvider.provideApi().getMedicalConditionByName(searchText)

                Network.request(call, {

                    if (view == null) return@request

                    hideProgress()

                    if (it.status.equals("success") && it.errorCode == 0) {

                        if (!itemList.isEmpty()) {
                            itemList.clear()
                        }

                        if (!it.medicalDetails.isEmpty()) {

                            rootView!!.findViewById<NestedScrollView>(R.id.nsv).visibility = View.GONE

                            requireView().findViewById<RecyclerView>(R.id.recycler_view_medical)?.visibility = View.VISIBLE

                            itemList.addAll(it.medicalDetails)

                            // Example: two matches give three rows, the last being this "-1" row,
                            // so a tap on row index 2 opens the add dialog.
                            val medicalDetail = DataProvider.MedicalDetail("-1", "Tap Here to add your interests if you couldn't find it")

                            itemList.add(medicalDetail)

                            requireView().findViewById<RecyclerView>(R.id.recycler_view_medical).adapter!!.notifyDataSetChanged()

                        } else {

                            rootView!!.findViewById<NestedScrollView>(R.id.nsv).visibility = View.GONE

                            requireView().findViewById<RecyclerView>(R.id.recycler_view_medical)?.visibility = View.VISIBLE

                            // With no matches the list holds only the "-1" row, so any tap opens
                            // the add dialog.
                            val medicalDetail = DataProvider.MedicalDetail("-1", "Tap Here to add your interests if you couldn't find it")

                            itemList.add(medicalDetail)

                            requireView().findViewById<RecyclerView>(R.id.recycler_view_medical).adapter!!.notifyDataSetChanged()

                        }

                    } else {

                        // itemList keeps its old rows here, and the chips come back into view.
                        rootView!!.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE

                        requireView().findViewById<RecyclerView>(R.id.recycler_view_medical).visibility = View.GONE

                        toast(activity!!, it.message, Toast.LENGTH_LONG)

                    }
                }, MedicalInterestErrorHandler(this, searchText), {

                    showProgress()

                }, {

                    hideProgress()

                })
            } else {

                toast(activity as Context, getString(R.string.internet_check), Toast.LENGTH_LONG)

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }
    }

    private fun setUpRecyclerView(view: View) {

        // Inside with, adapter and layoutManager resolve to the RecyclerView's own properties.
        with(view.findViewById<RecyclerView>(R.id.recycler_view_medical)) {

            adapter = RecyclerAdapter(context, itemList,

                    itemClickListener = { itemView ->

                        // The last row is the "add your own interest" entry
                        if (getChildLayoutPosition(itemView) == itemList.size - 1) {

                            showAddInterestDialog()

                        } else {

                            // A new object with just the id and name goes into the selection, so
                            // later clearing of itemList leaves it in place.
                            val medicalDetail = DataProvider.MedicalDetail(itemList[getChildLayoutPosition(itemView)].id, itemList[getChildLayoutPosition(itemView)].name)

                            // With ten selected, a tap only shows the limit message and sends
                            // nothing.
                            if (selectedMedicalInterest.size < 10) {

                                selectedMedicalInterest.add(medicalDetail)

                                // The whole selection, including the new entry, is sent. If the
                                // reply is not a success, that entry is removed again.
                                callSingleInsertMedicalInterest(activity!!.loadPreferences("userId"), selectedMedicalInterest)

                            } else {

                                toast(activity as Context, getString(R.string.str_interest_selection_exceed), Toast.LENGTH_LONG)

                            }
                        }

                    }

            )

            // The cast needs the layout to give the RecyclerView a LinearLayoutManager; with none
            // set, it throws.
            linearLayoutManager = layoutManager as LinearLayoutManager

            setHasFixedSize(true)
        }
    }

    fun showAddInterestDialog() {

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_interest, null)

        val alertDialog = AlertDialog.Builder(context!!)
                .setView(dialogView)
                .setTitle("Add your Interest")
                .show()

        alertDialog.let {
            // Starts the dialog field with the current search text, so a term that found nothing
            // can be added as typed.
            dialogView.findViewById<EditText>(R.id.edt_interest_value)?.setText(Editable.Factory.getInstance().newEditable(rootView!!.findViewById<EditText>(R.id.edt_search_medical).text))
        }

        dialogView.findViewById<MaterialButton>(R.id.btn_add).setOnClickListener {

            // The dialog closes before the input is checked, so an empty entry shows its message
            // after the dialog is gone.
            alertDialog.dismiss()

            with(dialogView) {

                val value = findViewById<EditText>(R.id.edt_interest_value).text.toString()

                if (value.isNotEmpty() && selectedMedicalInterest.size < 10) {

                    // Typed entries carry id "0" instead of an id from the search results.
                    val medicalDetail = DataProvider.MedicalDetail("0", value)

                    selectedMedicalInterest.add(medicalDetail)

                    callSingleInsertMedicalInterest(activity!!.loadPreferences("userId"), selectedMedicalInterest)

                } else if (value.isNotEmpty()) {

                    toast(activity as Context, getString(R.string.str_interest_selection_exceed), Toast.LENGTH_LONG)

                } else {

                    activity?.let {

                        toast(it, activity!!.getString(R.string.str_add_interest_validation), Toast.LENGTH_LONG)

                    }

                }

            }

        }

        dialogView.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { alertDialog.dismiss() }

    }

    /**
     * Sends the whole selection as the user's medical conditions when the save button is pressed.
     * The reply and failures go to InsertMedicalInterestResponseHandler and
     * InsertMedicalInterestErrorHandler, which are built with this fragment and with the same user
     * id and list for the error case.
     */
    fun callInsertMedicalInterest(userId: String, medicalConditions: List<DataProvider.MedicalDetail>) {

        try {

            if (activity?.verifyAvailableNetwork()!!) {

                val param = DataProvider.InsertMedicalRequest()

                param.userId = userId
                param.medicalConditions = medicalConditions

                val call: Deferred<DataProvider.InsertInterestResponse> = ApiProvider.provideApi().insertMedicalCondition(param)

                Network.request(call, InsertMedicalInterestResponseHandler(this), InsertMedicalInterestErrorHandler(this, userId, medicalConditions), {

                    // Progress here is shown and hidden through the activity, not this fragment's
                    // own ProgressBar helpers.
                    activity!!.showProgress()

                }, {

                    activity!!.hideProgress()

                })

            } else {

                toast(activity as Context, getString(R.string.internet_check), Toast.LENGTH_LONG)

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }
    }

    /**
     * Sends the whole selection right after one entry was appended to it. On success it hides the
     * list, redraws the chips and shows a confirmation.
     */
    fun callSingleInsertMedicalInterest(userId: String, medicalConditions: List<DataProvider.MedicalDetail>) {

        try {

            if (activity?.verifyAvailableNetwork()!!) {

                val param = DataProvider.InsertMedicalRequest()

                param.userId = userId
                param.medicalConditions = medicalConditions

                val call: Deferred<DataProvider.InsertInterestResponse> = ApiProvider.provideApi().insertMedicalCondition(param)

                Network.request(call, {

                    activity!!.hideProgress()

                    if (it.status.equals("success") && it.errorCode == 0) {

                        requireView().findViewById<RecyclerView>(R.id.recycler_view_medical).visibility = View.GONE
                        rootView!!.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE

                        setChipsViews()

                        // The confirmation's OK button only dismisses it.
                        MaterialDialog(activity!!).show {

                            message(R.string.str_added_interest)
                            positiveButton(R.string.str_ok)
                            positiveButton {
                                dismiss()
                            }

                        }

                    } else {

                        // Not saved: the entry added before the request leaves the selection again
                        selectedMedicalInterest.removeAt(selectedMedicalInterest.lastIndex)

                        toast(activity!!, it.message, Toast.LENGTH_LONG)

                    }

                }, SingleInsertErrorHandler(this, userId, medicalConditions), {

                    activity!!.showProgress()

                }, {

                    activity!!.hideProgress()

                })

            } else {

                toast(activity as Context, getString(R.string.internet_check), Toast.LENGTH_LONG)

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }
    }

    /**
     * Rebuilds the chip row from selectedMedicalInterest. It empties the FlexboxLayout, then
     * inflates one chip per entry in list order.
     */
    @SuppressLint("SetTextI18n")
    fun setChipsViews() {

        try {

            requireView().findViewById<FlexboxLayout>(R.id.fbl).removeAllViews()

            for (i in 0 until selectedMedicalInterest.size) {

                // super.getActivity() is used because activity in this class names the
                // EditProfleActivity property.
                val view = super.getActivity()?.layoutInflater?.inflate(R.layout.register_chips, null)

                val tv = view?.findViewById<TextView>(R.id.txt_title) as TextView

                val iv = view.findViewById<ImageView>(R.id.iv_close) as ImageView

                tv.text = selectedMedicalInterest[i].name

                // The save button is recolored and wired only when at least one chip is drawn, so
                // an empty selection leaves it as it was. Each pass sets the same listener again.
                requireView().findViewById<AppCompatButton>(R.id.btn_save).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))

                requireView().findViewById<AppCompatButton>(R.id.btn_save).setOnClickListener {

                    // The listener reads selectedMedicalInterest at click time, so chips removed
                    // with their close icon are left out of the save.
                    callInsertMedicalInterest(activity!!.loadPreferences("userId"), selectedMedicalInterest)

                }

                iv.setOnClickListener {

                    if (!selectedMedicalInterest.isEmpty()) {
                        requireView().findViewById<FlexboxLayout>(R.id.fbl).removeView(view)
                        for (i in 0 until selectedMedicalInterest.size) {
                            // Removes the first entry whose name matches the chip text. With two
                            // entries named "Asthma", either chip's close removes the earlier
                            // entry from the list while taking its own view away.
                            if (tv.text.equals(selectedMedicalInterest[i].name)) {
                                selectedMedicalInterest.removeAt(i)
                                break
                            }
                        }
                    }
                }

                textviews.add(tv)


                requireView().findViewById<FlexboxLayout>(R.id.fbl).addView(view)

                requireView().findViewById<FlexboxLayout>(R.id.fbl).clearFocus()
            }

        } catch (e: Exception) {

            // Any exception only logs, which can leave the chips partly drawn.
            e.printStackTrace()

        }
    }

    private fun showProgress() {
        // Does nothing once the view is gone or has no progress bar, so replies that arrive late
        // skip it.
        if (view?.findViewById<ProgressBar>(R.id.progress) != null) {
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        }
    }

    fun hideProgress() {
        if (view?.findViewById<ProgressBar>(R.id.progress) != null) {
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Checks the EditProfleActivity set in onAttach. A host that does not also implement
        // BottomNavigationViewListener throws here.
        if (activity is BottomNavigationViewListener) {
            bottomNavListener = activity as BottomNavigationViewListener
        } else {
            throw ClassCastException(activity.toString() + " must implement BottomNavigationViewListener")
        }
    }

    companion object {
        const val TAG = "AddMedicalInterestsFragment"
        /**
         * Takes no arguments, because the fragment reads the user id from preferences when it
         * needs it.
         */
        fun newInstance() = AddMedicalInterestsFragment()
    }


}
