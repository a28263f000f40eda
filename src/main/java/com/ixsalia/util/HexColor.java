/*
 * Wraps an RGB color as a lower-case "#rrggbb" string; alpha is dropped, so red 255, green 128,
 * blue 0 becomes "#ff8000".
 */
package com.ixsalia.util;

import android.graphics.Color;

public class HexColor {

	private String hex;

    private HexColor(String hex){
        this.hex = hex;
    }

    public static HexColor fromColor(int color){
        int b = Color.blue(color);
        int r = Color.red(color);
        int g = Color.green(color);
        return new HexColor(String.format("#%s%s%s", String.format("%02x", r),
                String.format("%02x", g), String.format("%02x", b)));
    }

    @Override
    public String toString(){
        return hex;
    }
}
