/*
 * Holds a text field and a button. Once the field is non-empty, a click opens
 * TwoFactorFromCabsActivity with a fixed UserDetails payload in a new, cleared task and waits for
 * its result. One click listener serves both views and branches on the view id.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.TwoFactorConstants
import com.lorvinor.olamoneyrest.databinding.ActivityTemperoryTransactionBinding
import com.lorvinor.olamoneyrest.models.UserDetails

import java.io.Serializable

class TemperoryTransactionActivity : AppCompatActivity() {

    private var binding: ActivityTemperoryTransactionBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemperoryTransactionBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        binding?.tempBtn?.setOnClickListener(mClickListener)
        binding?.tempEditText?.setOnClickListener(mClickListener)
    }

    /**
     * Property initialized at construction, so it already exists when onCreate attaches it.
     */
    private val mClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.otp_resend -> {

            }
            R.id.temp_Btn -> {

                val amtStr = binding?.tempEditText?.text;
                // The typed text only gates the launch; it is not put into the intent.
                if(!TextUtils.isEmpty(amtStr.toString()) ){
                    val intent = Intent()
                    val userDetails = UserDetails("xxxxxx", "2333", "123444", 30000)
                    intent.setClass(applicationContext, TwoFactorFromCabsActivity::class.java)
                    // The cast picks the Serializable overload of putExtra.
                    intent.putExtra(TwoFactorConstants.USER_REQUEST_DATA, userDetails as Serializable)
                    // CLEAR_TASK together with NEW_TASK clears the task the new activity starts in
                    // before it launches.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivityForResult(intent, 2)
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
