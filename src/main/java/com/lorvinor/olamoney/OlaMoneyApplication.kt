/*
 * Starts the app's SDKs when the process starts. onCreate builds the session info on the main
 * thread, disables PayActivity, registers the SIM receiver and sets up CleverTap. It hands
 * Firebase setup, and then the Batcher and Connect chain, to two separate background threads, so
 * they run alongside the rest of onCreate in no fixed order. The companion object keeps one random
 * session id per process.
 */
package com.lorvinor.olamoney

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.lorvinor.batcher.Batcher
import com.lorvinor.batcher.BatcherActivityLifecycleCallbacks
import com.lorvinor.connect.event.ConnectEvent
import com.lorvinor.connect.inapp.ConnectInApp
import com.lorvinor.connect.inbox.ConnectInbox
import com.lorvinor.connect.push.ConnectPush
import com.lorvinor.connect.wrapper.ConnectActivityLifecycleCallbacks
import com.lorvinor.connect.wrapper.ConnectWrapper
import com.lorvinor.firebase.api.FirebaseApi
import com.lorvinor.olamoney.analytics.EventsManager
import com.lorvinor.olamoney.analytics.OMEventListenerImpl
import com.lorvinor.olamoney.connect.ConnectUrls
import com.lorvinor.olamoney.connect.NetworkClient
import com.lorvinor.olamoney.connect.PushActionImpl
import com.lorvinor.olamoney.utils.ActionHandler
import com.lorvinor.olamoney.utils.DeviceLockHandler
import com.lorvinor.olamoney.utils.NotificationChannelConfig
import com.lorvinor.olamoney.utils.OlaMoneyAuthManager
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.inapp.PayActivity
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import java.util.UUID
import kotlin.concurrent.thread
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OlaMoneyApplication : MultiDexApplication(), Configuration.Provider {

    private val olaClient: OlaClient by lazy {
        OlaClient.getInstance(this@OlaMoneyApplication)
    }

    private val olaMoneyAuthManager: OlaMoneyAuthManager by lazy {
        OlaMoneyAuthManager(olaClient)
    }

    private val actionHandler: ActionHandler by lazy {
        ActionHandler(this@OlaMoneyApplication)
    }

    private val omEventListenerImpl: OMEventListenerImpl by lazy {
        OMEventListenerImpl.newInstance()
    }

    private val networkClient: NetworkClient by lazy {
        NetworkClient.getInstance(this@OlaMoneyApplication)
    }

    private val simStateReceiver: SimStateReceiver by lazy {
        SimStateReceiver()
    }

    /**
     * Built on first access; the base URL is read from the system property named by
     * BASE_URL_SETTING at that moment.
     */
    private val omSessionInfo: OMSessionInfo by lazy {
        OMSessionInfo.Builder()
            .setAppName("OMAPP")
            .setAppVersionCode(2040506)
            .setAppVersionName("2.4.5")
            .setCallbacks(olaMoneyAuthManager, actionHandler, omEventListenerImpl)
            .setDebuggable("release")
            .setLauncherIconRes(R.mipmap.om_launcher)
            .setNewAppEnabled(false)
            .setBaseUrl(System.getProperty(BASE_URL_SETTING))
            .build(this@OlaMoneyApplication)
    }

    /**
     * Assigned only inside this class, on the main thread in onCreate, and stays null if CleverTap
     * returns no default instance.
     */
    var clevertapDefaultInstance: CleverTapAPI? = null
        private set

    override fun onCreate() {
        // Registered before super.onCreate so CleverTap's lifecycle callbacks are attached ahead
        // of all other startup work.
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        thread{
            FirebaseApi.init(this)
        }

        // Reading the lazy property forces the session info to be built here on the main thread.
        // Building it also builds the auth manager, the client, the action handler and the event
        // listener.
        omSessionInfo

        // PayActivity is set to the disabled state at every launch. DONT_KILL_APP keeps the
        // running process alive through the change. The relative class name is used only if
        // canonicalName is null.
        val enable = PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        packageManager.setComponentEnabledSetting(
            ComponentName(
                this,
                PayActivity::class.java.canonicalName ?: ".core.inapp.PayActivity"
            ),
            enable,
            PackageManager.DONT_KILL_APP
        )

        registerSimStateReceiver( this, simStateReceiver)

        // Batcher, Connect and the launch event run in order on one background thread, with
        // Batcher using the same network client that Connect gets.
        thread {
            Batcher.INSTANCE.init(this, networkClient)
            registerActivityLifecycleCallbacks(BatcherActivityLifecycleCallbacks(this))
            registerActivityLifecycleCallbacks(DeviceLockHandler)
            ConnectWrapper.init(this, networkClient, ConnectUrls.getConnectUrls())
            // Init completes once the event and push SDKs are in; in-app and inbox join after them.
            ConnectWrapper.isThisOMApp(true)

            // One PushActionImpl instance handles push actions and, further down, in-app buttons
            // and silent in-app campaigns.
            val connectPush = ConnectPush.getInstance()
            val pushActions = PushActionImpl()
            connectPush.setActions(pushActions)
            // Notification channels exist only from Android O on, so channel setup for Connect
            // push and CleverTap is skipped on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectPush.setChannelConfig(NotificationChannelConfig.getNotificationChannelData(this))
                NotificationChannelConfig.setClevertapNotificationChannel(this)
            }
            ConnectWrapper.addSDK(connectPush)
            // The medium-priority event config is fetched with this, so it is set before the SDK is added.
            ConnectEvent.getInstance().setRetrofitService(Retrofit.Builder().baseUrl(OlaClient.getEventBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build())
            ConnectWrapper.addSDK(ConnectEvent.getInstance())
            // In-app buttons and silent campaigns open their links as a push's link does.
            ConnectInApp.getInstance().setInAppActions(pushActions)
            ConnectInApp.getInstance().registerSilentInAppListener { pushActions.handleInAppClick(this, it.toString()) }
            ConnectWrapper.addSDK(ConnectInApp.getInstance())
            ConnectWrapper.addSDK(ConnectInbox.getInstance())
            // Sets the activity that in-app messages show on; in-app must be added first.
            registerActivityLifecycleCallbacks(ConnectActivityLifecycleCallbacks(this))
            ConnectWrapper.refresh()
            // Tagged only after every Connect step above on this thread has finished.
            EventsManager.tagEvent("app launch")
        }

        clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(this)
        clevertapDefaultInstance?.enableDeviceNetworkInfoReporting(true)

    }

    override fun onTerminate() {
        super.onTerminate()
        unregisterSimStateReceiver(this, simStateReceiver)
    }

    /**
     * WorkManager configuration: logs at INFO and above, with main.process.Ola as the default
     * process name.
     */
    override val workManagerConfiguration: Configuration
        get() {
            return Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .setDefaultProcessName("main.process.Ola")
                .build()
        }


    companion object {
        /** The one setting that points the app at its server; unset, the built-in host is used. */
        const val BASE_URL_SETTING = "wallet.base_url"

        /**
         * Volatile so a value written on one thread is seen by threads calling getSessionId.
         */
        @Volatile
        private var sessionId: String? = null

        @JvmStatic
        fun getSessionId(): String {
            // Example: the first call finds null, creates a UUID string and stores it. Later calls
            // return that same string until the process ends.
            return sessionId ?: createSessionId()
        }

        private fun createSessionId(): String {
            return UUID.randomUUID().toString().apply {
                sessionId = this
            }
        }
    }
}
