/*
 * Adapts a Kotlin function of Any? to RxJava's Consumer, so it can be passed wherever a subscriber
 * callback is expected.
 */
package com.evnevia.view.signup

import io.reactivex.functions.Consumer

/**
 * Lets a Kotlin function act as an RxJava Consumer and passes each value, including null, straight
 * through.
 */
internal class SignUpConsumerFunctionWrapper(private val function: (Any?) -> Unit) : Consumer<Any> {
    override fun accept(value: Any?) {
        function.invoke(value)
    }
}
