/*
 * Wraps a function from Any to Any as an RxJava Function, so it can be used in operators such as
 * map.
 */
package com.evnevia.view.signup

import io.reactivex.functions.Function

/**
 * Lets a Kotlin function act as an RxJava Function, and its return value becomes the mapped item.
 */
internal class SignUpFunctionWrapper(private val function: (Any) -> Any) : Function<Any, Any> {
    override fun apply(value: Any): Any {
        return function.invoke(value)
    }
}
