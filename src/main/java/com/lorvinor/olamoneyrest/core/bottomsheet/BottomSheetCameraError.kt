/*
 * Shows an error bottom sheet after a camera image upload. Its button reads "retake selfie", and
 * when it is given an UploadPLImageResponse it also shows that response's header, message and list
 * of items. The PLViewModel comes from the activity's ViewModelStore and is bound to the layout.
 * All setup runs in one try block in onCreateView, and the root view is returned even when an
 * exception is caught and logged.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.adapters.CameraBottomSheetErrorDialogAdaptor
import com.lorvinor.olamoneyrest.databinding.DialogCameraFailiureBinding
import com.lorvinor.olamoneyrest.models.responses.P_Loan.UploadPLImageResponse
import com.lorvinor.olamoneyrest.presentation.PLViewModel

/**
 * bottomSheetData comes in through the constructor, not through the arguments Bundle, and defaults
 * to null.
 */
class BottomSheetCameraError(private val bottomSheetData: Any? = null) : BottomSheetDialogFragment() {

    private lateinit var cameraAdapter: CameraBottomSheetErrorDialogAdaptor
    private lateinit var layoutModel: PLViewModel
    private lateinit var mDataBinding: DialogCameraFailiureBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        try {
            mDataBinding = DialogCameraFailiureBinding.inflate(inflater, container, false)
            // Because the scope is requireActivity(), this fragment gets the same PLViewModel
            // instance as anything else in the activity that uses that owner.
            layoutModel = ViewModelProvider(requireActivity() as ViewModelStoreOwner).get(
                PLViewModel::class.java
            )
            mDataBinding.model = layoutModel
            dialog?.setCanceledOnTouchOutside(false)
            mDataBinding.ctaBtn.text = resources.getString(R.string.retake_selfie)

           bottomSheetData.let {
                // The when has only one branch, so a null value or any other type leaves the
                // header, message and list as the layout defines them.
                when (it) {
                    is UploadPLImageResponse -> {
                        mDataBinding.header.text = it.bottomSheet?.name
                        mDataBinding.message.text = it.bottomSheet?.desc

                        // A null bottomSheet leaves the list unset.
                        if (it.bottomSheet?.value != null) {
                            cameraAdapter = CameraBottomSheetErrorDialogAdaptor()
                            // The RecyclerView needs a layout manager before it can show rows, so
                            // one is set before the adapter is attached.
                            mDataBinding.rvFeatures.layoutManager = LinearLayoutManager(requireContext())
                            if (it.bottomSheet != null) {
                                cameraAdapter.setItems(it.bottomSheet!!.value)
                            }
                            mDataBinding.rvFeatures.adapter = cameraAdapter
                        }

                    }
                }
            }

        }catch (e: Exception) {
            // The tag is "Exception: ". The message prints as "null" when the exception carries
            // none.
            Log.e("Exception: ",e.message.toString())
        }
        // After a caught exception this returns the view with only the steps that finished before
        // the failure applied.
        return mDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
