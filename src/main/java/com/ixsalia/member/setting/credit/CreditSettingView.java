/*
 * Callbacks the presenter uses to put credit settings on screen.
 */
package com.ixsalia.member.setting.credit;

public interface CreditSettingView {

	void showCreditLimit(double creditLimit);

	void showAllowNegative(boolean allowNegative);
}
