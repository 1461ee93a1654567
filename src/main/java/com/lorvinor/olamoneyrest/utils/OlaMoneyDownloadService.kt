package com.lorvinor.olamoneyrest.utils

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves a downloaded PDF where the user picks. A fragment registers a file creator for a task id;
 * startDownload asks for the file, and once a file is chosen the bytes are fetched and written to
 * it. No file chosen, no download.
 */
object OlaMoneyDownloadService {

    private const val PDF_MIME_TYPE = "application/pdf"

    private class PendingDownload(val context: Context, val fetch: suspend () -> NetworkStatus<ByteArray>)

    private val mPendingDownloads = HashMap<Int, PendingDownload>()

    /**
     * Must be called before the fragment is started, like any activity result registration.
     */
    fun registerFragmentAsPDFCreator(fragment: Fragment, taskId: Int): ActivityResultLauncher<String> =
        fragment.registerForActivityResult(ActivityResultContracts.CreateDocument(PDF_MIME_TYPE)) { uri ->
            val download = synchronized(mPendingDownloads) { mPendingDownloads.remove(taskId) }
            if (uri != null && download != null) {
                fragment.lifecycleScope.launch { save(download, uri) }
            }
        }

    /**
     * Opens the file creator with the suggested name; fetch runs only after a file is chosen.
     */
    fun startDownload(context: Context, launcher: ActivityResultLauncher<String>, taskId: Int, fileName: String,
                      fetch: suspend () -> NetworkStatus<ByteArray>) {
        synchronized(mPendingDownloads) {
            mPendingDownloads[taskId] = PendingDownload(context.applicationContext, fetch)
        }
        launcher.launch(fileName)
    }

    private suspend fun save(download: PendingDownload, uri: Uri) {
        val result = download.fetch()
        val bytes = (result as? NetworkStatus.Success)?.body
        val saved = bytes != null && withContext(Dispatchers.IO) {
            try {
                download.context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } != null
            } catch (e: Exception) {
                OlaLog.e("OlaMoneyDownloadService", "could not save the file", e)
                false
            }
        }
        val message = if (saved) "Receipt downloaded" else result.error?.message ?: "could not download at the moment"
        Toast.makeText(download.context, message, Toast.LENGTH_SHORT).show()
    }
}
