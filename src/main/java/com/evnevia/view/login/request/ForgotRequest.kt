/*
 * Data holder carrying only a nullable email for the forgot request.
 */
package com.evnevia.view.login.request

data class ForgotRequest(
        val email:String?
)
