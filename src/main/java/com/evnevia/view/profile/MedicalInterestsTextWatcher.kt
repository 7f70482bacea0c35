/*
 * Watches the medical-interest search text and switches the fragment between its results list and
 * its scrolling default content. Non-empty text posts a search call to the fragment through a
 * Handler. Empty text shows the NestedScrollView and hides the RecyclerView of medical interests.
 * Both paths need the fragment's rootView to be non-null when they run.
 */
package com.evnevia.view.profile

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R

class MedicalInterestsTextWatcher(private val fragment: AddMedicalInterestsFragment) :
        TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty())
            // Posting runs the search after afterTextChanged returns, and each non-empty change
            // posts its own call, so typing "abc" queues three searches.
            Handler().post {
                fragment.callMedicalInterest(s.toString())
            }
        else {
            fragment.rootView!!.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE
            fragment.rootView!!.findViewById<RecyclerView>(R.id.recycler_view_medical).visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //nothing to do
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This matches a change that inserted nothing and left the text empty, such as deleting
        // the last character, and it hides the results in the same way as the empty branch of
        // afterTextChanged.
        if (count == 0 && s.toString().equals("",true)){
            fragment.rootView!!.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE
            fragment.rootView!!.findViewById<RecyclerView>(R.id.recycler_view_medical).visibility = View.GONE
        }
    }

}
