package com.ixsalia.newopentable.dialog

/** A source of the shop's table areas (the server's, for AreaRemoteDataSource). */
interface AreaDataSource
