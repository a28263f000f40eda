package com.ixsalia.member.report;

/**
 * A member's initial balance document, as the member document history opens it (VipDocActivity: extras "_id",
 * "nDateTime" and "recharge", its type's name). Not in the first commit: the document is a member charge document,
 * shown as MemberChargeDetailRecord shows one.
 */
public class VipInitialBalanceDetailActivity extends MemberChargeDetailRecord {
}
