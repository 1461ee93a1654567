/*
 * Shows a bottom sheet for one cross-sell credit tile, filling the header, description, buttons,
 * highlighted text, images and an HTML consent text from that tile. The tile's type string decides
 * which list appears: a horizontal benefits list or a vertical bullet list. onCreateView binds
 * every view before calling showCredit, because showCredit writes into those bound fields. Images
 * are downloaded on a worker thread and posted back to the main thread. Button taps tag an event
 * and then either dismiss the sheet or hand the tile to the OnNextBottomSheetAction callback,
 * while benefit taps arrive through onItem.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity
import com.lorvinor.olamoneyrest.core.adapters.CreditConsentbulletinAdapter
import com.lorvinor.olamoneyrest.core.adapters.CreditProtectBenefitsAdapter
import com.lorvinor.olamoneyrest.core.facilitators.CreditInterface
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits
import com.lorvinor.olamoneyrest.models.responses.CreditConsentBenefitsListWise
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils

import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * handleBottomSheet receives the tile when the confirm button is tapped, and crossSellProduct
 * supplies all the content and the type used for branching.
 */
class CreditBlockerBottomSheet(

    private val handleBottomSheet: OnNextBottomSheetAction,
    var crossSellProduct: CrossSellProduct.Tile
) : BottomSheetDialogFragment(), View.OnClickListener, CreditInterface {
    lateinit var mView: View
    lateinit var mheader: TextView
    lateinit var mimage: ImageView
    lateinit var mcancelbutton: Button
    lateinit var mconfirmbutton: Button
    lateinit var mrecylerview: RecyclerView
    lateinit var mcreditconsentrecylerview: RecyclerView
    lateinit var mmodel: CreditBenefits
    lateinit var mtick: ImageView
    lateinit var mprotectionage: TextView

    lateinit var madapter: CreditProtectBenefitsAdapter
    lateinit var mProductDescription : TextView

    lateinit var mdesctext : TextView

    lateinit var mtext : String

    lateinit var mcreditconsentadapter: CreditConsentbulletinAdapter
    lateinit var mmainll : LinearLayout
    lateinit var momsessioninfo : OMSessionInfo

    lateinit var omPostpaidActivity : OMPostpaidActivity
    lateinit var mbenefitsHeader: TextView
    lateinit var mviewtv: AppCompatTextView

    lateinit var mblocker : CrossSellProduct.Tile

    lateinit var creditTransferResponse: CrossSellProduct
    var mamount: String = ""

    /**
     * Both strings are compared with the tile's type in onCreateView and showCredit. A type
     * matching neither, including a null type, makes no list visible from this code.
     */
    var bureauConsent : String ="infosheet_bureau_consent"
    var creditProtect : String="blocker_default"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // All lateinit views are bound here before showCredit runs below. Reading any of them
        // earlier would throw UninitializedPropertyAccessException.
        mView = inflater.inflate(R.layout.credit_blocker, container, false)
        mtick = mView.findViewById(R.id.tick_iv)
        mprotectionage = mView.findViewById(R.id.protection_age_tv)
        mheader = mView.findViewById(R.id.protection_header_tv)
        mProductDescription = mView.findViewById(R.id.tv_product_des)
        mdesctext = mView.findViewById(R.id.html_tv)
        mimage = mView.findViewById(R.id.main_iv)
        mcancelbutton = mView.findViewById(R.id.cancel_button)
        mconfirmbutton = mView.findViewById(R.id.confirm_button)
        momsessioninfo= OMSessionInfo.getInstance()
        mrecylerview = mView.findViewById(R.id.main_rl)
        mcreditconsentrecylerview = mView.findViewById(R.id.credit_connsent_rl)
        mbenefitsHeader = mView.findViewById(R.id.benefits_tv)
        mmainll = mView.findViewById(R.id.generic_bottom_sheet_ll)

        // Taps on the consent text only tag an event in onClick. Links inside it are opened by the
        // LinkMovementMethod set in showCredit.
        mdesctext.setOnClickListener(this)


        showCredit(crossSellProduct)

        mrecylerview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mcreditconsentrecylerview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mcancelbutton.setOnClickListener(this)
        mconfirmbutton.setOnClickListener(this)
        // This blocks dismissal by a touch outside the sheet, so the user must use one of the two
        // buttons.
        dialog?.setCanceledOnTouchOutside(false)
        if(crossSellProduct.type.equals(creditProtect)) {
            // The adapter gets copies without the action field, so onItem reads actions from
            // crossSellProduct.benefits by position. That lookup relies on the adapter keeping the
            // original order.
            madapter = CreditProtectBenefitsAdapter(context, getBenefits(crossSellProduct), this)
            mrecylerview.adapter = madapter
            mrecylerview.visibility = View.VISIBLE
        }
        if(crossSellProduct.type.equals(bureauConsent)) {
            mcreditconsentadapter = CreditConsentbulletinAdapter(context,setCreditConsentBenefitsPoints(crossSellProduct))
            mcreditconsentrecylerview.adapter=mcreditconsentadapter
            mcreditconsentrecylerview.visibility = View.VISIBLE
        }
        // This event is tagged each time the view is created, with the tile type attached.
        EventTagger.tagGenericCreditEvents(
            "blocker_shown",
            context,
            crossSellProduct.type
        )
        return mView
    }

    companion object{
        const val TAG = "CreditBlockerBottomSheet"
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel_button -> {
                EventTagger.tagGenericCreditEvents(
                    "blocker_negative_cta",
                    context,
                    crossSellProduct.type
                )
                // dismissAllowingStateLoss does not throw if the host's state has already been
                // saved.
                dismissAllowingStateLoss()
            }
            R.id.confirm_button -> {
                EventTagger.tagGenericCreditEvents(
                    "blocker_positive_cta",
                    context,
                    crossSellProduct.type
                )
                // This branch does not dismiss the sheet itself; what happens next is left to the
                // callback.
                handleBottomSheet.handleCreditProtect(crossSellProduct)
            }
            R.id.html_tv -> {
                EventTagger.tagCREDITPaymentEvents("ps_blocker_t&c_click",context)
            }
            else -> {

            }
        }


    }

    /**
     * The parameter shadows the creditTransferResponse field and is stored in mblocker.
     * Color.parseColor throws IllegalArgumentException if a colour string such as "#RRGGBB" is
     * malformed.
     */
    fun showCredit(creditTransferResponse: CrossSellProduct.Tile) {
        mblocker = creditTransferResponse

        mcancelbutton.text = mblocker!!.optOutButtonTitle
        mconfirmbutton.text = mblocker!!.optInButtonTitle

        mconfirmbutton.setTextColor(Color.parseColor(mblocker!!.optInButtonTitleColor))

        mheader.text = mblocker!!.title
        mProductDescription.text = mblocker!!.description
        // The highlighted label is changed only when both its text and its colour are present.
        // Otherwise it keeps the visibility set in the layout.
        if(mblocker!!.highlightedText != null && mblocker!!.highlightedTextColor != null) {
            mprotectionage.text = mblocker!!.highlightedText
            mprotectionage.setTextColor(Color.parseColor(mblocker!!.highlightedTextColor))
            mprotectionage.visibility=View.VISIBLE

        }
        // The tick image is loaded and made visible only when the tile has a highlighted image
        // URL.
        mblocker!!.highlightedImage?.let { setImageWithURL(it, mtick)
            mtick.visibility=View.VISIBLE}
        mimage?.let { setImageWithURL(mblocker!!.image, mimage) }
        if(creditTransferResponse.type.equals(bureauConsent))

        {
            mbenefitsHeader.text=mblocker!!.benefitsTitle
            mbenefitsHeader.visibility=View.VISIBLE
        }

        // Without LinkMovementMethod, anchors in the parsed HTML would display but not respond to
        // taps.
        mdesctext.text = Html.fromHtml(mblocker!!.consentText,-1)
        mdesctext.movementMethod = LinkMovementMethod.getInstance()

    }

    // Downloads the bitmap on a background thread and sets it on the main thread
    private fun setImageWithURL(highlightedImage: String,mtick: ImageView) {
        // Each call creates its own single-thread executor. shutdown below does not cancel the
        // task already submitted, so the download finishes and then the thread ends.
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        var image: Bitmap? = null
        executorService.execute {
            try {
                // Any failure here, such as a malformed URL or a network error, is printed, and
                // the view keeps its previous drawable. decodeStream returns null for undecodable
                // data, which clears the image.
                val inputStream = URL(highlightedImage).openStream()

                image = inputStream.use { BitmapFactory.decodeStream(it) }

                // ImageView may only be changed on the main thread, so the bitmap is posted
                // through the main-looper handler.
                handler.post {
                    mtick.setImageBitmap(image)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        executorService.shutdown()
    }



    /**
     * A null tile or a null benefits list gives an empty list. For example, three benefits yield
     * three new objects holding only title, titleColor and icon.
     */
    private fun getBenefits(creditTransferResponse: CrossSellProduct.Tile?): ArrayList<CreditBenefits> {


        val list: ArrayList<CreditBenefits> = ArrayList()
        creditTransferResponse?.benefits?.let {
            for (listItem: CreditBenefits in it) {
                val mmmodel = CreditBenefits()
                mmmodel.title = listItem.title
                mmmodel.titleColor = listItem.titleColor
                mmmodel.icon = listItem.icon
                list.add(mmmodel)
            }
        }

        return list
    }

    /**
     * A null tile gives an empty list. Only title and titleColor are copied into each bullet item.
     */
    private fun setCreditConsentBenefitsPoints(creditConsentResponse: CrossSellProduct.Tile?): ArrayList<CreditConsentBenefitsListWise> {
        val listbullet: ArrayList<CreditConsentBenefitsListWise> = ArrayList()
        creditConsentResponse?.let {
            for (listItems in it.benefitsListwise) {
                val listbullets = CreditConsentBenefitsListWise()
                listbullets.title = listItems.title
                listbullets.titleColor = listItems.titleColor
                listbullet.add(listbullets)
            }
        }
        return listbullet
    }

    /**
     * CreditProtectBenefitsAdapter calls this with a position, because it was given this fragment
     * as its CreditInterface. The position indexes the tile's original benefits, so position 1
     * opens the second benefit's action, and a null action does nothing.
     */
    override fun onItem(position: Int) {
        if (crossSellProduct.benefits != null) {
            if (crossSellProduct.benefits[position].action != null) {
                Utils.handleCreditUrl(
                    context, activity,
                    null,
                    crossSellProduct.benefits[position].action, -1
                )
            }
        }
    }

}
