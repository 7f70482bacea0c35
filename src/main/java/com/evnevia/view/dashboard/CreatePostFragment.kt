/*
 * Runs a form for a new post with a title, a description and an optional single image, then
 * uploads it. setUpViews wires the buttons once the view exists. The plus button either starts the
 * photo picker, after a storage permission check handled through EasyPermissions, or clears the
 * current pick. The picker's result lands in onActivityResult, which fills photoPaths, sets
 * imageSelected and shows a preview. The post button checks the text fields and then calls
 * callCreatePost, which builds a multipart request from the saved user id, the fields and
 * photoPaths, and hands it to Network.request with four callbacks.
 */
package com.evnevia.view.dashboard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.hideSoftKeyboard
import com.evnevia.util.loadPreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.utils.Orientation

import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import unnamed.ApiProvider
import unnamed.Network

class CreatePostFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Decides whether the plus button adds or removes an image. It becomes true only in
     * onActivityResult when at least one path came back, and false when the user removes the
     * image.
     */
    var imageSelected = false
    /**
     * Holds the paths the picker returned; it is also handed back to the picker as its preselected
     * files.
     */
    val photoPaths = ArrayList<String>()
    val RC_PHOTO_PICKER_PERM = 123

    companion object{
        const val TAG="HomeFragment"
        fun newInstance():CreatePostFragment{
            return CreatePostFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       return inflater.inflate(R.layout.fragment_create_post,container,false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Called from onViewCreated because requireView throws until the view exists.
     */
    private fun setUpViews() {
        requireView().findViewById<MaterialButton>(R.id.btn_post)
            .setOnClickListener {
                // The title is checked first, so when both fields are empty only the title message
                // shows. Whitespace-only text passes, since isEmpty does not trim.
                if(requireView().findViewById<EditText>(R.id.edt_title_value).text.toString().isEmpty()){
                    toast(requireActivity(),resources.getString(R.string.str_val_post_title),Toast.LENGTH_LONG)
                }
                else if(requireView().findViewById<EditText>(R.id.edt_description_value).text.toString().isEmpty()){
                    toast(requireActivity(),resources.getString(R.string.str_val_post_desc),Toast.LENGTH_LONG)
                }
                else{
                    callCreatePost()
                }
            }
        // The Done key hides the keyboard and consumes the action; any other action returns false
        // and keeps its default handling.
        requireView().findViewById<EditText>(R.id.edt_title_value).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard(this)
                return@setOnEditorActionListener true
            }
            false
        }
        requireView().findViewById<EditText>(R.id.edt_description_value).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard(this)
                return@setOnEditorActionListener true
            }
            false
        }
        requireView().findViewById<ImageView>(R.id.img_plus).setOnClickListener {
            // The same button toggles: with no image it opens the picker, otherwise it undoes the
            // selection and restores the add label and plus icon.
            if(!imageSelected){
                pickPhotoClicked()
            }
            else{
                // Resource id 0 clears the preview image.
                requireView().findViewById<ImageView>(R.id.img_selected).setImageResource(0)
                photoPaths.clear()
                imageSelected = false
                requireView().findViewById<TextView>(R.id.txt_add_image).setText(resources.getString(R.string.str_add_image))
                requireView().findViewById<ImageView>(R.id.img_plus).setImageResource(R.drawable.ic_plus_red)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Uploads the new post with the selected image, title and description.
     */
    internal fun callCreatePost() {
        // Catches exceptions thrown while building or sending the request, such as requireActivity
        // on a detached fragment, and only prints them.
        try {
            if (verifyAvailableNetwork(requireActivity())) {
                // Without a picked image no part is sent. Otherwise one part named post_image is
                // made per path, each built from the first path's file; with the picker's max
                // count of 1 that is one part.
                val parts : Array<MultipartBody.Part> =  if(photoPaths.isEmpty()) emptyArray() else {
                    val file = File(photoPaths[0])
                    Array(photoPaths.size) {
                        val requestFile: RequestBody = RequestBody.create(
                            MediaType.parse("image/*"), file
                        )
                        MultipartBody.Part.createFormData("post_image", file.name, requestFile)
                    }
                }
                // Arguments go in the order user id, description, title, parts. The fields are
                // read at call time, so a retry sends whatever the form holds then.
                val deferred = ApiProvider.provideApi().createpostbyuser(
                    RequestBody.create(MediaType.parse("text/plain"), loadPreferences(requireActivity(),"userId")),
                    RequestBody.create(MediaType.parse("text/plain"), requireView().findViewById<EditText>(R.id.edt_description_value).text.toString()),
                    RequestBody.create(MediaType.parse("text/plain"), requireView().findViewById<EditText>(R.id.edt_title_value).text.toString()),
                    parts
                )
                // The answer may come after the user has left the form, so the callbacks keep
                // the activity that sent it.
                val context = requireActivity()
                // Callbacks: success, error, start, completion
                Network.request(
                    deferred,
                    {
                        hideProgress(context)
                        // Both checks must pass before the screen closes. For example, status
                        // "success" with errorCode 1 only shows the message and leaves the user on
                        // the form.
                        if (it.status == "success" && it.errorCode == 0) {
                            toast(context,it.message, Toast.LENGTH_LONG)
                            activity?.supportFragmentManager?.popBackStack()
                        } else {
                            toast(context,it.message,Toast.LENGTH_LONG)
                        }
                    },
                    {
                        hideProgress(context)
                        // Every error type offers a retry that calls callCreatePost again and
                        // rebuilds the request from scratch. The dialogs use requireActivity(), so
                        // if the fragment has been detached that call throws, this catch takes it,
                        // and no dialog appears.
                        try {
                            if (it is SocketTimeoutException) {
                                MaterialDialog(requireActivity())
                                    .message(R.string.str_timeout)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callCreatePost()
                                    }.show()
                            } else if (it is UnknownHostException) {
                                // UnknownHostException and ConnectException show the same
                                // connection message.
                                MaterialDialog(requireActivity())
                                    .message(R.string.str_connection)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callCreatePost()
                                    }.show()
                            } else if (it is ConnectException) {
                                MaterialDialog(requireActivity())
                                    .message(R.string.str_connection)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callCreatePost()
                                    }.show()
                            } else {
                                MaterialDialog(requireActivity())
                                    .message(R.string.str_fail)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callCreatePost()
                                    }.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    },
                    {
                        // The start callback shows the progress indicator; the success, error and
                        // completion callbacks each hide it, so hiding can happen twice for one
                        // request.
                        showProgress(context)
                    },
                    {
                        hideProgress(context)
                    }
                )
            } else {
                // With no network no request is built and the form stays as it is.
                toast(requireActivity(), getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK with data, including the picker's 532,
        // is handled here. A cancelled pick keeps the earlier selection.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(photoPaths.isNotEmpty()) photoPaths.clear()
            // The list is replaced by the SELECTED_PHOTOS extra; the !! throws if that extra is
            // missing.
            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS")!!)
            // If the picker returns an empty list, imageSelected stays false and the add label
            // remains.
            if(photoPaths.isNotEmpty()){
                imageSelected = true
                requireView().findViewById<TextView>(R.id.txt_add_image).setText(resources.getString(R.string.remove_img))
                requireView().findViewById<ImageView>(R.id.img_plus).setImageResource(R.drawable.ic_minus_red)
                // Loads only the first path, center-cropped, with a placeholder shown while it
                // loads.
                Glide.with(requireContext())
                    .load(File(photoPaths.get(0)))
                    .apply(
                        RequestOptions.centerCropTransform()
                            .dontAnimate()
                            .placeholder(R.drawable.image_placeholder)
                    )
                    .into(requireView().findViewById<ImageView>(R.id.img_selected))
            }
        }
    }

    @AfterPermissionGranted(123)
    fun pickPhotoClicked() {
        // Only WRITE_EXTERNAL_STORAGE is checked before the picker opens.
        if (EasyPermissions.hasPermissions(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // A max count of 1 limits the pick to one photo, which is why only the first path is
            // previewed.
            FilePickerBuilder.instance.setMaxCount(1)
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
            // Asks for the permission with a rationale under code 123. If it is granted,
            // EasyPermissions calls this method again through the annotation, so the user does not
            // have to tap again.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_photo_picker), RC_PHOTO_PICKER_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
    /**
     * Left empty because the annotated pickPhotoClicked already handles a grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what triggers the grant or deny callbacks and
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial opens the app settings dialog; an ordinary denial does nothing,
        // and the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }
}
