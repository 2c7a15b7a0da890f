/*
 * Checks a JSON version document over a shared OkHttp client and compares its versionCode with the
 * installed one. When the document is newer, it shows a dialog offering the download. The download
 * goes to a .part file, which is renamed to files/updates/update.apk. The new versionCode is then
 * stored in SharedPreferences before any install attempt, so that checkAndInstallPendingApk can
 * finish the job on a later resume or drop it. install clears that key first and then opens the
 * system installer through a FileProvider URI, so a given APK is handed over at most once.
 */
package com.example.iptvplayerpro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.example.iptvplayerpro.R
import com.example.iptvplayerpro.databinding.DialogUpdateAvailableBinding
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Reads the version document at R.string.update_check_url
 * ({"versionCode":N,"versionName":"x","apkUrl":"...","notes":"..."}) and offers a newer APK.
 * A downloaded APK stays pending (file plus its versionCode in prefs) until it is handed to the
 * system installer, which may wait for the next resume (app in background, install permission).
 */
object UpdateChecker {
    private const val PREF_NAME = "UpdateCheckerPrefs"
    /**
     * Holds 0 when nothing is pending; otherwise it holds the versionCode of the APK on disk.
     */
    private const val KEY_PENDING_VERSION = "pending_version_code"
    private const val APK_MIME = "application/vnd.android.package-archive"

    /** Where the version document is read; null reads R.string.update_check_url. */
    var checkUrl: String? = null

    /**
     * Built on first use and shared by the check and the download. The 30 s read timeout bounds
     * each read, not the whole download.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * With manual false, failures and "up to date" stay silent; only a newer version shows
     * anything.
     */
    fun checkForUpdates(activity: AppCompatActivity, manual: Boolean) {
        val url = checkUrl ?: activity.getString(R.string.update_check_url)
        // Runs in the activity's lifecycleScope, so the check is cancelled with the activity. The
        // network part runs on IO, and the result comes back on the main thread for the UI.
        activity.lifecycleScope.launch {
            val latest = withContext(Dispatchers.IO) {
                try {
                    // Network errors, HTTP failures and a body that is not a JSON object all end
                    // as null.
                    client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                        if (resp.isSuccessful) JSONObject(resp.body!!.string()) else null
                    }
                } catch (e: Exception) {
                    null
                }
            }
            when {
                latest == null -> if (manual) toast(activity, R.string.update_check_failed)
                // optLong gives 0 for a missing versionCode, which never exceeds the installed
                // code. Example: a document code of 12 against an installed 11 opens the dialog.
                latest.optLong("versionCode") > installedVersion(activity) -> showDialog(activity, latest)
                // Reached only when the document is readable but not newer.
                manual -> toast(activity, R.string.update_up_to_date)
            }
        }
    }

    /** Hands a downloaded APK to the installer; never asks for the install permission itself. */
    fun checkAndInstallPendingApk(activity: Activity) {
        val prefs = prefs(activity)
        // A stored 0 also stands for "nothing pending", so the early return covers a missing key.
        val pending = prefs.getLong(KEY_PENDING_VERSION, 0L)
        if (pending == 0L) return
        val apk = apkFile(activity)
        // Example: pending 12 with 12 now installed means the installer already ran, and the file
        // is deleted.
        val installed = pending <= installedVersion(activity)
        if (installed || !apk.exists() || !canInstall(activity)) {
            // Installed, gone or refused: dropped so a refusal does not come back on every resume.
            prefs.edit().remove(KEY_PENDING_VERSION).apply()
            if (installed) apk.delete()
            return
        }
        // install removes the key before launching the installer, so the next resume does not open
        // it again.
        install(activity, apk)
    }

    private fun showDialog(activity: AppCompatActivity, latest: JSONObject) {
        val binding = DialogUpdateAvailableBinding.inflate(activity.layoutInflater)
        // Not cancelable, so only the two buttons close the dialog and the "later" path can cancel
        // the job.
        val dialog = AlertDialog.Builder(activity).setView(binding.root).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.tvUpdateTitle.text = activity.getString(R.string.update_available_title, latest.optString("versionName"))
        binding.tvUpdateNotes.text = latest.optString("notes")
        // Kept so that "later" can cancel a running download.
        var download: Job? = null
        binding.btnUpdateLater.setOnClickListener {
            download?.cancel()
            dialog.dismiss()
        }
        binding.btnUpdateNow.setOnClickListener {
            // Disabled so a second tap cannot start a parallel download into the same .part file.
            binding.btnUpdateNow.isEnabled = false
            binding.llUpdateProgress.visibility = View.VISIBLE
            download = activity.lifecycleScope.launch {
                val apk = try {
                    // getString throws if apkUrl is missing; that error, like any download
                    // failure, becomes null and the failure toast.
                    downloadApk(activity, latest.getString("apkUrl")) { percent ->
                        binding.pbUpdateDownload.progress = percent
                        binding.tvUpdateProgress.text = "$percent %"
                    }
                } catch (e: Exception) {
                    // The CancellationException raised by ensureActive after "later" also lands
                    // here as null, which is why the isActive check follows.
                    null
                }
                if (!isActive) return@launch // "later" pressed
                dialog.dismiss()
                if (apk == null) {
                    toast(activity, R.string.update_download_failed)
                    return@launch
                }
                // Recorded before any install attempt, so the resume path can still install when
                // the screen is in the background or the permission screen is shown.
                prefs(activity).edit().putLong(KEY_PENDING_VERSION, latest.optLong("versionCode")).apply()
                // In the background the installer cannot be started; the next resume does it.
                if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
                if (canInstall(activity)) {
                    install(activity, apk)
                } else {
                    // Back from this screen, checkAndInstallPendingApk installs or drops the APK.
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.packageName)))
                }
            }
        }
        dialog.show()
    }

    /** Downloads into a temporary file renamed on completion, reporting 0..100 on the main thread. */
    private suspend fun downloadApk(context: Context, url: String, onProgress: (Int) -> Unit): File =
        withContext(Dispatchers.IO) {
            val apk = apkFile(context)
            // Writing to a separate .part name means update.apk exists only once complete, and
            // checkAndInstallPendingApk tests for that name.
            val part = File(apk.parentFile, apk.name + ".part")
            client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("HTTP " + resp.code)
                val body = resp.body!!
                // contentLength is -1 when the size is unknown; the percentage then stays at 0
                // throughout.
                val total = body.contentLength()
                var done = 0L
                // Starts at -1 so the first chunk always reports, even at 0 %.
                var shown = -1
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            // Checked between chunks, so cancelling stops the loop before the next
                            // write.
                            ensureActive()
                            output.write(buffer, 0, n)
                            done += n
                            // Example: 250,000 of 1,000,000 bytes gives 25. Only a change of value
                            // posts to the main thread, so progress makes at most 101 hops.
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            if (percent != shown) {
                                shown = percent
                                withContext(Dispatchers.Main) { onProgress(percent) }
                            }
                        }
                    }
                }
            }
            // A failed rename is thrown like any other download error, and the dialog reports a
            // failed download.
            if (!part.renameTo(apk)) throw IOException("rename failed")
            apk
        }

    private fun install(activity: Activity, apk: File) {
        prefs(activity).edit().remove(KEY_PENDING_VERSION).apply()
        // getUriForFile throws unless a FileProvider with this authority shares the updates
        // folder.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".updates", apk)
        // The read grant lets the installer open the app-private file through the content URI.
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_MIME)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Before Android O there is no per-app install permission to check.
     */
    private fun canInstall(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    /** Under files/updates/, the folder res/xml/update_file_paths.xml shares. */
    private fun apkFile(context: Context) = File(context.filesDir, "updates/update.apk").also { it.parentFile?.mkdirs() }

    /**
     * A lookup failure counts as version 0, so any positive document code then looks newer.
     */
    private fun installedVersion(context: Context): Long = try {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    } catch (e: Exception) {
        0L
    }

    private fun toast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
