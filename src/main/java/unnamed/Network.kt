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
        launch(UI) {
            doOnSubscribe?.invoke()
            try {
                // the call is only awaited when there is a success callback
                success?.invoke(call.await())
            } catch (e: Throwable) {
                error?.invoke(e)
            } finally {
                doOnTerminate?.invoke()
            }

        }
    }

}
