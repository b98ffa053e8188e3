/*
 * Shows a fixed layout titled for the official WeChat account; initEvent attaches no listeners.
 */
package com.alveza.lxy.activity

import android.os.Bundle
import com.alveza.lxy.R
import com.alveza.lxy.app.BaseActivity

class OfficialActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_official)
        headBar.setTitle("官方微信")
        initEvent()
    }

    fun initEvent() {

    }
}
