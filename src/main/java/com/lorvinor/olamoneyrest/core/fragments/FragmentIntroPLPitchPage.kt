/*
 * Shows a pitch screen backed by the activity-scoped PLViewModel. On view creation it asks the
 * view model to load pitch data, and observers fill the header, the three lists, the WhatsApp
 * consent and the footer from the response. Tapping the start button logs events and requests a
 * journey ID. When the progress flow emits the API response, the ID map is stored in OMSessionInfo
 * and KYCActivity is opened with it. Every view access goes through safe calls on the nullable
 * binding.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.KYCActivity
import com.lorvinor.olamoneyrest.core.adapters.PitchPageAdapter
import com.lorvinor.olamoneyrest.databinding.FragmentPitchPageIntroBinding
import com.lorvinor.olamoneyrest.interfaces.FAQItemClickListener
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.presentation.PLViewModel
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils
import kotlinx.coroutines.flow.collectLatest
import java.io.Serializable
import java.util.HashMap

class FragmentIntroPLPitchPage : Fragment(), View.OnClickListener, FAQItemClickListener {
    var binding: FragmentPitchPageIntroBinding? = null
    val TAG: String = "FragmentIntroPLPitchPage"
    /**
     * Scoped to the host activity, so other fragments of that activity share this instance. The
     * first access must come after attach, which onViewCreated satisfies.
     */
    private val viewModel: PLViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PLViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentPitchPageIntroBinding.inflate(inflater, container, false)
        EventTagger.tagPLEvent(
            "pl_reg_T&C_prmsn_grntd", "", "", requireContext(),
            this.TAG
        )

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Layout managers are set here before observing. LiveData replays its latest value when
        // observed, so a response that arrives early is not lost.
        getIntroData()
        observePitchIntroData()
    }

    private fun observePitchIntroData() {
        viewModel.pitchPageResponse.observe(viewLifecycleOwner) {
            setupUI(it)
            setupRecyclerAdapter(it)
        }

        viewModel.pitchPageIsLoading.observe(viewLifecycleOwner) {
            binding?.shimmerEffect?.apply {
                // Throws if the loading LiveData holds null.
                when (it!!) {
                    true -> visibility = View.VISIBLE
                    else -> visibility = View.GONE
                }
            }
        }
        // Collection is suspended while the view lifecycle is below STARTED. collectLatest cancels
        // an unfinished block when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.progressState.collectLatest {
                when (it) {
                    is PLViewModel.ProgressState.PROGRESS_START -> binding?.btnGetStarted?.startProgress()
                    is PLViewModel.ProgressState.PROGRESS_STOP -> binding?.btnGetStarted?.stopProgress()
                    is PLViewModel.ProgressState.INITIATE_API_RESPONSE -> {
                        binding?.btnGetStarted?.stopProgress()
                        // Clears the session's AFM data before storing the new journey map, which
                        // openKYCActivity reads back.
                        OMSessionInfo.getInstance().clearAfmData()
                        OMSessionInfo.getInstance().setAfmJourneyID(it.data)
                        goToPermissionPage()
                    }
                }
            }
        }
    }

    /**
     * Each emission creates fresh adapters, replacing earlier lists. The string key picks the item
     * style, and a missing section is passed on as null.
     */
    private fun setupRecyclerAdapter(it: PitchPageResponse?) {
        binding?.rvFaqs?.adapter = PitchPageAdapter()
        (binding?.rvFaqs?.adapter as PitchPageAdapter).setItems("faq", it?.faqs?.value, this)

        binding?.rvFeatures?.adapter = PitchPageAdapter()
        (binding?.rvFeatures?.adapter as PitchPageAdapter).setItems("top", it?.headers?.value, this)

        binding?.rvSteps?.adapter = PitchPageAdapter()
        (binding?.rvSteps?.adapter as PitchPageAdapter).setItems("middle", it?.body?.value, this)
    }

    private fun setupUI(it: PitchPageResponse?) {

        binding?.tvHeaderOne?.text = it?.stepId?.title
        binding?.tvValue?.text = it?.stepId?.value
        binding?.ivHeaderImage?.let { img ->
            Utils.setImage(
                img,
                it?.stepId?.imgUrl
            )
        }
        binding?.tvTransferMoneyTitle?.text = it?.body?.title
        binding?.tvFaqTitle?.text = it?.faqs?.title
        setupWhatsAppConsent(it)
    }

    private fun setupWhatsAppConsent(it: PitchPageResponse?) {
        // The consent, bank and footer views are left untouched for a null response, unlike
        // setupUI, which writes null texts.
        it ?: return
        // The checkbox keeps its current state when the response gives no value.
        it.whatsAppConsent?.value?.let {
            binding?.cbWhatsApp?.isChecked = it
        }
        binding?.tvWhatsAppTitle?.text = it.whatsAppConsent?.title
        binding?.tvWhatsAppDesc?.text = it.whatsAppConsent?.getDescription()
        binding?.imageWhatsapp?.let { img -> Utils.setImage(img, it.whatsAppConsent?.imgUrl) }

        binding?.tvBankTitle?.text = it.logoInfo?.title
        binding?.ivBankImage?.let { img -> Utils.setImage(img, it.logoInfo?.value) }

        // The flag-taking fromHtml overload exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding?.tvFooterTitle?.text =
                Html.fromHtml(it.footer?.title, Html.FROM_HTML_MODE_LEGACY)
        } else {
            binding?.tvFooterTitle?.text = Html.fromHtml(it.footer?.title)
        }
        // Makes links in the footer HTML respond to taps.
        binding?.tvFooterTitle?.movementMethod = LinkMovementMethod.getInstance()
        binding?.btnGetStarted?.text = it.footer?.cta
    }

    private fun getIntroData() {
        viewModel.getPitchPage()
        binding?.ivBack?.setOnClickListener(this)
        binding?.btnGetStarted?.setOnClickListener(this)

        binding?.rvFaqs?.layoutManager = LinearLayoutManager(requireContext())
        binding?.rvFeatures?.layoutManager = LinearLayoutManager(requireContext())
        binding?.rvSteps?.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                activity?.finish()
            }
            R.id.btnGetStarted -> {
                // Comparing with true treats a missing binding or checkbox as no consent.
                val isWhatsappConsent = binding?.cbWhatsApp?.isChecked == true
                if (isWhatsappConsent) {
                    EventTagger.tagPLEvent(
                        "pl_reg_Wapp_permission granted",
                        "",
                        "",
                        requireContext(),
                        this.TAG
                    )
                }
                EventTagger.tagPLEvent(
                    "pl_reg_get_started_clicked",
                    "",
                    "",
                    requireContext(),
                    this.TAG
                )
                // The !! throws if the binding or checkbox is null, unlike the check above.
                viewModel.getUserJourneyID(true, "pitch_page", binding?.cbWhatsApp?.isChecked!!)
            }
        }
    }

    fun goToPermissionPage() {
        openKYCActivity()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun openKYCActivity() {
        // The empty map created here is replaced on the next line.
        var hashMapResponse: HashMap<String, String> = HashMap()
        hashMapResponse = getAfmJourneyResponse()

        // Nothing opens when the session holds no journey map or an empty one.
        if (hashMapResponse.size > 0) {
            // The URL comes from the "action" key of the same map that is also sent whole as
            // "params".
            val webviewUrl = OMSessionInfo.getInstance().getmAfmJourneyID()?.get("action")

            val intent = Intent(
                requireContext(),
                KYCActivity::class.java
            )
            // If KYCActivity already exists in the task, the activities above it are cleared and
            // the existing instance receives this intent instead of a new one being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("url", webviewUrl)
            // The cast picks the Serializable putExtra overload.
            intent.putExtra("params", hashMapResponse as Serializable)
            intent.putExtra("disable_screenshot", true)
            startActivity(intent)
        }
    }

    private fun getAfmJourneyResponse(): HashMap<String, String> {
        val hasMap = HashMap<String, String>()
        val AfmJourneyResponse = OMSessionInfo.getInstance().getmAfmJourneyID()
        // Returns the session's map object itself when it is non-empty, otherwise a new empty map,
        // so callers never see null.
        return if (AfmJourneyResponse != null && AfmJourneyResponse.size > 0) {
            AfmJourneyResponse
        } else {
            hasMap
        }
    }

    /**
     * True only when both READ_PHONE_STATE and READ_SMS are granted to this process or its caller.
     */
    fun hasPermission(context: Context) = (
            context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    context.checkCallingOrSelfPermission(android.Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED)


    /**
     * Logs the same event tag as onCreateView, then hands the URL to whichever app handles
     * ACTION_VIEW.
     */
    override fun onItemClicked(webUrl: String) {
        EventTagger.tagPLEvent(
            "pl_reg_T&C_prmsn_grntd",
            "",
            "",
            requireContext(),
            this.TAG
        )

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$webUrl"))
        // NEW_TASK starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

}
