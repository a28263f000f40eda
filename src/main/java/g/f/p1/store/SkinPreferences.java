/*
 * Stores skin display names keyed by numeric id in a private SharedPreferences file, through a
 * lazily created shared instance.
 */
package g.f.p1.store;

import android.content.Context;

public class SkinPreferences {

    private static volatile SkinPreferences sInstance;
    private Context context;

    public SkinPreferences(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept, and
     * later contexts are ignored.
     */
    public static SkinPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SkinPreferences.class) {
                if (sInstance == null) {
                    sInstance = new SkinPreferences(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取皮肤名称
     */
    public String getSkinName(long skinId) {
        // An unknown id yields an empty string, the same value clearSkinName writes.
        return context.getSharedPreferences("LqkSkinInfo", Context.MODE_PRIVATE).getString("SkinName_" + skinId, "");
    }

    /**
     * 保存皮肤名称
     */
    public void setSkinName(String name, long skinId) {
        // commit writes synchronously, blocking the calling thread until the file is saved.
        context.getSharedPreferences("LqkSkinInfo", Context.MODE_PRIVATE).edit().putString("SkinName_" + skinId, name).commit();
    }

    public void clearSkinName(long skinId) {
        setSkinName("", skinId);
    }
}
