package com.ixsalia.member;

import com.ixsalia.member.report.MemberChargeDetailRecord;

/**
 * A member's points document, as the member document history opens it (VipDocActivity: extras "_id" and
 * "nDateTime"). Not in the first commit: the document is a member charge document, shown as MemberChargeDetailRecord
 * shows one.
 */
public class VipPointDetailActivity extends MemberChargeDetailRecord {
}
