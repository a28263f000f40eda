/*
 * Declares an empty interface with no methods, used only as a type tag.
 */
package com.ixsalia.member.report;

public interface ReportMarker {

}
