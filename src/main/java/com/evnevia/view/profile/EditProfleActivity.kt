/*
 * Shows and edits the profile of the user whose id is stored in preferences under "userId". Name,
 * email and location come from preferences, while bio, gender, birth date, photo and medical
 * conditions are reloaded from the profile API on each resume unless a "from" extra was passed.
 * Gender and birth date changes are sent to the update call at once, with the on-screen MM-dd-yyyy
 * date converted to yyyy-MM-dd. Bio and interest edits open fragments in fl_container on the back
 * stack. A photo tap checks storage permission, launches a picker, and the picked path is uploaded
 * and then followed by a fresh profile load.
 */
package com.evnevia.view.profile

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions.centerCropTransform
import com.elconfidencial.bubbleshowcase.BubbleShowCase
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
import com.evnevia.R
import com.evnevia.util.loadPreferences
import com.evnevia.util.savePreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.response.DataProvider
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.utils.Orientation
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_edit_profle.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber
import unnamed.ApiProvider
import unnamed.Network

/**
 * Acts as its own click listener for most rows and as the EasyPermissions callback target; the
 * preferences keys "gender" and "image" decide which avatar drawable or placeholder is drawn in
 * onCreate, after an update and after an upload.
 */
class EditProfleActivity : AppCompatActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks,
    BottomNavigationViewListener {
    val RC_PHOTO_PICKER_PERM = 123

    override fun showBottomNavigationView() {
        TODO("not implemented")
    }

    override fun hideBottomNavigationView() {
        TODO("not implemented")
    }

    /**
     * Medical conditions from the latest successful profile load; it is cleared before each refill
     * so setChipsViews draws only the current set.
     */
    var itemList: MutableList<DataProvider.MedicalDetail> = ArrayList()
    /**
     * Collects the title view of every chip that setChipsViews inflates.
     */
    var textviews: MutableList<TextView> = ArrayList()
    private var boolean: Boolean = false

    /**
     * Value of the "from" intent extra. When it is non-empty, the screen hides the back controls,
     * shows "next", uses default avatar drawables and skips the server load in onResume.
     */
    var from = ""

    public fun getBoolean(): Boolean {
        return boolean
    }

    public fun setBoolean(boolean: Boolean) {
        this.boolean = boolean
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profle)
        // Runs after setContentView because the tour bubble targets ll_interest, which must
        // already be inflated.
        simpleShowCaseBuilder.show()
        if (intent.hasExtra("from"))
            from = intent.getStringExtra("from")

        // Filled from preferences first so these fields show values before the profile request
        // returns.
        txt_name.text = loadPreferences(this@EditProfleActivity, "name")
        txt_email.text = loadPreferences(this@EditProfleActivity, "email")
        txt_location.text = loadPreferences(this@EditProfleActivity, "location_name")
        tv_next.setOnClickListener(this)
        ll_bio.setOnClickListener(this)
        ll_gender.setOnClickListener(this)
        img_back_edit_profile.setOnClickListener(this)
        tv_action_back.setOnClickListener(this)
        ll_birth.setOnClickListener(this)
        ll_interest.setOnClickListener(this)
        txt_medical_interest_title.setOnClickListener(this)
        txt_more_interest.setOnClickListener(this)
        txt_medical_interest.setOnClickListener(this)
        nsv_edit_profile.setOnClickListener(this)

        // Photo taps bypass onClick and go to the permission check and picker instead.
        iv_profile_pic.setOnClickListener { pickPhotoClicked() }
        // An empty "from" means a normal edit: the stored thumbnail URL is loaded through Glide,
        // with the gender-matching drawable as placeholder, or that drawable alone when no image
        // URL is stored.
        if (from.length == 0) {

            if (loadPreferences(this@EditProfleActivity, "gender").equals("Male", true)) {

                if (loadPreferences(this@EditProfleActivity, "image").equals("", true))
                    iv_profile_pic.setImageResource(R.drawable.boy)
                else
                    Glide.with(this).load(loadPreferences(this@EditProfleActivity, "image"))
                        .apply(
                            centerCropTransform().dontAnimate()
                                .placeholder(R.drawable.boy)
                        )
                        .into(iv_profile_pic)


            } else if (loadPreferences(this@EditProfleActivity, "gender").equals("Female", true)) {
                if (loadPreferences(this@EditProfleActivity, "image").equals("", true))
                    iv_profile_pic.setImageResource(R.drawable.girl)
                else
                    Glide.with(this).load(loadPreferences(this@EditProfleActivity, "image"))
                        .apply(
                            centerCropTransform().dontAnimate()
                                .placeholder(R.drawable.girl)
                        )
                        .into(iv_profile_pic)
            } else {

                // For a gender other than Male or Female, nothing is set unless an image URL
                // exists, so the layout's default image stays.
                if (loadPreferences(this@EditProfleActivity, "image").isNotEmpty()) {
                    Glide.with(this).load(loadPreferences(this@EditProfleActivity, "image"))
                        .apply(centerCropTransform().dontAnimate().placeholder(R.drawable.girl)).into(iv_profile_pic)
                }
            }
        } else {

            // Opened with an origin: no way back, only "next"
            img_back_edit_profile.visibility = View.GONE
            tv_action_back.visibility = View.GONE
            tv_next.visibility = View.VISIBLE


            // Any gender other than Female, stored or empty, falls back to the boy drawable here.
            if (loadPreferences(this@EditProfleActivity, "gender").equals("Male", true))
                iv_profile_pic.setImageResource(R.drawable.boy)
            else if (loadPreferences(this@EditProfleActivity, "gender").equals("Female", true))
                iv_profile_pic.setImageResource(R.drawable.girl)
            else
                iv_profile_pic.setImageResource(R.drawable.boy)


        }
        // Today's date seeds the picker; day, month and year are captured by both listeners below
        // and overwritten on each pick, so the next dialog opens on the last chosen date.
        cal = Calendar.getInstance()
        var day = (cal as Calendar).get(Calendar.DAY_OF_MONTH).toString()
        var month = ((cal as Calendar).get(Calendar.MONTH) + 1).toString()
        var year = (cal as Calendar).get(Calendar.YEAR).toString()

        // Calendar months are zero-based: picking 5 March 2000 gives selectedMonth 2, so month
        // becomes "3" and the text becomes "3-5-2000". callUpdateProfile then parses that with
        // MM-dd-yyyy and sends "2000-03-05".
        ll_dob.setOnClickListener {
            DatePickerDialog(this@EditProfleActivity, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                day = selectedDay.toString()
                month = (selectedMonth + 1).toString()
                year = selectedYear.toString()
                txt_birthdate.text = "$month-$day-$year"
                callUpdateProfile()
            }, year.toInt(), month.toInt() - 1, day.toInt()).show()
        }
        // Replaces the onClick listener set on ll_birth above, so this row opens the same date
        // dialog as ll_dob.
        ll_birth.setOnClickListener {
            DatePickerDialog(this@EditProfleActivity, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                day = selectedDay.toString()
                month = (selectedMonth + 1).toString()
                year = selectedYear.toString()
                txt_birthdate.text = "$month-$day-$year"
                callUpdateProfile()
            }, year.toInt(), month.toInt() - 1, day.toInt()).show()
        }
    }

    override fun onResume() {
        Timber.e("Onresume" + from)
        // Reloads on every resume, including the return from a fragment or the picker, but only in
        // normal edit mode.
        if (from.length == 0) {
            callProfileInformation()
        }
        super.onResume()
    }

    var dateSetListener: Any? = null

    var cal: Calendar? = null

    /**
     * Dispatches on the view id. ll_dob, ll_birth and iv_profile_pic have their own lambda
     * listeners, so they never reach this method.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // Tapping the chip container opens the same interests fragment as the interest rows.
            R.id.nsv_edit_profile -> {
                supportFragmentManager.beginTransaction().replace(R.id.fl_container, AddMedicalInterestsFragment.newInstance()).addToBackStack(null).commit()
            }

            // Ends the onboarding path: it stores the "showInvite" flag, opens the dashboard and
            // finishes, so back does not return here.
            R.id.tv_next -> {

                savePreferences(this@EditProfleActivity, "showInvite", true)
                startActivity(Intent(this@EditProfleActivity, DashboardActivity::class.java))
                this@EditProfleActivity.finish()
            }

            R.id.tv_action_back, R.id.img_back_edit_profile -> {
                onBackPressed()
            }

            // Picking an item in the list saves the gender and sends the update at once; Done and
            // Cancel have null listeners and only close the dialog.
            R.id.ll_gender -> {

                val gender = arrayOf("Male", "Female")
                val alertDialog = AlertDialog.Builder(this@EditProfleActivity)
                alertDialog.setTitle("Select Gender")
                // Preferences are written before callUpdateProfile so that its success branch
                // draws the avatar for the newly chosen gender.
                alertDialog.setPositiveButton(R.string.str_done, null)
                alertDialog.setNegativeButton(R.string.str_cancel, null)

                // A checked index of -1 opens the list with nothing preselected.
                alertDialog.setSingleChoiceItems(gender, -1) { dialogInterface: DialogInterface, i: Int ->
                    if (gender.get(i).equals("Male")) {
                        txt_gender.text = "Male"
                        icon_gender.setImageResource(R.drawable.ic_gender_male)
                        savePreferences(this@EditProfleActivity, "gender", "Male")
                        callUpdateProfile()
                    } else if (gender.get(i).equals("Female")) {
                        txt_gender.text = "Female"
                        icon_gender.setImageResource(R.drawable.ic_gender_female)
                        savePreferences(this@EditProfleActivity, "gender", "Female")
                        callUpdateProfile()
                    }

                }
                alertDialog.show()

            }

            // All four interest views open a fresh AddMedicalInterestsFragment, pushed on the back
            // stack so back returns to this screen.
            R.id.ll_interest, R.id.txt_medical_interest, R.id.txt_more_interest, R.id.txt_medical_interest_title -> {
                supportFragmentManager.beginTransaction().replace(R.id.fl_container, AddMedicalInterestsFragment.newInstance())
                    .addToBackStack(null).commit()
            }

            // The current bio text is handed to the fragment so editing starts from what is shown.
            R.id.ll_bio -> {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fl_container,
                        AboutMeFragment.newInstance(txt_self_description.text.toString())
                    )
                    .addToBackStack(null).commit()
            }
        }

    }

    /**
     * Fetches the profile and fills the screen. The success lambda fills the fields, saves image
     * URLs to preferences and rebuilds the chips, while the last two lambdas passed to
     * Network.request show and hide the progress view. Any exception thrown while building the
     * request is printed and swallowed.
     */
    @SuppressLint("CheckResult")
    internal fun callProfileInformation() {
        try {
            if (verifyAvailableNetwork(this@EditProfleActivity)) {

                // The second argument "0" is sent as given with the stored user id.
                val deferred =
                    ApiProvider.provideApi().getProfileInformation(loadPreferences(this, "userId"), "0")

                Network.request(
                    deferred,
                    {
                        hideProgress()
                        if (it.status.equals("success") && it.errorCode == 0) {
                            // Clearing before addAll below keeps repeated loads from duplicating
                            // chips.
                            if (itemList.isNotEmpty())
                                itemList.clear()

                            if (!it.userDetail.equals("")) {


                                txt_self_description.text = it.userDetail.bio
                                txt_name.text = it.userDetail.fname + " " + it.userDetail.lname
                                txt_email.text = it.userDetail.email
                                txt_gender.text = it.userDetail.gender
                                // The server date is yyyy-MM-dd and is shown as MM-dd-yyyy, for
                                // example "1990-04-25" becomes "04-25-1990". callUpdateProfile
                                // reverses this conversion.
                                var serverDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                var parsedDate = serverDateFormat.parse(it.userDetail.dob)
                                var displayDateFormat = SimpleDateFormat("MM-dd-yyyy")
                                var birthdate = displayDateFormat.format(parsedDate)
                                txt_birthdate.text = birthdate
                                // These stored URLs are what onCreate and callUpdateProfile load
                                // into the avatar later.
                                savePreferences(this, "image", it.userDetail.thumbnailUrl)
                                savePreferences(this, "bigImage", it.userDetail.imageUrl)
                            }

                            // With conditions present, the prompt text hides and the chip
                            // container and the "more" link show; with none, the reverse happens.
                            if (!it.userDetail.medicalConditions.isEmpty()) {
                                txt_medical_interest.visibility = View.GONE
                                txt_more_interest.visibility = View.VISIBLE
                                nsv_edit_profile.visibility = View.VISIBLE
                                itemList.addAll(it.userDetail.medicalConditions)
                                setChipsViews()

                            } else {
                                nsv_edit_profile.visibility = View.GONE
                                txt_medical_interest.visibility = View.VISIBLE
                                txt_more_interest.visibility = View.GONE
                            }

                        } else {

                            // On a non-success status, the add-interest prompt is shown and the
                            // server message is toasted.
                            txt_medical_interest.visibility = View.VISIBLE
                            txt_more_interest.visibility = View.GONE

                            toast(this, it.message, Toast.LENGTH_LONG)
                        }

                    },
                    ProfileInformationErrorHandler(this),
                    { showProgress() },
                    { hideProgress() })

            } else {
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the gender and birth date currently shown on screen. If txt_birthdate cannot be parsed
     * as MM-dd-yyyy, for example while it is still empty, parse throws a ParseException, the catch
     * prints it, and no request is made.
     */
    @SuppressLint("CheckResult")
    internal fun callUpdateProfile() {
        try {


            if (verifyAvailableNetwork(this@EditProfleActivity)) {

                // The screen shows MM-dd-yyyy, the API expects yyyy-MM-dd
                var displayDateFormat = SimpleDateFormat("MM-dd-yyyy")
                // SimpleDateFormat parsing ignores the pattern's letter count for numbers, so the
                // single-digit "3-5-2000" from the date picker parses the same way as
                // "03-05-2000".
                var parsedDate = displayDateFormat.parse(txt_birthdate.text.toString())
                var serverDateFormat = SimpleDateFormat("yyyy-MM-dd")
                var dob = serverDateFormat.format(parsedDate)

                println(dob)


                // Only id, gender and dob are sent; bio and interests are saved through the
                // fragments.
                val deferred =
                    ApiProvider.provideApi().general_profileUpdate(
                        id = loadPreferences(this, "userId"),
                        gender = txt_gender.text.toString(),
                        dob = dob
                    )
                Network.request(deferred, {
                    hideProgress()
                    if (it.status == "success" && it.errorCode == 0) {

                        // On success the avatar is redrawn from the stored gender and image URL,
                        // so a gender change swaps the default drawable or placeholder.
                        if (loadPreferences(this@EditProfleActivity, "gender").equals("Male", true)) {
                            if (loadPreferences(this@EditProfleActivity, "image").equals("", true))
                                iv_profile_pic.setImageResource(R.drawable.boy)
                            else
                                Glide.with(this).load(loadPreferences(this@EditProfleActivity, "image"))
                                    .apply(
                                        centerCropTransform().dontAnimate()
                                            .placeholder(R.drawable.boy)
                                    )
                                    .into(iv_profile_pic)
                        } else if (loadPreferences(this@EditProfleActivity, "gender").equals("Female", true)) {
                            if (loadPreferences(this@EditProfleActivity, "image").equals("", true))
                                iv_profile_pic.setImageResource(R.drawable.girl)
                            else
                                Glide.with(this).load(loadPreferences(this@EditProfleActivity, "image"))
                                    .apply(
                                        centerCropTransform().dontAnimate()
                                            .placeholder(R.drawable.girl)
                                    )
                                    .into(iv_profile_pic)
                        }

                    } else {

                        toast(this, it.message, Toast.LENGTH_LONG)
                    }

                }, UpdateProfileErrorHandler(this), { showProgress() }, { hideProgress() })

            } else {
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A getter, so each access builds a new builder. Every listener callback only dismisses the
     * bubble, which points at ll_interest with its arrow on top.
     */
    private val simpleShowCaseBuilder: BubbleShowCaseBuilder
        get() = BubbleShowCaseBuilder(this)
            .backgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .description("Add your medical interests here")
            .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
            .listener(object : BubbleShowCaseListener {
                override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }
            })
            .targetView(ll_interest)

    /**
     * Rebuilds the chip row from itemList. Each chip's close icon is hidden, and tapping its title
     * opens the interests fragment for editing.
     */
    private fun setChipsViews() {
        try {

            // Old chips are removed first so the row matches itemList exactly.
            fbl_edit_profile.removeAllViews()
            for (i in itemList.indices) {


                val inflater = layoutInflater
                val view = inflater.inflate(R.layout.register_chips, null)
                val txtTitle = view.findViewById<TextView>(R.id.txt_title)
                val imgRemove = view.findViewById<ImageView>(R.id.iv_close)
                imgRemove.visibility = View.GONE

                txtTitle.text = itemList.get(i).name
                // Each chip opens the same fragment; no per-chip value is passed.
                txtTitle.setOnClickListener {
                    supportFragmentManager.beginTransaction().replace(
                        R.id.fl_container,
                        AddMedicalInterestsFragment.newInstance()
                    ).addToBackStack(null).commit()

                }
                textviews.add(txtTitle)
                fbl_edit_profile.addView(view)
                fbl_edit_profile.clearFocus()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null checks guard the synthetic view lookup before the layout provides it.
     */
    private fun showProgress() {
        if (progress != null)
            progress.visibility = View.VISIBLE
    }

    internal fun hideProgress() {
        if (progress != null)
            progress.visibility = View.GONE
    }

    /**
     * The request code is not checked, so any OK result that has data is treated as a picker
     * result and replaces photoPaths with its "SELECTED_PHOTOS" list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {

            if (!photoPaths.isEmpty())
                photoPaths.clear()

            // The list is cleared first because the same list is handed back to the picker as its
            // preselection.
            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"))

            // The upload runs only when the result actually holds a path.
            if (!photoPaths.isEmpty())
                callProfilePicUpload()
        }

    }


    /**
     * Uploads the picked photo as multipart form data with the user id as a text/plain part, then
     * shows the local file and reloads the profile.
     */
    @SuppressLint("CheckResult")
    internal fun callProfilePicUpload() {

        try {
            // This array is replaced below whenever photoPaths has entries, and requireNoNulls
            // then needs every slot to be filled.
            var partList: Array<MultipartBody.Part?>? = arrayOfNulls(photoPaths.size)
            if (verifyAvailableNetwork(this)) {


                if (!photoPaths.isEmpty()) {
                    val file = File(photoPaths.get(0))

                    // The picker allows one photo, so this normally builds a single "image_data"
                    // part from the first path; an empty photoPaths gives an empty array.
                    partList = arrayOfNulls(photoPaths.size)
                    for (index in partList.indices) {
                        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                        partList[index] = MultipartBody.Part.createFormData("image_data", file.name, requestBody)
                    }
                }


                var userID = RequestBody.create(MediaType.parse("text/plain"), loadPreferences(this, "userId"))

                val deferred = ApiProvider.provideApi().userimageupload(userId = userID, post_image = partList!!.requireNoNulls())


                Network.request(deferred, {
                    hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        if (loadPreferences(this@EditProfleActivity, "gender").equals("Male", true)) {

                            // The local file is shown right away rather than waiting for the
                            // server URL; the placeholder follows the stored gender, and there is
                            // none for other values.
                            Glide.with(this).load(File(photoPaths.get(0)))
                                .apply(
                                    centerCropTransform().dontAnimate()
                                        .placeholder(R.drawable.boy)
                                )
                                .into(iv_profile_pic)
                        } else if (loadPreferences(this@EditProfleActivity, "gender")
                                .equals("Female", true)
                        ) {
                            Glide.with(this).load(File(photoPaths.get(0)))
                                .apply(
                                    centerCropTransform().dontAnimate()
                                        .placeholder(R.drawable.girl)
                                )
                                .into(iv_profile_pic)
                        } else {
                            Glide.with(this).load(File(photoPaths.get(0)))
                                .apply(
                                    centerCropTransform().dontAnimate()
                                )
                                .into(iv_profile_pic)
                        }

                        // Reloading stores the new thumbnail and full image URLs in preferences
                        // for later screens.
                        callProfileInformation()
                        toast(this, it.message, Toast.LENGTH_LONG)

                    } else {

                        toast(this, it.message, Toast.LENGTH_LONG)
                    }

                }, ProfilePicUploadErrorHandler(this), { showProgress() }, { hideProgress() })


            } else {
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Holds the picked file paths; it is passed to the picker as its current selection and read by
     * the upload.
     */
    val photoPaths: ArrayList<String> = ArrayList<String>()

    /**
     * EasyPermissions calls this method again when request code 123 is granted, so a first tap
     * that asks for permission still opens the picker afterwards.
     */
    @AfterPermissionGranted(123)
    fun pickPhotoClicked() {

        // A single permission string is passed where EasyPermissions accepts a vararg list.
        var perms = WRITE_EXTERNAL_STORAGE
        if (EasyPermissions.hasPermissions(this, perms)) {

            // Picking is capped at one file, with camera capture, GIFs and a folder view enabled;
            // the result comes back to onActivityResult with the code passed to pickPhoto.
            FilePickerBuilder.instance
                .setMaxCount(1)
                .setSelectedFiles(photoPaths)
                .setActivityTheme(R.style.FilePickerTheme)
                .setActivityTitle("Please select media")
                .enableCameraSupport(true)
                .showGifs(true)
                .showFolderView(true)
                .enableSelectAll(false)
                .enableImagePicker(true)
                .setCameraPlaceholder(R.drawable.custom_camera)
                .withOrientation(Orientation.UNSPECIFIED)
                .pickPhoto(this, 532)

        } else {
            // Shows the rationale string and asks again; the outcome is routed back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(
                this, getString(R.string.rationale_photo_picker), RC_PHOTO_PICKER_PERM,
                perms
            )
        }
    }


    /**
     * Only a permanent denial opens the app settings dialog, since the system will not ask again;
     * a plain denial does nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * Forwards the result to EasyPermissions, which calls the callbacks on this activity and
     * re-runs the annotated pickPhotoClicked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Reloads the profile without checking "from", unlike onResume.
     */
    override fun profileUpdate() {
        Timber.e("Onresume" + from)
        callProfileInformation()
    }

}
