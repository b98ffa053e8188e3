package app.core.base.helper

import android.content.Context
import android.content.SharedPreferences
import com.alveza.common.utils.Account
import com.alveza.datasdk.rxutils.CommonMap
import com.google.gson.Gson
import lib.base.common.CommonModule

/**
 * The logged-in staff member, kept as JSON in SharedPreferences so that it outlives the process:
 * saved at login, read by every screen, cleared at logout. Logged in means an account is stored.
 * Missing values read as "" (the account as a new Account()).
 */
object UserSession {

    private const val PREFS_NAME = "user_session"
    private const val KEY_ACCOUNT = "account"
    private val gson = Gson()

    init {
        // a session saved by an earlier run goes on carrying its token
        CommonMap.put("token", stored()?.token)
    }

    private fun prefs(): SharedPreferences =
        CommonModule.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun stored(): Account? =
        prefs().getString(KEY_ACCOUNT, null)?.let { gson.fromJson(it, Account::class.java) }

    @JvmStatic
    val isLoggedIn: Boolean
        get() = stored() != null

    @JvmStatic
    fun isLogin(): Boolean = isLoggedIn

    @JvmStatic
    var account: Account
        get() = stored() ?: Account()
        set(value) = save(value)

    @JvmStatic
    fun save(account: Account) {
        prefs().edit().putString(KEY_ACCOUNT, gson.toJson(account)).apply()
        CommonMap.put("token", account.token)
    }

    @JvmStatic
    fun saveAccount(account: Account) = save(account)

    @JvmStatic
    fun clear() {
        prefs().edit().remove(KEY_ACCOUNT).apply()
        CommonMap.put("token", null)
    }

    @JvmStatic
    fun logout() = clear()

    val avatar: String?
        get() = stored()?.avatar

    val userNo: String?
        get() = stored()?.userno

    @get:JvmName("userName")
    val userName: String
        get() = stored()?.name ?: ""

    /** The staff id; the same value is read as uid, user id and staff id. */
    @JvmStatic
    fun getStaffId(): String = stored()?.id ?: ""

    @JvmStatic
    fun getUserId(): String = getStaffId()

    @JvmStatic
    fun getUid(): String = getStaffId()

    @JvmStatic
    fun getUserName(): String = userName

    @JvmStatic
    fun getStaffName(): String = userName
}
