package com.ixsalia.member.setting;

/**
 * One group of member settings: a page keeps the saved copy and an edited clone, and compares them
 * with equals to tell unsaved edits.
 */
public interface SettingEntity extends Cloneable {
    SettingEntity clone();
}
