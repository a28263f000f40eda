/*
 * Three source-retention marker annotations for method codes, connection states and machine types;
 * they declare no members and exist only in source.
 */
package com.ixsalia.ordertool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OrderConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface MethodType {}


    /**
     * 表示和收银机的不同的连接状态类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectType {
    }


    /**
     * 收银机类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MachineType {
    }

}
