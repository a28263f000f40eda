/*
 * Declares an empty marker interface that has no members.
 */
package com.ixsalia.pos.industry.weiorder.advertisement

interface RegisterMarker
