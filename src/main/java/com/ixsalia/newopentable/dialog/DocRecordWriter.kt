/*
 * Declares DocRecordWriter as an interface with no members to implement.
 */
package com.ixsalia.newopentable.dialog

interface DocRecordWriter {
}
