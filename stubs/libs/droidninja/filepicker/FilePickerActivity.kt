// Stand-in for FilePicker (droidninja.filepicker); not the original code.
// Lists the device's images (MediaStore.Images, file paths from the DATA column), can take a
// new photo with the camera, and returns the chosen paths under "SELECTED_PHOTOS".
package droidninja.filepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import java.io.File

class FilePickerActivity : Activity() {

    private lateinit var listView: ListView
    private var paths: List<String> = emptyList()
    private val chosen = LinkedHashSet<String>()
    private var maxCount = 1
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra(EXTRA_THEME, 0)
        if (theme != 0) setTheme(theme)
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1).coerceAtLeast(1)
        intent.getStringArrayListExtra(EXTRA_SELECTED)?.let { chosen.addAll(it) }
        cameraUri = savedInstanceState?.getParcelable(STATE_CAMERA_URI)

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        if (intent.getBooleanExtra(EXTRA_CAMERA, false)) {
            root.addView(Button(this).apply {
                text = "Take a photo"
                val icon = intent.getIntExtra(EXTRA_CAMERA_ICON, 0)
                if (icon != 0) setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                setOnClickListener { takePhoto() }
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        if (intent.getBooleanExtra(EXTRA_SELECT_ALL, false) && maxCount > 1) {
            root.addView(Button(this).apply {
                text = "Select all"
                setOnClickListener {
                    paths.take(maxCount).forEach { chosen.add(it) }
                    refreshChecks()
                }
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        listView = ListView(this).apply {
            choiceMode = if (maxCount == 1) ListView.CHOICE_MODE_SINGLE else ListView.CHOICE_MODE_MULTIPLE
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> onPick(position) }
        }
        root.addView(listView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        root.addView(Button(this).apply {
            text = "Done"
            setOnClickListener { deliver(ArrayList(chosen)) }
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        setContentView(root)

        if (intent.getBooleanExtra(EXTRA_IMAGES, true)) loadImages()
    }

    /** Image paths, newest first; grouped by folder when the folder view is on. */
    private fun loadImages() {
        val folders = intent.getBooleanExtra(EXTRA_FOLDERS, false)
        val selection = if (intent.getBooleanExtra(EXTRA_GIFS, false)) null
            else MediaStore.Images.Media.MIME_TYPE + " != 'image/gif'"
        val order = (if (folders) MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC, " else "") +
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        val found = ArrayList<String>()
        val labels = ArrayList<String>()
        try {
            @Suppress("DEPRECATION")
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME),
                selection, null, order
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(0) ?: continue
                    found.add(path)
                    val name = File(path).name
                    labels.add(if (folders) (cursor.getString(1) ?: "") + " / " + name else name)
                }
            }
        } catch (e: SecurityException) {
            Toast.makeText(this, "No permission to read images", Toast.LENGTH_SHORT).show()
        }
        paths = found
        val layout = if (maxCount == 1) android.R.layout.simple_list_item_single_choice
            else android.R.layout.simple_list_item_multiple_choice
        listView.adapter = ArrayAdapter(this, layout, labels)
        refreshChecks()
    }

    private fun onPick(position: Int) {
        val path = paths[position]
        if (maxCount == 1) {
            deliver(arrayListOf(path))
            return
        }
        if (listView.isItemChecked(position)) {
            if (chosen.size >= maxCount) {
                listView.setItemChecked(position, false)
                Toast.makeText(this, "At most $maxCount", Toast.LENGTH_SHORT).show()
            } else {
                chosen.add(path)
            }
        } else {
            chosen.remove(path)
        }
    }

    private fun refreshChecks() {
        paths.forEachIndexed { i, p -> listView.setItemChecked(i, p in chosen) }
    }

    private fun takePhoto() {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_CAMERA)
            cameraUri = uri
        } catch (e: ActivityNotFoundException) {
            contentResolver.delete(uri, null, null)
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = cameraUri
        if (requestCode != REQUEST_CAMERA || uri == null) return
        cameraUri = null
        if (resultCode != RESULT_OK) {
            contentResolver.delete(uri, null, null)
            return
        }
        @Suppress("DEPRECATION")
        val path = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
        if (path != null) {
            val result = if (maxCount == 1) ArrayList() else ArrayList(chosen.take(maxCount - 1))
            result.add(path)
            deliver(result)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CAMERA_URI, cameraUri)
    }

    private fun deliver(result: ArrayList<String>) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, result))
        finish()
    }

    internal companion object {
        const val KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS"
        const val EXTRA_MAX_COUNT = "max_count"
        const val EXTRA_SELECTED = "selected"
        const val EXTRA_THEME = "theme"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CAMERA = "camera"
        const val EXTRA_CAMERA_ICON = "camera_icon"
        const val EXTRA_GIFS = "gifs"
        const val EXTRA_FOLDERS = "folders"
        const val EXTRA_SELECT_ALL = "select_all"
        const val EXTRA_IMAGES = "images"
        const val EXTRA_ORIENTATION = "orientation"
        const val REQUEST_CAMERA = 1
        const val STATE_CAMERA_URI = "camera_uri"
    }
}
