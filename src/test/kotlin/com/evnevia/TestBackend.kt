package com.evnevia

import backend.BackendServer

/**
 * The backend stand-in for the tests: started once on a free port of 127.0.0.1, with the app's
 * server setting pointed at it.
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("evnevia.server", it.baseUrl()) }
    }

    /** The seeded state again, before a test. */
    fun reset(): BackendServer = server.also { it.reset() }
}
