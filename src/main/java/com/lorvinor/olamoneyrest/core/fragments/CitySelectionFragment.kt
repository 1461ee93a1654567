/*
 * Shows the chosen state and city and turns taps into launchScreen requests with action ids on the
 * activity-scoped BBPSViewModel. onCreateView inflates the layout, binds the views and registers
 * listeners. onResume then copies mSelectedState and mSelectedCity into the two fields, so values
 * set in the view model while the fragment was paused show on return. City search opens only once
 * a state is filled in, and continue needs both fields.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton

class CitySelectionFragment : Fragment() {

    lateinit var mView: View
    lateinit var mToolbar: Toolbar
    lateinit var mHeader: AppCompatTextView
    lateinit var mStateText: AppCompatEditText
    lateinit var mCityText: AppCompatEditText
    lateinit var mProgressButton: ProgressButton
    lateinit var mViewModel: BBPSViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_city_selection, container, false)
        // Because it is scoped to the activity, this fragment shares one instance with everything
        // else that takes it from the same activity.
        mViewModel = ViewModelProvider(requireActivity()).get(BBPSViewModel::class.java)
        mHeader = mView.findViewById(R.id.utility_bbps_header)
        mToolbar = mView.findViewById(R.id.toolbar)
        mStateText = mView.findViewById(R.id.et_state)
        mCityText = mView.findViewById(R.id.et_city)
        mProgressButton = mView.findViewById(R.id.continue_button)

        // This must run after the findViewById calls, because it reads lateinit views and would
        // otherwise throw UninitializedPropertyAccessException.
        setUpListeners()

        return mView
    }

    private fun checkInitialSelections() {
        val viewModel = mViewModel
        mStateText.setText(viewModel.mSelectedState)
        mCityText.setText(viewModel.mSelectedCity)
    }

    override fun onResume() {
        super.onResume()

        checkInitialSelections()
    }

    private fun setUpListeners() {
        mToolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        mStateText.setOnClickListener(mClickListener)
        mCityText.setOnClickListener(mClickListener)
        mProgressButton.setOnClickListener(mClickListener)
    }

    private val mClickListener: View.OnClickListener = View.OnClickListener { view: View? ->
        when (view?.id) {
            R.id.et_state -> mViewModel.launchScreen(R.id.state_search_clicked);
            // A text of "" has length 0, so the tap is ignored. A null text gives null, which is
            // not 0, so the tap counts as filled.
            R.id.et_city -> if (mStateText.text?.length != 0) mViewModel.launchScreen(R.id.city_search_clicked)
            R.id.continue_button -> if (mStateText.text?.length != 0 && mCityText.text?.length != 0)
                mViewModel.launchScreen(R.id.action_city_selected);
        }
    }
}
