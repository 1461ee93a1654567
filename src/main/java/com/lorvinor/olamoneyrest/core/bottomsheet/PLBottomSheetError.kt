/*
 * Shows a bottom sheet explaining that a permission was denied, with camera-specific or general
 * text chosen by the isFromCamera argument. The CTA click and any value emitted by
 * retake_btn_clicked on the activity-scoped PLViewModel lead to the same action. That action
 * dismisses the sheet, then opens settings through the target fragment when it is a
 * PLAllowPermissionFragment, or else through the host when it is a CameraActivity. With neither,
 * nothing happens.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.fragments.PLAllowPermissionFragment
import com.lorvinor.olamoneyrest.databinding.DialogCameraFailiureBinding
import com.lorvinor.olamoneyrest.kyc.CameraActivity
import com.lorvinor.olamoneyrest.presentation.PLViewModel

/**
 * This class is use to open error bottom sheet for Permissions denied
 */
class PLBottomSheetError() : BottomSheetDialogFragment(),
    View.OnClickListener {
    /**
     * The flag goes into arguments rather than a field, so a sheet recreated through the
     * no-argument constructor reads the same value.
     */
    constructor(IsFromCamera: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("isFromCamera", IsFromCamera) }
    }

    /**
     * IsFromCamera picks the camera-specific header and message; otherwise the general permission
     * text is shown. It is kept in the arguments, so a sheet made again keeps it.
     */
    val IsFromCamera: Boolean
        get() = arguments?.getBoolean("isFromCamera") ?: false
    private lateinit var mDataBinding: DialogCameraFailiureBinding
    private var layoutModel: PLViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Any exception during setup is caught and logged under the tag "Exception: " instead of
        // propagating.
        try {
            mDataBinding = DialogCameraFailiureBinding.inflate(
                inflater,
                container,
                false
            )
            // Scoped to the activity, so the sheet sees the same LiveData the host updates.
            layoutModel = ViewModelProvider(requireActivity()).get(
                PLViewModel::class.java
            )
            mDataBinding.model = layoutModel
            // Setting the lifecycle owner lets the layout's LiveData bindings on model update
            // while the sheet is shown.
            mDataBinding.lifecycleOwner = this

            // Bindings are applied right away, before the header and message texts are set below.
            mDataBinding.executePendingBindings()
            dialog?.setCanceledOnTouchOutside(false)
            if (IsFromCamera) {
                mDataBinding.header.text =
                    resources.getString(R.string.permission_dialog_header_camera)
                mDataBinding.message.text =
                    resources.getString(R.string.permission_dialog_subText_camera)
            } else {
                mDataBinding.header.text = resources.getString(R.string.permission_dialog_header)
                mDataBinding.message.text = resources.getString(R.string.permission_dialog_subText)
            }
            // The CTA label is the same in both cases.
            mDataBinding.ctaBtn.text = resources.getString(R.string.allow_permission)
            setUpObserver()
        } catch (e: Exception) {
            Log.e("Exception: ", e.message.toString())
        }
        return mDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click listener is attached once the view exists; onCreateView only sets texts and
        // the observer.
        mDataBinding.ctaBtn.setOnClickListener(this)
    }

    private fun setUpObserver() {
        // Observation is skipped when the view model or its LiveData is null. The activity is the
        // owner, so the observer follows the activity's lifecycle, not the sheet's.
        if (layoutModel != null && layoutModel!!.retake_btn_clicked != null) {
            layoutModel!!.retake_btn_clicked!!
                .observe(requireActivity() as LifecycleOwner, mCheckPermissionObserver)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The target fragment takes priority over the activity.
            R.id.cta_btn -> if (targetFragment is PLAllowPermissionFragment) {
                dialog?.dismiss()
                (targetFragment as PLAllowPermissionFragment).openSettingsForPermission()
            } else {
                if (requireActivity() != null && requireActivity() is CameraActivity) {
                    dialog?.dismiss()
                    (requireActivity() as CameraActivity).startSettingsActivity()
                }
            }
        }
    }

    /**
     * Initialize CheckPermissionObserver
     */
    val mCheckPermissionObserver = Observer { aBoolean: Boolean ->
        val fragment = targetFragment

        // The emitted Boolean is ignored; every value, true or false, triggers the settings
        // redirect.
        if (fragment is PLAllowPermissionFragment) {
            dialog?.dismiss()
            fragment.openSettingsForPermission()
        } else {
            if (activity is CameraActivity) {
                dialog?.dismiss()
                (activity as CameraActivity).startSettingsActivity()
            }
        }
    }
}
