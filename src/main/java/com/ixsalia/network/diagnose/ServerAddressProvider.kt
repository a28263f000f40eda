package com.ixsalia.network.diagnose

/** The address of a server to diagnose; read when the check runs, so a domain change is seen. */
fun interface ServerAddressProvider {
    fun address(): String
}
