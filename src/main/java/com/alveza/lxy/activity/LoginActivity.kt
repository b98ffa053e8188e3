/*
 * Drives sign-in with a username, password and verification code through LoginViewModel. Tapping
 * the code link checks name and password, then asks the view model for a code. On success the
 * returned sessionid is stored and a countdown starts; its values arrive through phoneLiveData and
 * relabel and lock the link until "-1" arrives. Tapping login needs name, password, code and that
 * sessionid. A state of 2 from the login subject saves the account, with the typed name, into
 * UserSession and then loads the hall list. Whether that load succeeds or fails, the main screen
 * opens and this one finishes.
 */
package com.alveza.lxy.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import app.util.HallManager
import app.util.IntentHelper
import app.util.autoDispose
import app.viewmodel.LoginViewModel
import com.alveza.datasdk.model.HallsModel
import com.alveza.datasdk.rxutils.CallbackListener
import com.alveza.datasdk.rxutils.InterfaceBase
import com.alveza.datasdk.rxutils.RxCallback
import com.alveza.datasdk.rxutils.RxHelper
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity
import com.hjq.toast.ToastUtils
import app.core.base.helper.UserSession
import io.reactivex.functions.Consumer
import ui.callback.ClickDebounceListener

//登录

class LoginActivity() : BaseActivity() {
    /**
     * mName and mPassWord are set only inside checkNameAndPas, and mVcode only inside checkCode;
     * reading any of them earlier throws. The login subscriber can use mName because a login only
     * starts after checkNameAndPas has passed.
     */
    lateinit var mName: String
    lateinit var mPassWord: String
    lateinit var mVcode: String
    /**
     * This stays empty until a code request succeeds, and checkCode refuses to log in while it is
     * empty, so a code must be fetched on this screen first.
     */
    var sessionid = ""

    lateinit var mLoginViewModel: LoginViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        headBar.setTitle("登录")
        initEvent()
    }

    fun initEvent() {
        //用户登录
        mLoginViewModel = LoginViewModel(mActivity)
        mLoginViewModel.getLoadingSubject().`as`(autoDispose(this)).subscribe(Consumer { state ->
            if (state.state != 2) {//交易成功代码为2
                ToastUtils.show(state.extra)
            } else {
                // The typed name is written into the account before it is saved, so the stored
                // session carries the username entered here.
                mLoginViewModel.account.userno=mName
                UserSession.save(mLoginViewModel.account)
                getHallData(this)
            }
        })

        //获取验证码
        mLoginViewModel.getLoadingGetVcodeSubject().`as`(autoDispose(this)).subscribe(Consumer { state ->
            if (state.state != 2) {
                ToastUtils.show(state?.extra)
            } else {
                // A null sessionid becomes empty, which later makes checkCode ask for a new code.
                sessionid = mLoginViewModel.vscodeModel.sessionid ?: ""
                ToastUtils.show(state?.extra)
                mLoginViewModel.startCountdown()
            }
        })
        //手机验证码
        mLoginViewModel.phoneLiveData.observe(this, object : Observer<String?> {
            override fun onChanged(count: String?) {
                // The string "-1" marks the end of the countdown. Any other value becomes the
                // link's label while the link stays disabled.
                if (TextUtils.equals(count, "-1")) {
                    findViewById<TextView>(R.id.txt_getcode).setText("获取验证码")
                    findViewById<TextView>(R.id.txt_getcode).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.txt_getcode).isEnabled = false
                    findViewById<TextView>(R.id.txt_getcode).setText(count)
                }
            }
        })

        findViewById<TextView>(R.id.txt_getcode).setOnClickListener(object : ClickDebounceListener() {
            override fun onClick(view: View?) {
                super.onClick(view)
                findViewById<TextView>(R.id.txt_getcode).isEnabled = false  //先及时变灰色,再走验证
                if (checkNameAndPas()) {
                    mLoginViewModel.fetchVcode(mName, mPassWord)
                }
            }
        })
        findViewById<Button>(R.id.btn_login).setOnClickListener(View.OnClickListener {
            // && short-circuits, so checkCode runs only after name and password pass, and at most
            // one toast appears per tap.
            if (checkNameAndPas() && checkCode()) {
                mLoginViewModel.login(mName, mPassWord, sessionid, mVcode)
            }
        })
        findViewById<TextView>(R.id.tv_privacy_agreement).setOnClickListener(View.OnClickListener {
            IntentHelper.openWebView(
                    this,
                    "",
                    "http://api.service.example/about/" + 2 + ".html"
            )
        })

        findViewById<TextView>(R.id.tv_user_service).setOnClickListener(View.OnClickListener {
            IntentHelper.openWebView(
                    this, "", "http://api.service.example/about/" + 1 + ".html"
            )
        })
    }

    //校验用户名密码
    fun checkNameAndPas(): Boolean {
        mName = findViewById<EditText>(R.id.edt_username).getText().toString()
        mPassWord = findViewById<EditText>(R.id.edt_password).getText().toString()
        if (TextUtils.isEmpty(mName)) {
            ToastUtils.show("请输入用户名")
            return false
        }
        if (TextUtils.isEmpty(mPassWord)) {
            ToastUtils.show("请输入密码")
            return false
        }
        return true
    }

    //校验验证码
    fun checkCode(): Boolean {
        mVcode = findViewById<EditText>(R.id.edt_vcode).getText().toString()
        if (TextUtils.isEmpty(mVcode)) {
            ToastUtils.show("请输入验证码")
            return false
        }
        if (TextUtils.isEmpty(sessionid)) {
            ToastUtils.show("请重新获取验证码")
            return false
        }
        return true
    }


    //获取展厅信息
    fun getHallData(listener: InterfaceBase) {
        RxHelper.getInstance().enqueue(listener, RxHelper.apiService().halls, object : RxCallback<HallsModel?>() {
            override fun onSuccess(data: HallsModel?, body: CallbackListener.EntityBody?) {
                // Halls are saved and the main screen opened only when the reply carries non-null
                // data.
                data?.let {
                    HallManager.saveHalls(it)
                    IntentHelper.openMain(mActivity, false)
                    finish()
                }
            }

            // A failed hall load does not block entry: the main screen still opens and this screen
            // finishes.
            override fun onFailure(StatusMsg: String?, StatusCode: Int) {
                IntentHelper.openMain(mActivity, false)
                finish()
            }
        })
    }

    override fun showHeadBar(): Boolean {
        return true
    }

    override fun showBackButton(): Boolean {
        return false
    }

    override fun showVLine(): Boolean {
        return false
    }
}
