/*
 * Runs a change-password form hosted by DashboardActivity. Submit goes to validateFields, which
 * checks connectivity and requires the current, new and confirm fields to be non-empty. It also
 * requires the confirm field to match the new one ignoring case, and then calls
 * callChangePassword. That method sends the stored "userId", the confirm text and the current
 * password through Network.request. Its start callback shows the progress bar and its other
 * callbacks hide it; replies are toasted, and errors open retry dialogs that send again. Fields
 * are looked up by id through requireView at each use, so the class keeps no view references.
 */
package com.evnevia.view.changePassword

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evnevia.R
import com.evnevia.util.afterTextChanged
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.dashboard.DashboardActivity

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import unnamed.ApiProvider
import unnamed.Network

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ChangePasswordFragment : BaseFragment() {
    /**
     * Holds the host cast to DashboardActivity and hides Fragment's own activity property; it is
     * set in onAttach and not cleared in this class, so the !! uses below assume an attached
     * fragment.
     */
    var activity: DashboardActivity? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException for any other host, so this fragment can only be shown inside
        // DashboardActivity.
        activity = context as DashboardActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_change_password, container, false)
        // Submit only validates; the request is sent from validateFields once every check passes.
        view.findViewById<MaterialButton>(R.id.btn_submit_change_pass).setOnClickListener {
            validateFields()
        }

        // Both back controls just pop the host's back stack, returning to the previous fragment.
        view.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        view.findViewById<TextView>(R.id.txt__back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        return view
    }

    /*Call to change password*/
    private fun callChangePassword() {
        try {
            // Connectivity is checked here as well because the retry dialogs call this method
            // directly, not through validateFields.
            if (activity!!.verifyAvailableNetwork()) {
                val api = ApiProvider.provideApi()

                // Sends the user id from preferences, then the confirm field as the new password,
                // then the current password. The fields are read at call time, so a retry sends
                // whatever is typed then. validateFields matched confirm to new ignoring case, so
                // with new "Abc12" and confirm "abc12" the value "abc12" is sent.
                val call = api.changePassword(
                    activity!!.loadPreferences("userId"),
                    requireView().findViewById<EditText>(R.id.edt_con_password).text.toString(),
                    requireView().findViewById<EditText>(R.id.edt_current_password).text.toString()
                )

                // Network.request takes four lambdas in order: the response handler, the error
                // handler, the one marked as the start, and a last one that here also hides
                // progress.
                Network.request(call, { response ->

                    hideProgress()

                    // Both branches toast the server's message, so the outcome shows only through
                    // that text; the form stays open with its fields filled.
                    if (response.status == "success" && response.errorCode == 0) {
                        toast(activity!!, response.message, Toast.LENGTH_LONG)
                    } else {
                        toast(activity!!, response.message, Toast.LENGTH_LONG)
                    }
                }, { error ->
                    hideProgress()
                    try {
                        // Every branch builds a dialog whose positive button dismisses it and
                        // calls callChangePassword again. A timeout gets the timeout message, an
                        // unknown host or refused connection gets the connection message, and any
                        // other error gets the generic failure message.
                        when (error) {
                            is SocketTimeoutException -> {
                                val dialog = MaterialDialog(activity!!)
                                dialog.message(R.string.str_timeout)
                                dialog.positiveButton(R.string.str_retry)
                                dialog.positiveButton(click = {
                                    dialog.dismiss()
                                    callChangePassword()
                                })
                                dialog.show()
                            }
                            is UnknownHostException -> {
                                val dialog = MaterialDialog(activity!!)
                                dialog.message(R.string.str_connection)
                                dialog.positiveButton(R.string.str_retry)
                                dialog.positiveButton(click = {
                                    dialog.dismiss()
                                    callChangePassword()
                                })
                                dialog.show()
                            }
                            is ConnectException -> {
                                val dialog = MaterialDialog(activity!!)
                                dialog.message(R.string.str_connection)
                                dialog.positiveButton(R.string.str_retry)
                                dialog.positiveButton(click = {
                                    dialog.dismiss()
                                    callChangePassword()
                                })
                                dialog.show()
                            }
                            else -> {
                                val dialog = MaterialDialog(activity!!)
                                dialog.message(R.string.str_fail)
                                dialog.positiveButton(R.string.str_retry)
                                dialog.positiveButton(click = {
                                    dialog.dismiss()
                                    callChangePassword()
                                })
                                dialog.show()
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }, {
                    //on start
                    showProgress()
                }, {
                    hideProgress()

                })
            } else {
                // Offline gives only a toast; unlike request errors, it offers no retry.
                toast(activity!!, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /*Validations */
    private fun setListeners() {
        afterTextChanged(requireView().findViewById<EditText>(R.id.edt_con_password)) {
            try {
                if (requireView().findViewById<EditText>(R.id.edt_con_password).text.toString()
                    .equals(
                        requireView().findViewById<EditText>(R.id.edt_new_password).text.toString(), true
                    )
                ) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_con_password).isErrorEnabled =
                        false
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_con_password).error = getString(R.string.val_val_pass_conf)
                    requireView().findViewById<EditText>(R.id.edt_con_password).requestFocus()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /*validate all fields*/
    private fun validateFields() {
        try {
            // Connectivity is checked before the fields, so an offline user sees only the toast
            // and no field errors.
            if (activity!!.verifyAvailableNetwork()) {
                // Errors from a previous submit are cleared first, so at most one field shows an
                // error after this pass.
                requireView().findViewById<TextInputLayout>(R.id.input_layout_new_password).isErrorEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_con_password).isErrorEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_current_password).isErrorEnabled =
                    false

                // Checks run in order: current, new, confirm, then match. The first failure sets
                // that field's error, focuses it and stops; for example, with current and new both
                // empty only the current-password error appears.
                if (requireView().findViewById<EditText>(R.id.edt_current_password).text.toString()
                        .isEmpty()
                ) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_current_password).error = getString(R.string.val_pass)
                    requireView().findViewById<EditText>(R.id.edt_current_password).requestFocus()
                } else if (requireView().findViewById<EditText>(R.id.edt_new_password).text.toString()
                        .isEmpty()
                ) {
                    // The new and confirm fields share the same empty-field message resource.
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_new_password).error = getString(R.string.val_conf_pass)
                    requireView().findViewById<EditText>(R.id.edt_new_password).requestFocus()
                } else if (requireView().findViewById<EditText>(R.id.edt_con_password).text.toString()
                        .isEmpty()
                ) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_con_password).error = getString(R.string.val_conf_pass)
                    requireView().findViewById<EditText>(R.id.edt_con_password).requestFocus()
                } else if (requireView().findViewById<EditText>(R.id.edt_con_password).text.toString()
                        .equals(
                        requireView().findViewById<EditText>(R.id.edt_new_password).text.toString(), true
                    )
                ) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_new_password).isErrorEnabled =
                        false
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_con_password).isErrorEnabled =
                        false
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_current_password).isErrorEnabled =
                        false
                    // This is the only place where the form triggers the request.
                    callChangePassword()
                } else {
                    // On a mismatch the error goes on the confirm field, which takes focus so the
                    // user can retype it.
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_con_password).error = getString(R.string.val_val_pass_conf)
                    requireView().findViewById<EditText>(R.id.edt_con_password).requestFocus()
                }

            } else {
                Toast.makeText(
                    activity as Context,
                    getString(R.string.internet_check),
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {

        }
    }

    private fun validatePass() {
        try {
            if (requireView().findViewById<EditText>(R.id.edt_new_password).text.toString().isEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_new_password).error = getString(R.string.val_pass)
                requireView().findViewById<TextInputEditText>(R.id.edt_new_password).requestFocus()
            } else if (requireView().findViewById<EditText>(R.id.edt_new_password).text.toString().length <= 5) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_new_password).error = getString(R.string.val_valid_pass)
                requireView().findViewById<EditText>(R.id.edt_new_password).requestFocus()
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_new_password).isErrorEnabled =
                    false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * requireView throws IllegalStateException once the view is destroyed, for example when a
     * response arrives after the user went back; the ?. only covers a layout without this id.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    /**
     * Called from the response, error and last callbacks, so it may run more than once per
     * request; repeating it just sets GONE again.
     */
    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }


}
