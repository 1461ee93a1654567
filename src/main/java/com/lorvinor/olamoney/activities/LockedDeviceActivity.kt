/*
 * Shows a locked-device screen with an unlock button and handles back presses. Tapping unlock
 * calls DeviceLockHandler.setForceDeviceLock(true) and closes this screen. Pressing back twice
 * within two seconds finishes the task's activities and ends the process, while a single press
 * only shows a toast.
 */
package com.lorvinor.olamoney.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.utils.DeviceLockHandler

class LockedDeviceActivity: AppCompatActivity() {

    lateinit var mUnlockButton: AppCompatTextView
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always falls
     * outside the window.
     */
    var mBackPressTime: Long = 0

    val mClickListener = View.OnClickListener {
        when (it?.id) {
            R.id.unlock_button -> {
                DeviceLockHandler.setForceDeviceLock(true)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locked_device)
        mUnlockButton = findViewById(R.id.unlock_button)

        mUnlockButton.setOnClickListener(mClickListener)
    }

    override fun onBackPressed() {
        // double press on back exits the app
        if (System.currentTimeMillis() - mBackPressTime <= 2000) {
            finishAffinity()
            // finishAffinity closes the task's activities first, then System.exit(0) ends the
            // process.
            System.exit(0)
        } else {
            mBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "Press back button again to exit", Toast.LENGTH_SHORT).show()
        }
    }
}
