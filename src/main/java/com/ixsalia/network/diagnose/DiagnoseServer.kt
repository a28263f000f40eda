package com.ixsalia.network.diagnose

/** A server check's target, given as the domain setting it reads. */
class DiagnoseServer(private val domain: () -> String) : ServerAddressProvider {
    override fun address(): String = domain()
}
