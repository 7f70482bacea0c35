/*
 * Adapts a Kotlin function to an RxJava Function and returns the function's result unchanged.
 */
package com.evnevia.view.login

import io.reactivex.functions.Function

class FunctionWrapper(private val function: (Any) -> Any) : Function<Any, Any>{
    override fun apply(t: Any): Any {
        return function(t)
    }
}
