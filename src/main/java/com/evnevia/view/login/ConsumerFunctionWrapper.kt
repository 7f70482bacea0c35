/*
 * Adapts a Kotlin function to an RxJava Consumer and discards the function's return value.
 */
package com.evnevia.view.login

import io.reactivex.functions.Consumer

class ConsumerFunctionWrapper(private val function: (Any?) -> Any) : Consumer<Any>{
    override fun accept(t: Any?) {
        function(t)
    }
}
