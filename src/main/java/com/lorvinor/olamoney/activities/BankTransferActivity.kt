/*
 * Runs the bank transfer screens in a single fragment container, driven by the RemitFragmentState
 * values that BankTransferVM emits. Each state maps to one fragment transaction. After it, the
 * activity tells the view model whether the new screen went onto the back stack, keeping the view
 * model's list of states in step with the FragmentManager's. The flag mReactToFragmentStateChange
 * lets the activity skip the next emission. It is cleared before the activity changes the view
 * model's state itself (back presses, returning to remit) or when restored fragments already show
 * the current state. The observer sets it back to true on the skipped emission.
 */
package com.lorvinor.olamoney.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoney.R
import com.lorvinor.olamoney.fragments.BankSelectionFragment
import com.lorvinor.olamoney.fragments.BeneficiaryRemitFragment
import com.lorvinor.olamoney.fragments.IFSCSearchFragment
import com.lorvinor.olamoney.fragments.IfscOtpFragment
import com.lorvinor.olamoney.fragments.RemitFragment
import com.lorvinor.olamoney.viewModels.BankTransferVM
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity

class BankTransferActivity : BaseOMActivity() {

    /**
     * Container that BaseOMActivity receives through getBaseView.
     */
    private lateinit var mBaseView: ViewGroup

    private var mBankTransferVM: BankTransferVM? = null
    /**
     * While false, the observer ignores the next state it receives and then turns this back to
     * true.
     */
    private var mReactToFragmentStateChange = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bank_transfer)
        mBaseView = findViewById(R.id.bank_transfer_fragment_container)

        //On recreation the restored fragments are kept, so the current state is not relaunched
        val fragments = supportFragmentManager.fragments
        mBankTransferVM = ViewModelProvider(this).get(BankTransferVM::class.java)
        // On recreation FragmentManager restores the fragments, so the state already shown is
        // skipped once when the observer is attached.
        if (fragments.isNotEmpty() && mBankTransferVM?.getOngoingStatusLiveData()?.value != null) {
            mReactToFragmentStateChange = false
        }

        mBankTransferVM?.getOngoingStatusLiveData()?.observe(this, mFragmentStateObserver)
    }

    override fun applyTheme() {
        //nothing needs to be done
    }

    override fun getBaseView(): ViewGroup {
        return mBaseView
    }

    private val mFragmentStateObserver =
            Observer<BankTransferVM.RemitFragmentState> {
                // Each clearing of the flag swallows exactly one emission, here or in the else
                // branch, after which normal handling resumes.
                if (mReactToFragmentStateChange)
                    // For example, ShowIfscSearch with a bank name replaces the container with
                    // IFSCSearchFragment for that bank and pushes a back-stack entry named
                    // BankSelectionFragment.
                    when (it) {
                        is BankTransferVM.RemitFragmentState.ShowRemit -> {
                            launchBankTransferFragment(it.ifsc)
                        }
                        is BankTransferVM.RemitFragmentState.ShowBankSelectionScreen -> {
                            launchBankSelectionFragment()
                        }
                        is BankTransferVM.RemitFragmentState.ShowIfscSearch -> {
                            launchIFSCSearchFragment(it.bankName)
                        }
                        is BankTransferVM.RemitFragmentState.ShowOtpScreen -> {
                            launchOtpFragment(it.accountName, it.phoneNumber, it.remarks, it.amount,
                                    it.accountNumber, it.ifscCode, it.bankName, it.netPayable, it.serviceCharge, it.uniqueBillId)
                        }
                        is BankTransferVM.RemitFragmentState.StartBeneficiaryRemit -> {
                            launchBeneficiaryRemitFragment(it.beneficiaryId, it.name, it.accountNumber,
                                    it.ifscCode, it.bankName)
                        }
                    }
                else {
                    mReactToFragmentStateChange = true
                }
            }

    private fun launchBankTransferFragment(ifsc: String?) {
        val existingFragment = supportFragmentManager.findFragmentByTag("RemitFragment") as RemitFragment?
        if (existingFragment != null) {
            // A null or empty ifsc leaves the existing fragment's stored argument unchanged.
            if (!ifsc.isNullOrEmpty()) {
                existingFragment.arguments?.putString("ifsc", ifsc)
            }
            // Pops every entry down to and including the one named RemitFragment, uncovering the
            // RemitFragment that the base transaction placed without a back-stack entry.
            supportFragmentManager.popBackStack("RemitFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The view model's state list is trimmed to match the pop; the cleared flag stops the
            // observer from launching a screen for whatever state this call emits.
            executeWithoutStateObserver {
                mBankTransferVM?.removeItemFromBackStack(BankTransferVM.RemitFragmentState.ShowRemit::class.java, 0)
            }
        } else {
            // First launch: the base fragment is not added to the back stack, so back from it ends
            // the activity; appendStateToBackStack(false) records that no entry was pushed.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.bank_transfer_fragment_container,
                            RemitFragment.newInstance(ifsc), "RemitFragment")
                    .commit()
            mBankTransferVM?.appendStateToBackStack(false)
        }
    }

    private fun launchOtpFragment(accountName: String?, phoneNumber: String?,
                                  remarks: String?, amount: String?,
                                  accountNumber: String?, ifscCode: String?,
                                  bankName: String?, netPayable: String?, serviceCharge: String?,
                                  uniqueBillId: String?) {
        // The !! calls require every OTP field except remarks to be non-null; a null throws before
        // the transaction starts.
        supportFragmentManager.beginTransaction()
                .replace(R.id.bank_transfer_fragment_container,
                        IfscOtpFragment.newInstance(accountName!!, phoneNumber!!, remarks, amount!!,
                                accountNumber!!, ifscCode!!, bankName!!, netPayable!!, serviceCharge!!, uniqueBillId!!),
                        "IfscOtpFragment")
                .addToBackStack("RemitFragment")
                .commit()
        mBankTransferVM?.appendStateToBackStack(true)
    }

    private fun launchBankSelectionFragment() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.bank_transfer_fragment_container,
                        BankSelectionFragment.newInstance(), "BankSelectionFragment")
                .addToBackStack("RemitFragment")
                .commit()
        mBankTransferVM?.appendStateToBackStack(true)
    }

    private fun launchIFSCSearchFragment(bankName: String?) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.bank_transfer_fragment_container,
                        IFSCSearchFragment.newInstance(bankName), "IFSCSearchFragment")
                .addToBackStack("BankSelectionFragment")
                .commit()
        mBankTransferVM?.appendStateToBackStack(true)
    }

    private fun launchBeneficiaryRemitFragment(beneficiaryId: Long, name: String?, number: String?,
                                               ifscCode: String?, bankName: String?) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.bank_transfer_fragment_container,
                        BeneficiaryRemitFragment.newInstance(beneficiaryId, name, number, ifscCode, bankName),
                        "BeneficiaryRemitFragment")
                .addToBackStack("RemitFragment")
                .commit()
        mBankTransferVM?.appendStateToBackStack(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // With entries on the stack, the view model steps back first and then the
            // FragmentManager pops, so both shrink by one; with none, the base screen is showing
            // and the activity closes.
            if (supportFragmentManager.backStackEntryCount > 0) {
                executeWithoutStateObserver {
                    mBankTransferVM?.handleBackPress()
                }
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The system back key gets the same pairing: the view model steps back without the observer
     * reacting, then the base class's back handling runs.
     */
    override fun onOverrideBackPress() {
        executeWithoutStateObserver {
            mBankTransferVM?.handleBackPress()
        }
        super.onOverrideBackPress()
    }

    /**
     * Clearing the flag before block runs means the next state emitted after this point is
     * skipped; the observer re-arms the flag itself.
     */
    private fun executeWithoutStateObserver(block: () -> Unit) {
        mReactToFragmentStateChange = false
        block()
    }


}
