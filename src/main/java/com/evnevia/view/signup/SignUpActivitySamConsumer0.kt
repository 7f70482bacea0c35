package com.evnevia.view.signup

import io.reactivex.functions.Consumer

/**
 * Lets a Kotlin function act as an RxJava Consumer and passes each value, including null, straight
 * through.
 */
internal class SignUpActivitySamConsumer0(private val function: Function1<Any?, Unit>) : Consumer<Any> {
    override fun accept(value: Any?) {
        function.invoke(value)
    }
}
