/*
 * Hosts FragmentIntroPLPitchPage in a view-binding layout: onCreate inflates the binding, sets its
 * root as content and then places the fragment.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.fragments.FragmentIntroPLPitchPage
import com.lorvinor.olamoneyrest.databinding.ActivityPitchPageBinding

class PLPitchPageActivity : AppCompatActivity(){
    val TAG = "PLPitchPageActivity"
    private var binding: ActivityPitchPageBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPitchPageBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        launchRespectiveFragment()
    }

    private fun launchRespectiveFragment() {
        // This runs on every onCreate, including recreation after a configuration change, so
        // replace puts a fresh fragment in fragment_container each time.
        val fragment: Fragment = FragmentIntroPLPitchPage()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment).commit()
    }
}
