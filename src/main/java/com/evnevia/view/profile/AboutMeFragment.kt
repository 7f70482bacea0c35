/*
 * Shows an editable bio prefilled from the fragment's arguments and sends the edited text to the
 * server for the user id kept in preferences. newInstance stores the bio, onAttach keeps the host
 * as an EditProfleActivity, and onActivityCreated insists that the host also implements
 * BottomNavigationViewListener. The Save button runs callUpdateBio, which checks the network and
 * then passes Network.request four lambdas: one for the response, one for an exception, and two
 * that show and hide the progress bar. Any response pops back to the previous screen, and only a
 * success also calls profileUpdate on the host; an exception opens a retry dialog instead.
 */
package com.evnevia.view.profile

import android.content.Context
import android.os.Bundle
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

import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.google.android.material.button.MaterialButton
import com.evnevia.R
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment

import com.afollestad.materialdialogs.MaterialDialog

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

class AboutMeFragment : BaseFragment() {


    companion object {
        const val TAG = "AboutMeFragment"
        /**
         * The bio defaults to an empty string and is stored under the key "bio", which
         * onCreateView reads back, so the text is still there when the fragment is recreated from
         * its arguments.
         */
        fun newInstance(bio: String = ""): AboutMeFragment {
            val aboutfrag = AboutMeFragment()
            val bundle = Bundle().apply {
                putString("bio", bio)
            }
            aboutfrag.arguments = bundle
            return aboutfrag
        }
    }

    var profileActivity: EditProfleActivity? = null
    var bottomNavListener: BottomNavigationViewListener? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that is not an EditProfleActivity makes this cast throw, so this fragment can
        // only be attached to that activity.
        profileActivity = context as EditProfleActivity?
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host is checked a second time, here for the listener interface, and a host without
        // it fails with a ClassCastException that names it.
        bottomNavListener = profileActivity as? BottomNavigationViewListener
            ?: throw ClassCastException("$profileActivity must implement BottomNavigationViewListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_about_me, container, false)
        (root.findViewById(R.id.img_back) as ImageView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // All three back controls do the same thing: they pop the host's back stack and
                // return to the screen that was shown before.
                profileActivity?.supportFragmentManager?.popBackStack()
            }

        })
        (root.findViewById(R.id.txt__back) as TextView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                profileActivity?.supportFragmentManager?.popBackStack()
            }

        })
        (root.findViewById(R.id.ll_back) as LinearLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                profileActivity?.supportFragmentManager?.popBackStack()
            }

        })
        root.findViewById<MaterialButton>(R.id.btn_about_save).setOnClickListener {
            // Only an exactly empty field is refused, so whitespace-only text such as " " still
            // goes to callUpdateBio and is sent.
            if (requireView().findViewById<EditText>(R.id.edt_description_value)
                    .text.toString() != ""
            ) {
                callUpdateBio()
            } else {
                toast(profileActivity!!, "Please Enter Bio", Toast.LENGTH_LONG)
            }
        }
        if (arguments != null) {
            // Logs the incoming bio at error level and then fills the field with it.
            Timber.e(arguments!!.getString("bio"))
            val bioet = root.findViewById<EditText>(R.id.edt_description_value)
            bioet?.setText(Editable.Factory.getInstance().newEditable(arguments!!.getString("bio")))

        }
        return root
    }


    /**
     * The text is read from the field on every call, so a retry from a dialog sends whatever the
     * field holds at that moment. Without a network, only a toast is shown and no request is made.
     * The outer try prints any exception that is thrown while the request is being built.
     */
    fun callUpdateBio() {
        try {
            if (verifyAvailableNetwork(profileActivity!!)) {
                Network.request(
                    ApiProvider.provideApi()
                        .updateBioById(
                            loadPreferences(profileActivity!!, "userId"),
                            view?.findViewById<EditText>(R.id.edt_description_value)?.text.toString()
                        ),
                    {
                        hideProgress()
                        // Both conditions must hold: a response with status "success" and
                        // errorCode 1 goes to the else branch. Each branch shows the server's
                        // message and pops back, and only the success branch refreshes the profile
                        // through the host.
                        if (it.status == "success" && it.errorCode == 0) {
                            toast(profileActivity!!, it.message,  Toast.LENGTH_LONG)
                            profileActivity?.supportFragmentManager?.popBackStack()
                            profileActivity!!.profileUpdate()
                        } else {
                            toast(profileActivity!!, it.message, Toast.LENGTH_LONG)
                            profileActivity?.supportFragmentManager?.popBackStack()
                        }
                    },
                    {
                        hideProgress()
                        try {
                            // The exception type chooses the dialog message. A timeout gets
                            // str_timeout, an unknown host or refused connection gets
                            // str_connection, and anything else gets str_fail. Each Retry button
                            // dismisses the dialog and calls callUpdateBio again, which checks the
                            // network again.
                            if (it is SocketTimeoutException) {
                                MaterialDialog(profileActivity!!).show {
                                    message(R.string.str_timeout)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callUpdateBio()
                                    }

                                }
                            } else if (it is UnknownHostException) {
                                MaterialDialog(profileActivity!!).show {
                                    message(R.string.str_connection)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callUpdateBio()
                                    }

                                }
                            } else if (it is ConnectException) {
                                MaterialDialog(profileActivity!!).show {
                                    message(R.string.str_connection)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callUpdateBio()
                                    }

                                }
                            } else {
                                MaterialDialog(profileActivity!!).show {
                                    message(R.string.str_fail)
                                    positiveButton(R.string.str_retry)
                                    positiveButton {
                                        dismiss()
                                        callUpdateBio()
                                    }

                                }
                            }

                        } catch (e: Exception) {
                            // Exceptions raised while building a dialog are printed, for example a
                            // null profileActivity after detach.
                            e.printStackTrace()
                        }

                    },
                    {
                        // The response and exception lambdas also call hideProgress, so the bar is
                        // hidden whichever way the request ends.
                        showProgress()
                    },
                    {
                        hideProgress()
                    })
            } else {
                toast(
                    profileActivity!!,
                    getString(R.string.internet_check),
                    Toast.LENGTH_LONG
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private fun showProgress() {
        // The view is gone when the user left before the answer; there is no bar to change then.
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    /**
     * GONE also removes the bar from the layout, not only from sight.
     */
    public fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }

}
