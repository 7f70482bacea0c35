/*
 * Declares one no-argument callback, so implementers receive no location data through it.
 */
package com.evnevia.util.listener

interface LocationListener {
    fun locationUpdate()
}
