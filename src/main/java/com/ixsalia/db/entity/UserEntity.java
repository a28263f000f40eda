/*
 * Holds a user's ID, name, phone and an optional password, which is null with the three-argument
 * constructor. The two DialogItem text methods fall back to the phone when the name is null or
 * empty.
 */
package com.ixsalia.db.entity;

import com.ixsalia.db.dialog.DialogItem;

public class UserEntity implements DialogItem {
    long ID;
    String name;
    String phone;
    String passWord;

    public long getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public UserEntity(long ID, String name, String phone) {
        this(ID, name, phone, null);
    }

    public UserEntity(long ID, String name, String phone, String passWord) {
        this.ID = ID;
        this.name = name;
        this.phone = phone;
        this.passWord = passWord;
    }

    @Override
    public long getIdOfItem() {
        return this.ID;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        // An empty name gives the phone alone, and a name equal to the phone also gives the phone
        // alone. Any other name gives the phone, two spaces, then the name: phone "12345" with
        // name "Cashier" gives "12345  Cashier".
        return this.name == null || this.name.length() == 0 ? this.phone : ((this.name.equals(this.phone)) ? this.phone : this.phone + "  " + this.name);
    }

    @Override
    public CharSequence getTextOfTextView() {
        // Shows the name, or the phone when the name is null or empty.
        return this.name == null || this.name.length() == 0 ? this.phone : this.name;
    }
}
