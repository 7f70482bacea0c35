// Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker); not the original code.
// Lists the device's contacts with a phone number (ContactsContract), with a search field and
// a "Done" button that returns the checked contacts to the caller.
package com.wafflecopter.multicontactpicker

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

class MultiContactPickerActivity : Activity() {

    private lateinit var listView: ListView
    private var all: List<ContactResult> = emptyList()
    private var shown: List<ContactResult> = emptyList()
    private val chosen = LinkedHashSet<ContactResult>()
    private var single = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        single = intent.getIntExtra(EXTRA_CHOICE_MODE, 0) == 1

        val search = EditText(this).apply {
            hint = "Search"
            setSingleLine()
            val icon = resources.getDrawable(android.R.drawable.ic_menu_search, theme).mutate()
            if (intent.hasExtra(EXTRA_SEARCH_ICON_COLOR)) {
                icon.setColorFilter(intent.getIntExtra(EXTRA_SEARCH_ICON_COLOR, 0), PorterDuff.Mode.SRC_IN)
            }
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
        listView = ListView(this).apply {
            choiceMode = if (single) ListView.CHOICE_MODE_SINGLE else ListView.CHOICE_MODE_MULTIPLE
            isVerticalScrollBarEnabled = !intent.getBooleanExtra(EXTRA_HIDE_SCROLLBAR, false)
            isFastScrollEnabled = intent.getBooleanExtra(EXTRA_SHOW_TRACK, false)
            if (Build.VERSION.SDK_INT >= 29 && intent.hasExtra(EXTRA_HANDLE_COLOR)) {
                verticalScrollbarThumbDrawable = ColorDrawable(intent.getIntExtra(EXTRA_HANDLE_COLOR, 0))
            }
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val contact = shown[position]
                if (single) chosen.clear()
                if (listView.isItemChecked(position)) chosen.add(contact) else chosen.remove(contact)
            }
        }
        val loading: View = if (intent.getIntExtra(EXTRA_LOADING_TYPE, 0) == 1) {
            TextView(this).apply { text = "Loading\u2026"; gravity = Gravity.CENTER }
        } else {
            ProgressBar(this)
        }
        val done = Button(this).apply {
            text = "Done"
            if (intent.hasExtra(EXTRA_BUBBLE_COLOR)) setBackgroundColor(intent.getIntExtra(EXTRA_BUBBLE_COLOR, 0))
            if (intent.hasExtra(EXTRA_BUBBLE_TEXT_COLOR)) setTextColor(intent.getIntExtra(EXTRA_BUBBLE_TEXT_COLOR, 0))
            setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, ArrayList(chosen)))
                finish()
            }
        }
        val body = FrameLayout(this).apply {
            addView(listView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(loading, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(search, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(body, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(done, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        })

        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = show(s?.toString().orEmpty())
        })

        Thread {
            val contacts = try {
                loadContacts()
            } catch (e: SecurityException) {
                emptyList<ContactResult>()
            }
            runOnUiThread {
                loading.visibility = View.GONE
                all = contacts
                show(search.text.toString())
            }
        }.start()
    }

    /** Contacts with their phone numbers, one entry per contact, sorted by name. */
    private fun loadContacts(): List<ContactResult> {
        val column = LimitColumn.valueOf(intent.getStringExtra(EXTRA_COLUMN) ?: LimitColumn.PHONE.name)
        val uri = when (column) {
            LimitColumn.PHONE -> ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        }
        val byContact = LinkedHashMap<Long, ContactResult>()
        contentResolver.query(
            uri,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val name = cursor.getString(1) ?: ""
                val number = cursor.getString(2) ?: continue
                val contact = byContact.getOrPut(id) { ContactResult(name, ArrayList()) }
                if (contact.phoneNumbers.none { it.number == number }) contact.phoneNumbers.add(PhoneNumber(number))
            }
        }
        return byContact.values.toList()
    }

    private fun show(query: String) {
        shown = if (query.isBlank()) all else all.filter { it.displayName.contains(query.trim(), ignoreCase = true) }
        val rows = shown.map { c -> c.displayName + "\n" + c.phoneNumbers.joinToString(", ") { it.number } }
        val layout = if (single) android.R.layout.simple_list_item_single_choice else android.R.layout.simple_list_item_multiple_choice
        listView.adapter = ArrayAdapter(this, layout, rows)
        shown.forEachIndexed { i, c -> listView.setItemChecked(i, c in chosen) }
    }

    override fun finish() {
        super.finish()
        intent.getIntArrayExtra(EXTRA_CLOSE_ANIMATIONS)?.let { overridePendingTransition(it[0], it[1]) }
    }

    internal companion object {
        const val EXTRA_RESULT = "extra_result_selection"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_CHOICE_MODE = "extra_choice_mode"
        const val EXTRA_HIDE_SCROLLBAR = "extra_hide_scrollbar"
        const val EXTRA_SHOW_TRACK = "extra_show_track"
        const val EXTRA_SEARCH_ICON_COLOR = "extra_search_icon_color"
        const val EXTRA_HANDLE_COLOR = "extra_handle_color"
        const val EXTRA_BUBBLE_COLOR = "extra_bubble_color"
        const val EXTRA_BUBBLE_TEXT_COLOR = "extra_bubble_text_color"
        const val EXTRA_LOADING_TYPE = "extra_loading_type"
        const val EXTRA_COLUMN = "extra_column"
        const val EXTRA_CLOSE_ANIMATIONS = "extra_close_animations"
    }
}
