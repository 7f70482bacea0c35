/*
 * Shows one conversation between the signed-in user, whose id comes from the userId preference,
 * and a partner whose id arrives as the fromId extra. onCreate builds a reversed, bottom-anchored
 * list, then callChatHistory loads the whole thread, replaces arrayMessageHistory and passes the
 * server list to callReadMessage. Messages from sendMessage replies and from message_rec local
 * broadcasts are put at the front of that same list. Every request goes through Network.request
 * with four callbacks. Failures of the history load or a send open a retry dialog that reloads the
 * history. The preferences chat_active and from_id are written as the activity is created, started
 * and stopped.
 */
package com.evnevia.view.chat

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.evnevia.R
import com.evnevia.util.loadPreferences
import com.evnevia.util.savePreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.chat.reponse.ChatList
import com.evnevia.view.chat.reponse.ReadMessageRequest
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.view.dashboard.adapter.MessageAdapter

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.android.synthetic.main.activity_chat.*

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

import org.json.JSONObject

class ChatActivity : AppCompatActivity() {

    /**
     * Null until setAdapter runs. Each change to arrayMessageHistory is followed by
     * notifyDataSetChanged on it, guarded by a null check.
     */
    private var adapter: MessageAdapter? = null

    /**
     * Kept in the reverse of server order, so index 0 holds the last item the server sent. With
     * the reversed layout, index 0 is drawn at the bottom. The history load and every later
     * arrival keep this order.
     */
    private val arrayMessageHistory: ArrayList<ChatList> = ArrayList()

    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * The partner's id from the fromId extra, or empty when the extra is missing. It is the second
     * argument of the history query and the first argument of insertmessage.
     */
    private var fromId = ""

    /**
     * Any non-empty value makes onBackPressed open DashboardActivity once the activity finishes.
     */
    private var from = ""

    /**
     * Created at the end of onCreate and registered only between onResume and onPause.
     */
    private lateinit var myReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        try {
            // The name extra sets the title. Without it, callChatHistory fills the title from the
            // first message's sender_name.
            if (intent.hasExtra("name")) {
                val tv_title: TextView = findViewById(R.id.tv_title)
                tv_title.text = intent.getStringExtra("name")
            }
            // Read before setAdapter and callChatHistory because the history request filters by
            // fromId.
            if (intent.hasExtra("fromId")) {
                fromId = intent.getStringExtra("fromId")
            }
            if (intent.hasExtra("from")) {
                from = intent.getStringExtra("from")
            }
            // Stored at creation. onStop blanks it again and sets chat_active to false.
            savePreferences(this, "from_id", fromId)
            // The adapter must exist before callChatHistory so that its success path has something
            // to notify.
            setAdapter()
            callChatHistory()
            // An image extra takes priority. callChatHistory loads the first message's thumbnail
            // only when this extra is absent.
            if (intent.hasExtra("image")) {
                Glide.with(this).load(intent.getStringExtra("image")).apply(RequestOptions()
                    .centerCrop().dontAnimate()
                    .dontTransform()).into(iv_chat_profile)
            }
            // Tapping the avatar opens the partner's profile with userId set to fromId and from
            // set to chat.
            iv_chat_profile.setOnClickListener {
                val intent = Intent(this, OtherProfileViewActivity::class.java)
                intent.putExtra("userId", fromId)
                intent.putExtra("from", "chat")
                startActivity(intent)
            }
            setListener()

            myReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        // A null action throws here and is caught below. The IntentFilter already
                        // limits deliveries to the message_rec action.
                        val action = intent.action!!
                        if (action.equals("message_rec", ignoreCase = true)) {
                            updateUIncomingMessage(intent)
                        }
                    } catch (ae: Exception) {
                        ae.printStackTrace()
                    }
                }
            }

        } catch (ae: Exception) {
            ae.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Paired with the unregister in onPause, so broadcasts reach the list only while the
            // activity is in the foreground.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                myReceiver,
                IntentFilter("message_rec")
            )
        } catch (ae: Exception) {
            ae.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                myReceiver
            )
        } catch (ae: Exception) {
            ae.printStackTrace()
        }
    }

    /**
     * super finishes the activity first. When it was opened with a non-empty from extra,
     * DashboardActivity is then started with type=chat.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (from.isNotEmpty()) {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.putExtra("type", "chat")
            startActivity(intent)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        savePreferences(this, "chat_active", true)
    }


    private fun updateUIncomingMessage(intent: Intent) {

        try {

            // The data extra must be a JSON string holding a message_list array. Anything else
            // throws, is caught, and leaves the list unchanged.
            if (intent.hasExtra("data")) {

                val o = JSONObject(intent.getStringExtra("data"))

                val gson = GsonBuilder().setPrettyPrinting().create()
                val arraySecondList: List<ChatList> = gson.fromJson(
                    o.getJSONArray("message_list").toString(),
                    object : TypeToken<List<ChatList>>() {

                    }.type
                )


                // Reversing, appending and reversing again puts the new messages at the front.
                // Example: the list [C,B,A] becomes [A,B,C], then [A,B,C,D,E], then [E,D,C,B,A].
                arrayMessageHistory.reverse()
                arrayMessageHistory.addAll(arraySecondList)
                arrayMessageHistory.reverse()
                if (adapter != null)
                    adapter!!.notifyDataSetChanged()
                // Position 0 is the newest message, drawn at the bottom of the reversed layout.
                findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Clears the state written in onCreate and onStart. The receiver was normally already
            // unregistered in onPause; any exception from this second unregister is caught.
            savePreferences(this, "chat_active", false)
            savePreferences(this, "from_id", "")
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                myReceiver
            )
        } catch (ae: Exception) {
            ae.printStackTrace()
        }
    }

    private fun setListener() {
        // A missing view leaves fab null, so the listener is skipped instead of
        // throwing.
        val fab = this.fabSendMessage

        fab?.setOnClickListener {
            // Checks the untrimmed text. sendMessage trims it only when it builds the request.
            if (edtMessage.text.toString().isNotEmpty())
                sendMessage()
        }

        // Unlike onBackPressed, this only finishes the activity and never opens DashboardActivity.
        rl_back.setOnClickListener {
            finish()
        }
        edtMessage.setOnEditorActionListener(object: TextView.OnEditorActionListener {


            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // Like the send button, the Done key sends only when the
                // field holds at least one character.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (edtMessage.text.toString().isNotEmpty())
                        sendMessage()
                    // Returns true so the Done action counts as handled even when nothing was
                    // sent. Other actions return false and fall through to default handling.
                    return true
                }
                return false
            }

        })
    }


    @SuppressLint("WrongConstant")
    private fun setAdapter() {
        try {
            // The third argument turns on reverse layout, so position 0 is drawn at the bottom.
            // That is why the newest message is kept at index 0.
            linearLayoutManager = LinearLayoutManager(
                applicationContext,
                LinearLayoutManager.VERTICAL, true
            )
            // The reversed layout alone keeps a short conversation anchored to the bottom edge;
            // stackFromEnd on top of it would anchor it to the top.
            linearLayoutManager?.stackFromEnd = false

            findViewById<RecyclerView>(R.id.recycler_view_chat)?.layoutManager = linearLayoutManager
            adapter = MessageAdapter(applicationContext, arrayMessageHistory)
            findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(0)

            findViewById<RecyclerView>(R.id.recycler_view_chat).addOnLayoutChangeListener(
                object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Fires when the list's bottom edge moves up, meaning its height shrank.
                        // For example, a bottom that goes from 1800 to 1100 qualifies. After a 100
                        // ms delay the list smooth-scrolls back to position 0.
                        if (bottom < oldBottom) {
                            findViewById<RecyclerView>(R.id.recycler_view_chat).postDelayed(
                                Runnable {
                                    findViewById<RecyclerView>(R.id.recycler_view_chat).smoothScrollToPosition(
                                        0
                                    )
                                },
                                100
                            )
                        }
                    }
                })
            // The adapter is attached last, after the layout manager and the layout listener are
            // in place.
            findViewById<RecyclerView>(R.id.recycler_view_chat).adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    internal fun callChatHistory() {
        try {
            /*check for network*/
            if (verifyAvailableNetwork(this)) {
                // Requests all messages between the stored userId and fromId.
                val chatResponse = ApiProvider.provideApi().getallchartmessagebysender(
                    loadPreferences(
                        this,
                        "userId"
                    ), fromId
                )
                // The four callbacks are the result handler, the error handler, and two more that
                // here show and hide the progress bar.
                Network.request(
                    chatResponse,
                    {
                        // Runs first on every result, so the bar is hidden whichever branch
                        // follows.
                        hideProgress()
                        if (it.status == "success" && it.errorCode == 0) {
                            // The server marks an empty thread with this message text. That case
                            // and an empty messageList both leave the current list untouched.
                            if (!it.message.equals("data no found", ignoreCase = true)) {
                                if (it.messageList.isNotEmpty()) {
                                    if (!intent.hasExtra("image"))
                                        Glide.with(this).load(it.messageList[0].thumbnail_url)
                                            .apply(
                                                RequestOptions()
                                                    .centerCrop().dontAnimate().dontTransform()
                                            ).into(iv_chat_profile)

                                    if (!intent.hasExtra("name")) {
                                        val tv_title: TextView = findViewById(R.id.tv_title)
                                        tv_title.text = it.messageList[0].sender_name
                                    }

                                    // The load replaces rather than merges. Messages added earlier
                                    // from broadcasts or sends are dropped and rebuilt from the
                                    // server list. Example: a server list [A,B,C] is stored as
                                    // [C,B,A].
                                    if (arrayMessageHistory.isNotEmpty()) {
                                        arrayMessageHistory.clear()
                                    }
                                    arrayMessageHistory.addAll(it.messageList)
                                    arrayMessageHistory.reverse()

                                    if (adapter != null)
                                        adapter!!.notifyDataSetChanged()
                                    findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(
                                        0
                                    )

                                    // Receives the server's own list, not arrayMessageHistory, so
                                    // the reverse above does not change its order.
                                    callReadMessage(it.messageList)
                                }
                            } else {
                                hideProgress()
                            }
                        } else {
                            hideProgress()
                            toast(this, it.message, Toast.LENGTH_LONG)
                        }

                    },
                    {
                        hideProgress()
                        try {
                            // The dialog text depends on the exception type. A timeout shows
                            // str_timeout, UnknownHostException and ConnectException share
                            // str_connection, and anything else shows str_fail. The first
                            // positiveButton call sets the label; the second sets the click, which
                            // dismisses the dialog and reloads the history.
                            when (it) {
                                is SocketTimeoutException -> {
                                    MaterialDialog(this).show {
                                        this.message(R.string.str_timeout)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                                is UnknownHostException -> {
                                    MaterialDialog(this).show {
                                        this.message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                                is ConnectException -> {
                                    MaterialDialog(this).show {
                                        this.message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                                else -> {
                                    MaterialDialog(this).show {
                                        this.message(R.string.str_fail)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                            }

                        } catch (ae: Exception) {
                            ae.printStackTrace()
                        }
                    },
                    { showProgress() },
                    { hideProgress() }
                )
            } else {
                // When offline, only a toast is shown. No request is made and no retry is offered.
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (ae: Exception) {
            try {
                ae.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun callReadMessage(messageList: List<ChatList>) {
        try {
            /*check for network*/
            if (verifyAvailableNetwork(this)) {
                // Collects the ids of messages whose is_read is the string 0. Example: id 5 with
                // is_read 0 and id 6 with is_read 1 give [5]. A non-numeric id makes toInt throw;
                // the catch below handles it, and no request is sent.
                val unreadIds: ArrayList<Int> = ArrayList()
                for (i in messageList.indices) {
                    if (messageList[i].is_read == "0") {
                        unreadIds.add(messageList[i].id.toInt())
                    }
                }

                // The request is built and sent even when unreadIds is empty.
                val readMessageRequest = ReadMessageRequest(
                    unreadIds,
                    loadPreferences(this, "userId")
                )
                Timber.e("Send " + unreadIds.toString())
                val readResponse = ApiProvider.provideApi().ReadMessages(readMessageRequest)
                // Nothing is done with the reply; all four callbacks ignore it.
                Network.request(
                    readResponse,
                    {
                        if (it.status == "success") {
                            if (it.errorCode == 0) {
                            }
                        }
                    },
                    {
                    },
                    {},
                    {}
                )
            } else {
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (ae: Exception) {
            try {
                ae.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * findViewById gives null if the layout has no progress view, and then nothing happens.
     */
    internal fun hideProgress() {
        try {
            val progressBar = findViewById<ProgressBar>(R.id.progress)
            if (progressBar != null) {
                progressBar.visibility = View.GONE
            }
        } catch (ae: Exception) {
            ae.printStackTrace()
        }
    }

    /**
     * Mirrors hideProgress, including the null check for a missing view.
     */
    private fun showProgress() {
        try {
            val progressBar = findViewById<ProgressBar>(R.id.progress)
            if (progressBar != null) {
                progressBar.visibility = View.VISIBLE
            }
        } catch (ae: Exception) {
            ae.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    private fun sendMessage() {
        try {
            /*check for network*/
            if (verifyAvailableNetwork(this)) {
                // The arguments are, in order, the partner id, the user's own userId, and the
                // trimmed text.
                val response = ApiProvider.provideApi().insertmessage(
                    fromId,
                    loadPreferences(this, "userId"),
                    edtMessage.text.toString().trim()
                )
                Network.request(
                    response,
                    {
                        hideProgress()
                        // The field is cleared only when the server accepts the message. On a
                        // refusal or a network error the typed text stays, so it can be sent again.
                        if (it.status == "success" && it.errorCode == 0) {
                            edtMessage.setText("")
                            // Messages returned in messageList go to the front of
                            // arrayMessageHistory through the same reverse, addAll, reverse steps
                            // as updateUIncomingMessage.
                            if (!it.message.equals("data no found", ignoreCase = true)) {
                                if (it.messageList.isNotEmpty()) {
                                    arrayMessageHistory.reverse()
                                    arrayMessageHistory.addAll(it.messageList)
                                    arrayMessageHistory.reverse()
                                    if (adapter != null)
                                        adapter!!.notifyDataSetChanged()
                                    findViewById<RecyclerView>(R.id.recycler_view_chat).scrollToPosition(
                                        0
                                    )
                                }
                            }
                        } else {
                            toast(this, it.message, Toast.LENGTH_LONG)
                        }

                    },
                    {
                        try {
                            // The retry here calls callChatHistory, so it reloads the thread
                            // instead of resending. The typed text stays in edtMessage because it
                            // is cleared only on success.
                            when (it) {
                                is SocketTimeoutException -> {
                                    MaterialDialog(this).show {
                                        message(R.string.str_timeout)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                                is UnknownHostException -> {
                                    MaterialDialog(this).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                                is ConnectException -> {
                                    MaterialDialog(this).show {
                                        message(R.string.str_connection)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                                else -> {
                                    MaterialDialog(this).show {
                                        message(R.string.str_fail)
                                        positiveButton(R.string.str_retry)
                                        positiveButton(click = {
                                            it.dismiss()
                                            callChatHistory()
                                        })
                                    }
                                }
                            }
                        } catch (ae: Exception) {
                            ae.printStackTrace()
                        }
                    },
                    { },
                    { }
                )
            } else {
                // When offline, the toast is the only feedback, and the typed text stays in the
                // field.
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (ae: Exception) {
            try {
                ae.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
