/*
 * Shows the user's beneficiaries in a list backed by a ViewModel shared with the hosting activity,
 * and passes row actions to that ViewModel. onCreate starts the fetch, and onCreateView wires the
 * toolbar, back handling, the RecyclerView and the observers. The adapter calls back into
 * mClickInterface for button clicks and for per-row countdowns. Confirming a delete shows a
 * progress dialog, which mDeleteObserver dismisses when the response event arrives. Countdown
 * state lives in map (remaining time by position) and mTimers (timer by view), so a row that is
 * bound again resumes from its stored time.
 */
package com.lorvinor.olamoney.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.adapter.BeneficiaryListAdapter
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import java.util.Locale

class BeneficiaryListFragment : BaseFragment() {


    private var values: Long = 0
    /**
     * Null until a delete is confirmed, and kept so that mDeleteObserver can dismiss the dialog
     * later.
     */
    private var mProgressDialog: AlertDialog? = null


    private lateinit var mBeneficiaryVM: BeneficiaryVM

    private lateinit var mAdapter: BeneficiaryListAdapter

    // Remaining countdown time in milliseconds, keyed by list position
    var map: HashMap<Int, Long> = HashMap()

    // Running countdown per timer view, so a rebound row replaces its previous countdown
    private val mTimers: HashMap<TextView, CountDownTimer> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this instance, with its list and ongoing status, is shared
        // with the activity's other fragments and survives recreation of this fragment.
        mBeneficiaryVM = ViewModelProvider(requireActivity()).get(BeneficiaryVM::class.java)
        mBeneficiaryVM.getBeneficiary()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_beneficiary_list, container, false)

        root.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { handleBackPress() }
        // Bound to viewLifecycleOwner, so the callback is removed with the view; toolbar
        // navigation and system back both end in handleBackPress.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })

        val recyclerView = root.findViewById<RecyclerView>(R.id.beneficiary_list)
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        // Starts with an empty list; mListObserver replaces the data set whenever the LiveData
        // emits.
        mAdapter = BeneficiaryListAdapter(requireContext(), emptyList(), mClickInterface)
        recyclerView.adapter = mAdapter

        val beneficiaries = mBeneficiaryVM.mBeneficiaryList
        beneficiaries.observe(viewLifecycleOwner, mListObserver)

        // Observed with the fragment itself as owner, so this observer stays registered across
        // view recreation until the fragment is destroyed.
        mBeneficiaryVM.mDeleteBeneficiaryResponse.observe(this, mDeleteObserver)



        root.findViewById<Button>(R.id.add_new_beneficiary_button).setOnClickListener {
            EventsManager.tagEvent("Clicked Add New Beneficiary")
            // The fragment only records the requested state on the ViewModel.
            mBeneficiaryVM.setOngoingStatus(BeneficiaryVM.BeneficiaryFragmentState.AddBeneficiary())
        }
        mBeneficiaryVM.initBeneficiaryList()
        return root
    }

    override fun onDestroy() {
        // Cancels every running countdown so that none keeps posting updates to row views after
        // the fragment is gone.
        for (timer in mTimers.values) timer.cancel()
        mTimers.clear()
        super.onDestroy()
    }

    /**
     * Pops the parent back stack when it has entries; otherwise this is the first screen, so the
     * whole activity is finished.
     */
    private fun handleBackPress() {
        if (parentFragmentManager.backStackEntryCount > 0)
            parentFragmentManager.popBackStack()
        else requireActivity().finish()
    }

    private fun dismissProgressDialog() {
        // Does nothing when no dialog was ever shown or it is already closed.
        mProgressDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    private val mListObserver = Observer<List<Beneficiary>> { beneficiary ->
        mAdapter.setDataSet(beneficiary)
    }

    companion object {

        @JvmStatic
        fun newInstance() =
                BeneficiaryListFragment()
    }

    private val mDeleteObserver =
            Observer<OneTimeEvent<NetworkStatus<Beneficiary>>> {
                // Acts only when contentIfNotHandled yields a value; any delivered status
                // dismisses the progress dialog, but only an error opens the info dialog.
                it.contentIfNotHandled?.let { networkStatus ->
                    dismissProgressDialog()
                    when (networkStatus) {
                        is NetworkStatus.Error -> LollipopAlertDialog.showInfoDialog(
                                context,
                                getString(R.string.unable_to_delete),
                                networkStatus.error?.message
                                        ?: getString(R.string.beneficiary_delete_failure_message),
                                getString(com.lorvinor.olamoneyrest.R.string.okay), null
                        )
                    }
                }
            }

    private val mClickInterface = object : BeneficiaryListAdapter.BeneficiaryClickInterface {
        override fun viewClicked(view: View, beneficiary: Beneficiary) {
            // Ignores clicks once the fragment is detached, because getString and context below
            // need an attached fragment.
            if (!isAdded) {
                return
            }
            when (view.id) {
                R.id.set_limit_btn -> {
                    EventsManager.tagEvent(
                            "Clicked Set limits on beneficiary",
                            mutableMapOf("type" to beneficiary.type)
                    )
                    mBeneficiaryVM.setOngoingStatus(
                            BeneficiaryVM.BeneficiaryFragmentState.SetBeneficiaryLimit(
                                    beneficiary
                            )
                    )
                }
                R.id.delete_btn -> {
                    // Deletion starts only from the positive button; the cancel button has a null
                    // listener, so it just closes the dialog.
                    LollipopAlertDialog.showAlertDialog(
                            context, getString(R.string.confirm_beneficiary_delete),
                            null,
                            getString(R.string.text_delete),
                            DialogInterface.OnClickListener { _, _ ->
                                EventsManager.tagEvent(
                                        "Clicked Delete on beneficiary",
                                        mutableMapOf("type" to beneficiary.type)
                                )
                                mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(
                                        context,
                                        getString(R.string.please_wait)
                                )
                                mBeneficiaryVM.deleteBeneficiary(beneficiary.beneficiaryId)
                            },
                            getString(R.string.cancel_all_caps),
                            null
                    )
                }
            }
        }


        override fun setTimer(
                totalTimeInMilli: Int,
                mTimer: TextView,
                mLayout: RelativeLayout,
                mImageView: ImageView,
                mDeleteButton: TextView,
                mSetLimitButton: TextView,
                position: Int
        ) {
            // The first bind of a position seeds it with the full duration, and later binds reuse
            // the stored remaining time. For example, a 90000 ms limit that has 30000 ms left
            // resumes at 00:30 rather than restarting.
            if (!map.containsKey(position)) {
                map[position] = totalTimeInMilli.toLong()
            }
            val longValue = map.get(position)!!
            // A recycled view may still be running a countdown for another row, so that timer is
            // stopped before the view gets a new one.
            mTimers[mTimer]?.cancel()

            mTimers[mTimer] = object :
                    CountDownTimer(longValue, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Stores progress so that rebinding resumes from here; for example, 75400 ms
                    // gives 75 seconds, so minute 1 and second 15, shown as "01:15".
                    map[position] = millisUntilFinished
                    val seconds = millisUntilFinished / 1000
                    val minute = seconds / 60
                    val second = seconds % 60
                    val time =
                            String.format(Locale.getDefault(), "%02d:%02d", minute, second)
                    // Posting queues the text change on the view's message queue instead of
                    // setting it directly inside the timer callback.
                    mTimer.post {
                        mTimer.text = time
                        mTimer.visibility = View.VISIBLE
                    }

                }

                override fun onFinish() {

                    // Hides the countdown views, re-enables both buttons and drops the position,
                    // so a later setTimer for it starts again from totalTimeInMilli.
                    mTimer.post {
                        if (mLayout.visibility == View.VISIBLE) mLayout.visibility = View.GONE
                        mTimer.visibility = View.GONE
                        mImageView.visibility = View.GONE
                        mDeleteButton.isEnabled = true
                        mSetLimitButton.isEnabled = true
                        map.remove(position)
                    }
                }
            }.start()

        }
    }

}
