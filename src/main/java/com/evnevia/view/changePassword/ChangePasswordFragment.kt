package com.evnevia.view.changePassword

/**
 * Argument bundle keys; whoever writes and reads the arguments must use these exact strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
