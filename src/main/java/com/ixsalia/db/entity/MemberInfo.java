/*
 * Immutable member record used to build the display name and address strings for a phone order.
 * The short constructor delegates to the full one with null card number, rank, birthday and
 * balance. The full one stores most arguments unchanged but passes birthday through
 * BirthdayFormatter. Both helper methods read only the instance passed to them, not the receiver.
 */
package com.ixsalia.db.entity;

import android.content.Context;

import com.ixsalia.db.R;
import com.ixsalia.util.helpers.GenderUtils;

import java.io.Serializable;

/**
 * 会员信息
 */
public class MemberInfo implements Serializable {
    public final long ID;
    public final String name;
    public final String phone;
    public final int gender;
    public final String area;
    public final String address;
    public final String landMark;
    public final String cardNo;
    public final String balance;
    public final String birthday;
    public final String memberRank;

    public MemberInfo(long ID, String name, String phone, int gender, String area, String address, String landMark) {
        // The nulls fill cardNo, memberRank, birthday and balance in the full constructor's
        // parameter order, which differs from the field declaration order.
        this(ID, name, phone, gender, area, address, landMark, null, null, null, null);
    }


    /**
     * 返回 area`address`landMark
     */
    public String getPhonerAddress(MemberInfo mMemberInfo) {
        // Parts are joined with backticks, e.g. area "A", address "B", landMark "C" gives "A`B`C";
        // a null part becomes the text "null" through string concatenation.
        return mMemberInfo.area + "`" + mMemberInfo.address + "`" + mMemberInfo.landMark;
    }

    public String getPhonerName(MemberInfo mMemberInfo, Context context) {
        // Any gender value that GenderUtils.isMale rejects falls to the female title.
        if (GenderUtils.isMale(mMemberInfo.gender)) {
            return mMemberInfo.name + " " + context.getString(R.string.telephone_gender_male);//先生
        } else {
            return mMemberInfo.name + " " + context.getString(R.string.telephone_gender_female);//女士
        }
    }

    public MemberInfo(long ID, String name, String phone, int gender, String area, String address, String landMark, String cardNo, String memberRank, String birthday, String balance) {
        this.ID = ID;
        this.name = name;
        this.phone = phone;
        this.gender = gender;
        this.area = area;
        this.address = address;
        this.landMark = landMark;
        this.cardNo = cardNo;
        this.balance = balance;
        // The stored birthday is the formatter's result, so it may differ from the argument.
        this.birthday = BirthdayFormatter.settingBirthday(birthday);
        this.memberRank = memberRank;
    }
}
