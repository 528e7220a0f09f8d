/*
 * Shows the start screen: initData hides the back control, writes a fixed text into tv_content,
 * titles the top bar and adds a right text button. That button opens HomeActivity, and onClick
 * does the same for a view with id tv_go_home.
 */
package com.example.gexiaotu

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.example.gexiaotu.activity.HomeActivity
import com.example.gexiaotu.base.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), View.OnClickListener {

    // Holds the result of the last getA check and is true before any call.
    var name:Boolean = true

    override fun initData() {
        setBack(false)
        val str = tv_content.text.toString()

        if(getA(str)){
            tv_content.text = "1111"
        }
        tv_content.text = "1122"
        top_bar.setTitle("标题")
        top_bar.addRightTextButton("标题", R.id.right_btn).setTextColor(Color.WHITE)

        // Looked up by the same id given to addRightTextButton, so the click listener lands on the
        // button the top bar created.
        val mRightTV: TextView = findViewById(R.id.right_btn)
        mRightTV.setOnClickListener {
            startActivity(Intent(getContext(),HomeActivity::class.java))
        }
    }

    // True only when str is exactly "123"; the result is also stored in name.
    private  fun getA(str: String):Boolean{
        name = str == "123"
        return name
    }

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_go_home -> {
                startActivity(Intent(getContext(),HomeActivity::class.java))
            }
        }
    }
}
