/*
 * RxJava error consumer for location lookups that logs only permission failures and takes no
 * action for any other error.
 */
package com.evnevia.view.login

import com.github.florent37.rxgps.RxGps
import io.reactivex.functions.Consumer
import timber.log.Timber

object LocationErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        if (t is RxGps.PermissionException)
            Timber.e("throwable")
        else if (t is RxGps.PlayServicesNotAvailableException) {
        }
    }
}
