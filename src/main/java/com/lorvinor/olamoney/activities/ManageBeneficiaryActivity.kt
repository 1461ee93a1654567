/*
 * Hosts the beneficiary management screens in one fragment container and switches them whenever
 * BeneficiaryVM's ongoing status changes. Each state that reaches the status observer becomes a
 * fragment transaction. Every launch then calls appendStateToBackStack, saying whether that
 * transaction went on the fragment back stack, so the view model's own stack stays in step. Back
 * steps and stack trims run on the view model first with the observer muted, so the state they
 * emit is not launched again; the fragment manager pops separately. States from BankTransferVM are
 * turned into beneficiary states, so both flows reach the screen through the same observer.
 */
package com.lorvinor.olamoney.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.fragments.AddAccountFragment
import com.lorvinor.olamoney.fragments.AddBeneficiaryFragment
import com.lorvinor.olamoney.fragments.BankSelectionFragment
import com.lorvinor.olamoney.fragments.BeneficiaryListFragment
import com.lorvinor.olamoney.fragments.BeneficiaryOtpFragment
import com.lorvinor.olamoney.fragments.IFSCSearchFragment
import com.lorvinor.olamoney.fragments.SetLimitsFragment
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoney.viewModels.BeneficiaryVM
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity
import com.lorvinor.olamoneyrest.core.events.ContactSelectionEvent
import com.lorvinor.olamoneyrest.core.fragments.OMContactSelectionFragment
import com.lorvinor.olamoneyrest.models.Beneficiary
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class ManageBeneficiaryActivity : BaseOMActivity() {

    /**
     * Scoped to this activity by ViewModelProvider(this), so anything that gets BeneficiaryVM
     * through this activity shares the same state. It is assigned in onCreate before either
     * observer is registered.
     */
    private lateinit var mBeneficiaryVM: BeneficiaryVM
    /**
     * While false, the next state delivered to mFragmentStatusObserver is dropped instead of
     * launched, and that delivery sets it back to true. Clearing it therefore mutes exactly one
     * emission.
     */
    private var mReactToFragmentStateChange = true
    /**
     * Stays true until the BankTransferVM observer gets its first value, which is dropped whatever
     * it is. LiveData hands a new observer its current value, so a value the view model already
     * holds does not open a screen here.
     */
    private var mIsRemitFirstScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manage_beneficiary)
        mBeneficiaryVM = ViewModelProvider(this).get(BeneficiaryVM::class.java)
        // When the framework has restored fragments, the state already shown is skipped once, so
        // no state observer launches a screen over them.
        val restored = supportFragmentManager.fragments.isNotEmpty()
        if (restored && mBeneficiaryVM.ongoingStatus.value != null) mReactToFragmentStateChange = false
        mBeneficiaryVM.ongoingStatus.observe(this, mFragmentStatusObserver)

        ViewModelProvider(this).get(BankTransferVM::class.java).getOngoingStatusLiveData().observe(
            this,
            mBankFragmentStatusObserver
        )
        // Restored instances return here, so the page visit is tagged only on a fresh creation,
        // not after a rotation.
        if (restored) return
        OMSessionInfo.getInstance()
            .tagFirebaseEvent("platform_managed_beneficiaries_page_visited", null)
    }

    override fun applyTheme() {
    }

    /**
     * Maps each state to its launch method. States not listed fall into the empty else and change
     * nothing. A muted delivery only re-arms the flag.
     */
    private val mFragmentStatusObserver =
        Observer<BeneficiaryVM.BeneficiaryFragmentState> {
            if (mReactToFragmentStateChange) {
                when (it) {
                    is BeneficiaryVM.BeneficiaryFragmentState.ShowList -> {
                        launchBeneficiaryListFragment(it.isFromOtpVerification)
                    }
                    is BeneficiaryVM.BeneficiaryFragmentState.AddBeneficiary -> {
                        launchAddBeneficiaryFragment(it.ifsc, it.contactName, it.contactNumber)
                    }

                    is BeneficiaryVM.BeneficiaryFragmentState.ShowContactSelection -> {
                        showSelectionFragment()
                    }

                    is BeneficiaryVM.BeneficiaryFragmentState.ShowVerificationScreen -> {
                        showOtpVerificationScreen(it.beneficiaryRef, it.successMessage, it.type)
                    }

                    is BeneficiaryVM.BeneficiaryFragmentState.SetBeneficiaryLimit -> {
                        showLimitUpdateFragment(it.beneficiary)
                    }

                    is BeneficiaryVM.BeneficiaryFragmentState.ShowBankSelection -> {
                        launchBankSelectionScreen()
                    }

                    is BeneficiaryVM.BeneficiaryFragmentState.ShowIFSCSearch -> {
                        launchIfscSearchScreen(it.bankName)
                    }
                    else -> {
                    }
                }
            } else {
                mReactToFragmentStateChange = true
            }
        }

    private val mBankFragmentStatusObserver =
        Observer<BankTransferVM.RemitFragmentState> {
            if (!mIsRemitFirstScreen) {
                when (it) {
                    is BankTransferVM.RemitFragmentState.ShowBankSelectionScreen -> {
                        // Remit steps go through BeneficiaryVM instead of opening fragments here,
                        // so the beneficiary observer and its stack bookkeeping handle them too.
                        mBeneficiaryVM.setOngoingStatus(BeneficiaryVM.BeneficiaryFragmentState.ShowBankSelection)
                    }
                    is BankTransferVM.RemitFragmentState.ShowIfscSearch -> {
                        mBeneficiaryVM.setOngoingStatus(
                            BeneficiaryVM.BeneficiaryFragmentState.ShowIFSCSearch(
                                it.bankName
                            )
                        )
                    }
                    is BankTransferVM.RemitFragmentState.ShowRemit -> {
                        // ShowRemit carries the IFSC chosen in search. As an AddBeneficiary state
                        // with an ifsc, it reaches the branch that writes the code into an open
                        // add form.
                        mBeneficiaryVM.setOngoingStatus(
                            BeneficiaryVM.BeneficiaryFragmentState.AddBeneficiary(
                                it.ifsc
                            )
                        )
                    }
                    else -> {
                    }
                }
            } else {
                mIsRemitFirstScreen = false
            }
        }

    /**
     * After OTP verification the whole fragment back stack is cleared first, so the list becomes
     * the only screen. Otherwise the list just replaces what the container holds. Either way the
     * list is not back-stacked, hence appendStateToBackStack(false).
     */
    private fun launchBeneficiaryListFragment(isFromOtpVerification: Boolean) {
        if (isFromOtpVerification) {
            // The immediate pop with a null name and the inclusive flag removes every entry
            // synchronously, before the replace below is committed.
            supportFragmentManager.popBackStackImmediate(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            // The view model's own stack is trimmed to match; with no class named it is emptied and
            // announces no screen, so the observer needs no mute.
            mBeneficiaryVM.removeItemFromBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                BeneficiaryListFragment.newInstance(),
                "BeneficiaryListFragment"
            )
            .commit()

        mBeneficiaryVM.appendStateToBackStack(false)
    }

    /**
     * Covers two cases: returning to an open add form with a value picked on another screen, or
     * opening the form anew.
     */
    private fun launchAddBeneficiaryFragment(
        ifsc: String?,
        contactName: String?,
        contactNumber: String?
    ) {
        val currentAddBeneficiaryFragment =
            supportFragmentManager.findFragmentByTag("AddBeneficiaryFragment")
        if (currentAddBeneficiaryFragment != null) {
            // An IFSC takes priority. When both ifsc and contactNumber are set, only the IFSC is
            // written and no contact event is tagged.
            if (!TextUtils.isEmpty(ifsc)) {
                EventsManager.tagEvent(
                    "Entered IFSC Code",
                    mutableMapOf("mode" to "search")
                )
                // The IFSC is written into the arguments of the nested AddAccountFragment. If that
                // child or its arguments are null, the value is dropped without error.
                val addAccountFragment =
                    currentAddBeneficiaryFragment.childFragmentManager.findFragmentByTag(
                        "AddAccountFragment"
                    ) as AddAccountFragment?
                addAccountFragment?.arguments?.putString("ifsc", ifsc)
            } else if (!TextUtils.isEmpty(contactNumber)) {
                currentAddBeneficiaryFragment.arguments?.apply {
                    putString("contact_name", contactName)
                    putString("contact_number", contactNumber)
                }
                EventsManager.tagEvent("Entered Phone number for OM account beneficiary")
            }

            // Pops back to the entry named "AddBeneficiaryFragment" and including it. For example,
            // bank selection (named "AddBeneficiaryFragment") and IFSC search above it (named
            // "BankSelectionFragment") both go, leaving the add form on top. Unlike the pop after
            // OTP, this one is asynchronous.
            supportFragmentManager.popBackStack(
                "AddBeneficiaryFragment",
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            // The view model stack is trimmed back to its AddBeneficiary entry with the observer
            // muted, so the state this emits does not launch the form a second time. It passes 0
            // where the OTP path passes POP_BACK_STACK_INCLUSIVE.
            executeWithoutStateObserver {
                mBeneficiaryVM.removeItemFromBackStack(
                    BeneficiaryVM.BeneficiaryFragmentState.AddBeneficiary::class.java,
                    0
                )
            }
        } else {
            val beneficiaryListFragment = supportFragmentManager.findFragmentByTag("BeneficiaryListFragment")
            // When opened over the list, the form is back-stacked under the list's name, so back
            // returns to the list. With no list present it replaces the container as the root
            // screen and is not back-stacked.
            if (beneficiaryListFragment != null) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        AddBeneficiaryFragment.newInstance(),
                        "AddBeneficiaryFragment"
                    )
                    .addToBackStack("BeneficiaryListFragment")
                    .commit()
                mBeneficiaryVM.appendStateToBackStack(true)
            } else {
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        AddBeneficiaryFragment.newInstance(),
                        "AddBeneficiaryFragment"
                    )
                    .commit()
                mBeneficiaryVM.appendStateToBackStack(false)
            }
        }
    }

    /**
     * Stacked under the name "AddBeneficiaryFragment", so the named pop in
     * launchAddBeneficiaryFragment removes it once a contact comes back.
     */
    private fun showSelectionFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                OMContactSelectionFragment.newInstance(null),
                OMContactSelectionFragment::class.java.name
            )
            .addToBackStack("AddBeneficiaryFragment")
            .commit()

        mBeneficiaryVM.appendStateToBackStack(true)
    }

    private fun showOtpVerificationScreen(
        beneficiaryRef: Long,
        successMessage: String?,
        type: Int
    ) {
        // Also stacked under "AddBeneficiaryFragment", so a later inclusive pop of that name
        // removes the OTP screen together with anything above it.
        val beneficiaryOtpFragment =
            BeneficiaryOtpFragment.newInstance(beneficiaryRef, successMessage, type)
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                beneficiaryOtpFragment,
                "BeneficiaryOtpFragment"
            )
            .addToBackStack("AddBeneficiaryFragment")
            .commit()

        mBeneficiaryVM.appendStateToBackStack(true)
    }

    /**
     * Opens the limits editor with the beneficiary's fields passed one by one. It is stacked under
     * the list's name, so back returns to the list.
     */
    private fun showLimitUpdateFragment(beneficiary: Beneficiary) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                SetLimitsFragment.newInstance(
                    beneficiary.accountName,
                    beneficiary.beneficiaryNumber,
                    beneficiary.beneficiaryId,
                    beneficiary.type,
                    beneficiary.bankName,
                    beneficiary.limit,
                    beneficiary.count

                ),
                "SetLimitsFragment"
            )
            .addToBackStack("BeneficiaryListFragment")
            .commit()

        mBeneficiaryVM.appendStateToBackStack(true)
    }

    /**
     * Takes the chosen contact and hands it on as an AddBeneficiary state. When the add form is
     * open, the observer writes the name and number into its arguments and pops back to it.
     */
    fun onEventMainThread(event: ContactSelectionEvent) {
        mBeneficiaryVM.setOngoingStatus(
            BeneficiaryVM.BeneficiaryFragmentState.AddBeneficiary(
                contactName = event.contactName,
                contactNumber = event.contactNumber
            )
        )
    }

    private fun launchBankSelectionScreen() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                BankSelectionFragment.newInstance(),
                "BankSelectionFragment"
            )
            .addToBackStack("AddBeneficiaryFragment")
            .commit()
        // Bank selection is stacked under "AddBeneficiaryFragment" and is removed by the named pop
        // when an IFSC comes back.
        mBeneficiaryVM.appendStateToBackStack(true)
    }

    private fun launchIfscSearchScreen(bankName: String?) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                IFSCSearchFragment.newInstance(bankName),
                "IFSCSearchFragment"
            )
            .addToBackStack("BankSelectionFragment")
            .commit()
        // IFSC search is stacked under "BankSelectionFragment", above bank selection, so popping
        // "AddBeneficiaryFragment" inclusively removes both.
        mBeneficiaryVM.appendStateToBackStack(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val fragmentManager = supportFragmentManager
                // The view model steps back first with its emission muted, then the fragment
                // manager pops. With an empty fragment back stack the activity finishes and the
                // view model is not touched.
                if (fragmentManager.backStackEntryCount > 0) {
                    executeWithoutStateObserver {
                        mBeneficiaryVM.handleBackPress()
                    }
                    fragmentManager.popBackStack()
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onOverrideBackPress() {
        // Same muted view model step as the toolbar home button, followed by the base class's
        // handling.
        executeWithoutStateObserver {
            mBeneficiaryVM.handleBackPress()
        }
        super.onOverrideBackPress()
    }

    // The next fragment state change is ignored, since the block itself updates the state.
    private fun executeWithoutStateObserver(block: () -> Unit) {
        // The flag is re-armed only by a later emission. If the block emits nothing, the mute
        // stays set and swallows the next state, whatever it is.
        mReactToFragmentStateChange = false
        block()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with an explicit intent carrying no extras.
            context.startActivity(Intent(context, ManageBeneficiaryActivity::class.java))
        }
    }
}
