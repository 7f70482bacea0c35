/*
 * An RxJava error consumer for RxGps failures; it is a stateless singleton that any subscription
 * can share.
 */
package com.evnevia.view.signup

import com.github.florent37.rxgps.RxGps
import io.reactivex.functions.Consumer

 /**
  * Every location error is ignored, including missing permission and unavailable Play services, so
  * no message reaches the user.
  */
 object SignUpLocationErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The when has no else branch, so other Throwable types also pass with no effect, and
        // nothing is rethrown.
        when (e) {
            is RxGps.PermissionException -> {
            }//no permission
            is RxGps.PlayServicesNotAvailableException -> {
            }
        }
    }

}
