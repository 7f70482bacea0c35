/*
 * Runs a Deferred request on the UI coroutine dispatcher and reports the outcome through optional
 * callbacks, with start and finish hooks around it. The extension form forwards to the same
 * function.
 */
package unnamed

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

object Network {

    fun <T> request(
            call: Deferred<T>,
            success: ((T) -> Unit)?,
            error: ((Throwable) -> Unit)? = null,
            doOnSubscribe: (() -> Unit)? = null,
            doOnTerminate: (() -> Unit)? = null) {
        // Every callback runs on the UI dispatcher, so it can touch views directly.
        launch(UI) {
            doOnSubscribe?.invoke()
            try {
                // the call is only awaited when there is a success callback
                success?.invoke(call.await())
            } catch (e: Throwable) {
                // Catches any Throwable, including one thrown by the success callback itself, and
                // passes it to error; with no error callback it is dropped.
                error?.invoke(e)
            } finally {
                // Runs after success or failure, making it the place to undo state set in
                // doOnSubscribe.
                doOnTerminate?.invoke()
            }

        }
    }

    /**
     * The same request, called on the Deferred itself.
     */
    @JvmName("requestOnDeferred")
    fun <T> Deferred<T>.request(
            success: ((T) -> Unit)?,
            error: ((Throwable) -> Unit)? = null,
            start: (() -> Unit)? = null,
            finish: (() -> Unit)? = null) = request(call = this, success = success, error = error, doOnSubscribe = start, doOnTerminate = finish)

}
