/*
 * Holds three product identifiers, each chosen when the class loads by whether LQKVersion reports
 * the lite edition.
 */
package com.ixsalia.pos.appinfo;

import com.ixsalia.basic.LQKVersion;

/**
 * APP 内部的一些ID，集中在一起调整，按版本取不同的值。
 */
public class AppIds {
    public static String productId = LQKVersion.isLiteEdition() ? "30066":"40012";
    public static String productType = LQKVersion.isLiteEdition() ? "2":"1";
    public static String productCode = LQKVersion.isLiteEdition() ? "30067" : "40013" ;

}
