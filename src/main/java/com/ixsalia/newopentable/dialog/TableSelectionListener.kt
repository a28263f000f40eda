/*
 * An empty marker interface that declares no methods for implementers to provide.
 */
package com.ixsalia.newopentable.dialog

interface TableSelectionListener
