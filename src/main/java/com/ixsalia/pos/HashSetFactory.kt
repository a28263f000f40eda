/*
 * A singleton function object that returns a new, empty HashSet<String> on each call.
 */
package com.ixsalia.pos

object HashSetFactory : () -> HashSet<String> {
    override fun invoke() = HashSet<String>()
}
