package com.lorvinor.olamoneyrest.core.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.adapters.TextSearchAdapter
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel
import com.lorvinor.olamoneyrest.core.widgets.OperatorSelectionLayout
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.PermissionUtil

/**
 * Host of the bill payment flow (the bbps_navigation graph). The "bbps" extra names the service
 * whose operator list opens first, "recharge_type" its RechargeTypeEnum; a
 * "bbps_recent_transaction" operator opens straight on its bill. Screens change through the
 * BBPSViewModel's mScreenLaunchAction, which holds destination or action ids of the graph.
 */
class BBPSActivity : AppCompatActivity() {

    private lateinit var mViewModel: BBPSViewModel
    private lateinit var mNavController: NavController
    private var mPermissionCallback: PermissionUtil.IPermissionStatusCallback? = null

    /**
     * A tapped operator becomes the selected one, and its details are asked for next; the mobile
     * bill screen, which searched for it, takes it back instead.
     */
    val mOperatorSelectionHandler: OperatorSelectionLayout.OperatorSelectionInterface =
        OperatorSelectionLayout.OperatorSelectionInterface { operator ->
            mViewModel.mSelectedOperator = operator
            mViewModel.mIsFromFromRecentTransactionFlow = false
            if (mNavController.previousBackStackEntry?.destination?.id == R.id.mobilePostpaidFragment) mNavController.popBackStack()
            else mNavController.navigate(R.id.OperatorInputFragment)
        }

    /**
     * A picked state or city is kept in the view model; the city screen reads it back on resume.
     */
    val mTextSearchSelectionHandler: TextSearchAdapter.TextSelectionHandler =
        object : TextSearchAdapter.TextSelectionHandler {
            override fun onTextSelected(text: String, listType: String) {
                when (listType) {
                    "state" -> mViewModel.mSelectedState = text
                    else -> mViewModel.mSelectedCity = text
                }
                mNavController.popBackStack()
            }
        }

    private val mScreenLaunchObserver = Observer<Int> { action ->
        // An id that the current destination can't reach is logged and ignored.
        try {
            mNavController.navigate(action)
        } catch (e: Exception) {
            OlaLog.e(TAG, "The action provided doesn't map with any screen")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbps)
        mViewModel = ViewModelProvider(this).get(BBPSViewModel::class.java)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        mNavController = navHost.navController
        mViewModel.mScreenLaunchAction.observe(this, mScreenLaunchObserver)
        if (savedInstanceState == null) {
            launchService(intent)
        } else {
            mNavController.setGraph(R.navigation.bbps_navigation)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        launchService(intent)
    }

    private fun launchService(intent: Intent) {
        val graph = mNavController.navInflater.inflate(R.navigation.bbps_navigation)
        val recent = intent.getParcelableExtra<Parcelable>(EXTRA_RECENT) as Operator?
        val service = recent?.typeOfPlan ?: intent.getStringExtra(EXTRA_SERVICE)
        val start = startDestinationFor(service)
        if (start == 0) {
            OlaLog.e(TAG, "No screen for service $service")
            finish()
            return
        }
        graph.startDestination = start
        if (recent != null) {
            mViewModel.setOperatorFromRecentTransaction(recent)
            mNavController.graph = graph
            mNavController.navigate(if (recent.supportsFetchBill()) R.id.BillDetailFragment else R.id.OperatorInputFragment)
            return
        }
        mViewModel.mServiceType = intent.getSerializableExtra(EXTRA_RECHARGE_TYPE) as RechargeTypeEnum?
        mViewModel.mServiceConstant = service
        mViewModel.mSelectedOperator = null
        mViewModel.mIsFromFromRecentTransactionFlow = false
        mNavController.graph = graph
    }

    /**
     * The operator list screen of each service of the services grid.
     */
    private fun startDestinationFor(service: String?): Int = when (service) {
        "mobile_prepaid", "prepaid" -> R.id.mobilePrepaidFragment
        "mobile_postpaid" -> R.id.mobilePostpaidFragment
        "gas" -> R.id.gasFragment
        "water" -> R.id.waterFragment
        "broadband" -> R.id.broadbandFragment
        "landline" -> R.id.landlineFragment
        "cable_tv" -> R.id.cableTvFragment
        "fastag" -> R.id.fasTagFragment
        "lpg_gas" -> R.id.lpgFragment
        "insurance" -> R.id.insuranceFragment
        "health_insurance" -> R.id.healthInsuranceFragment
        "life_insurance" -> R.id.lifeInsuranceFragment
        "loan_repayment" -> R.id.loanServiceFragment
        "municipal_taxes" -> R.id.municipalTaxFragment
        "municipal_services" -> R.id.municipalServiceFragment
        "subscription" -> R.id.subscriptionServiceFragment
        "hospital" -> R.id.hospitalFragment
        else -> 0
    }

    fun setPermissionCallback(callback: PermissionUtil.IPermissionStatusCallback?) {
        mPermissionCallback = callback
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isNotEmpty()) {
            PermissionUtil.getPermissionResultStatus(this, permissions[0], grantResults, mPermissionCallback)
        }
    }

    /**
     * Closes the shared BBPS progress dialog, if one is showing.
     */
    fun hideProgressDialog() {
        BBPSUtils.stopProgressDialog()
    }

    /**
     * Leaves the bill screen for the screen before it.
     */
    fun popBillScreen() {
        mNavController.popBackStack()
    }

    /**
     * Back to the operator list that the flow started on.
     */
    fun goToHomePage() {
        mNavController.popBackStack(mNavController.graph.startDestination, false)
    }

    fun goToDashBoard() {
        val intent = Intent(this, OlaMoneyActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("launch_state", "dashboard")
        startActivity(intent)
        finish()
    }

    companion object {
        val TAG: String = BBPSActivity::class.java.simpleName
        private const val EXTRA_SERVICE = "bbps"
        private const val EXTRA_RECHARGE_TYPE = "recharge_type"
        private const val EXTRA_RECENT = "bbps_recent_transaction"
    }
}
