// Stand-in for FilePicker (droidninja.filepicker); not the original code.
// Builder that opens FilePickerActivity; the chosen image paths come back in the result Intent
// as an ArrayList<String> under "SELECTED_PHOTOS".
package droidninja.filepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import droidninja.filepicker.utils.Orientation

class FilePickerBuilder {

    private val extras = Intent()

    fun setMaxCount(maxCount: Int): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount) }

    fun setSelectedFiles(paths: ArrayList<String>): FilePickerBuilder = apply {
        extras.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, ArrayList(paths))
    }

    fun setActivityTheme(theme: Int): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_THEME, theme) }

    fun setActivityTitle(title: String): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_TITLE, title) }

    fun enableCameraSupport(enable: Boolean): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_CAMERA, enable) }

    fun showGifs(show: Boolean): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_GIFS, show) }

    fun showFolderView(show: Boolean): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_FOLDERS, show) }

    fun enableSelectAll(enable: Boolean): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_SELECT_ALL, enable) }

    fun enableImagePicker(enable: Boolean): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_IMAGES, enable) }

    fun setCameraPlaceholder(drawable: Int): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_CAMERA_ICON, drawable) }

    fun withOrientation(orientation: Orientation): FilePickerBuilder = apply { extras.putExtra(FilePickerActivity.EXTRA_ORIENTATION, orientation.value) }

    fun pickPhoto(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(intentFor(activity), requestCode)
    }

    fun pickPhoto(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(intentFor(fragment.requireContext()), requestCode)
    }

    private fun intentFor(context: Context): Intent =
        Intent(context, FilePickerActivity::class.java).putExtras(extras)

    companion object {
        /** A new builder each time, so no setting carries over between pickers. */
        @JvmStatic
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }
}
