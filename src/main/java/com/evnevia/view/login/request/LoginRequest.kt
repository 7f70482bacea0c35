/*
 * Fields of a login request; the social flag and the coordinates are all held as strings.
 */
package com.evnevia.view.login.request

data class LoginRequest(
        val device_id:String,
        val is_social:String,
        val latitude: String,
        val longitude: String,
        val password:String,
        val username:String
)
