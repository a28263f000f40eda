package com.ixsalia.models;

/** Account types of the stored values (ConfigStore.getAccountType). */
public class AppSettings {
    /** The administrator's account type: it sees every warehouse (the warehouse list). */
    public static final int ADMIN_TYPE = 0;
}
