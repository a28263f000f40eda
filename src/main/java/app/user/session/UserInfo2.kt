/*
 * Default getters give implementers the user's phone, password and shop id, read from the
 * preference manager on every access.
 */
package app.user.session

import com.ixsalia.basic.RootApplication

interface UserInfo2 {

    val userPhone: String get(){
        return RootApplication.getIxsaliaPreferenceManager().userPhone
    }

    val userPassword: String get(){
        return RootApplication.getIxsaliaPreferenceManager().userPassword
    }

    val shopId: String get(){
        return RootApplication.getIxsaliaPreferenceManager().shopId
    }
}
