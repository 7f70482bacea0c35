// Stand-in for FilePicker (droidninja.filepicker); not the original code.
// The screen orientation the picker screen asks for.
package droidninja.filepicker.utils

import android.content.pm.ActivityInfo

enum class Orientation(val value: Int) {
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
}
