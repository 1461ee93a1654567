/*
 * Fetches the medium-priority event config, keeps it in memory and in ConfigDatabaseHelper, and
 * schedules a repeating alarm that wakes MediumPriorityTimeReceiver. A successful fetch stores the
 * new values and reschedules. A failed fetch falls back to the stored list and reschedules only if
 * one exists. The getters fill their fields lazily from the database while those fields are empty
 * or zero. The registerReceiver flag keeps receiver registration and unregistration paired across
 * reschedules.
 */
package com.lorvinor.connect.event.config

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.lorvinor.connect.utils.NotificationUtils
import com.lorvinor.customer.app.OLog
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Used both as the alarm intent's action and in the receiver's IntentFilter, so the two must stay
 * identical.
 */
private const val ACTION_TRIGGER = "TRIGGER_AFTER_SOME_INTERVAL"

class ConnectConfigHelper(
    val context: Context,
    val retrofit: Retrofit?,
) {

    private var alarmManager: AlarmManager? = null
    private var pendingIntent: PendingIntent? = null
    private val mediumPriorityReceiver = MediumPriorityTimeReceiver()
    private var eventList: List<String>? = null
    private var batchSize: Int = 0
    private var timeInterval: Int = 0

    /**
     * Opened in init so the getters can read stored values before any fetch completes.
     */
    var configDbHelper: ConfigDatabaseHelper = ConfigDatabaseHelper(context, null)

    /**
     * Read and written only inside the synchronized methods. Unregistering a receiver that is not
     * registered throws an IllegalArgumentException on Android, so the flag guards that call.
     */
    @Volatile
    private var registerReceiver: Boolean = false

    init {
        configDbHelper.openDB()
    }

    fun getEventConfig() {
        OLog.w("calling events config")
        val apiService = configRetrofitService
        // Asynchronous. Nothing happens when retrofit is null.
        apiService?.getConfig()?.enqueue(object : Callback<MediumPriorityConfigData> {
            override fun onResponse(
                call: Call<MediumPriorityConfigData>,
                response: Response<MediumPriorityConfigData>?,
            ) {
                OLog.w("event config success")
                // A null body leaves fields, database and alarm unchanged.
                response?.body()?.let { data ->
                    OLog.w("event config data " + data)
                    eventList = data.eventNames
                    batchSize = data.batchSize
                    timeInterval = data.timeInterval
                    // Replaces the stored row, so later restarts and failed fetches use this
                    // config.
                    configDbHelper.insert(data.eventNames, data.batchSize, data.timeInterval)
                    stopAndStartAlarmService()
                }
            }

            override fun onFailure(call: Call<MediumPriorityConfigData>, t: Throwable) {
                OLog.w("event config Failure " + t)
                // Reschedules only when a non-null list is cached or stored.
                this@ConnectConfigHelper.getEventList()?.let {
                    stopAndStartAlarmService()
                }
            }
        })
    }

    fun getEventList(): List<String>? {
        // An empty list also triggers a reload from the database.
        if (eventList.isNullOrEmpty())
            eventList = configDbHelper.getEventList()
        return eventList
    }

    fun getBatchSize(): Int {
        // A value of 0 means not loaded, so it is re-read from the database each time until the
        // database returns a non-zero value.
        if (batchSize == 0)
            batchSize = configDbHelper.getBatchSize()
        return batchSize
    }

    private fun getTimeInterval(): Int {
        if (timeInterval == 0)
            timeInterval = configDbHelper.getTimeInterval()
        return timeInterval
    }

    private val configRetrofitService: ConfigApiService?
        get() = retrofit?.create(ConfigApiService::class.java)

    object Attributes {
        const val ATTR_TIME_INTERVAL = "time_interval"
        const val ATTR_BATCH_SIZE = "batch_size"
    }

    private fun setAlarmService() {
        try {
            // Setting the package limits the broadcast to this app, which matches the not-exported
            // receiver.
            val intent = Intent().apply {
                action = ACTION_TRIGGER
                `package` = context.packageName
            }
            // The same request code and an equal intent give the same PendingIntent each time, so
            // cancel removes the alarm set earlier.
            pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, NotificationUtils.intentMutabilityFlag)

            val calendar: Calendar = Calendar.getInstance()
            // The interval is in minutes. With 5, the first trigger is 300 s from now and it
            // repeats every 300,000 ms.
            calendar.add(Calendar.SECOND, (getTimeInterval() * 60))

            alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            pendingIntent?.let {
                alarmManager?.cancel(it)
                alarmManager?.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    (getTimeInterval() * 60).toLong() * 1000,
                    it
                )
            }
        } catch (e: Exception) {
            // On failure, tears down the alarm and receiver and reports the interval and batch
            // size with the exception.
            stopAlarmService()
            val props = Bundle()
            props.putInt(Attributes.ATTR_TIME_INTERVAL, getTimeInterval())
            props.putInt(Attributes.ATTR_BATCH_SIZE, getBatchSize())
            OLog.report(e, "Config AlarmService Exception", props)

        }
    }

    fun stopAndStartAlarmService(){
        // With an interval of 0 (nothing configured), any existing alarm and receiver are left as
        // they are.
        if (getTimeInterval() > 0) {
            stopAlarmService()
            setAlarmService()
            registerReceiver()
        }
    }

    @Synchronized
    private fun registerReceiver() {
        if (!registerReceiver) {
            ContextCompat.registerReceiver(
                context,
                mediumPriorityReceiver,
                IntentFilter(ACTION_TRIGGER),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            registerReceiver = true
        }
    }

    @Synchronized
    private fun stopAlarmService() {
        // The alarm is cancelled only while the receiver flag is set, so both are torn down
        // together.
        if (registerReceiver) {
            context.unregisterReceiver(mediumPriorityReceiver)
            registerReceiver = false
            pendingIntent?.let {
                alarmManager?.cancel(it)
            }

        }
    }

    fun removeAlarmService(){
        stopAlarmService()
    }
}
