/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * looking up its static get or getInt method. An IllegalArgumentException is passed to the caller,
 * and any other failure returns the given default.
 */
package com.ixsalia.util.numeral

/**
 * 读取{@link android.os.SystemProperties SystemProperties}属性
 */
object SystemPropertyReader {
    @JvmField
    val instance = this

    /**
     * 获取SystemProperties.get
     * 反射出SystemProperties类中含有get(String,String)方法，并且是public
     */
    @Throws(IllegalArgumentException::class)
    fun getProperty(key: String, def: String): String {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))
            // get is static, so invoke ignores its first argument.
            get.invoke(c, *arrayOf<Any>(key, def)) as String
        } catch (iae: IllegalArgumentException) {
            // An IllegalArgumentException reaches the caller. Any other failure, such as a missing
            // class or method or an exception wrapped by invoke, gives def.
            throw iae
        } catch (e: Exception) {
            def
        }
    }

    @Throws(IllegalArgumentException::class)
    fun getPropertyInt(key: String, def: Int): Int? {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            // Int::class.java is the primitive int class, which the getInt(String, int) signature
            // needs for the lookup.
            val get = c.getMethod("getInt", *arrayOf<Class<*>>(String::class.java, Int::class.java))
            // A null or non-Int result fails the cast and falls through to def, so this method
            // never returns null despite its Int? type.
            get.invoke(c, *arrayOf<Any>(key, def)) as Int
        } catch (iae: IllegalArgumentException) {
            throw iae
        } catch (e: Exception) {
            def
        }
    }
}
