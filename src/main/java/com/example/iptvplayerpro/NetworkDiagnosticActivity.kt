/*
 * Runs a three-step network check on a background coroutine and shows each step's result on
 * screen: the public IP returned by a lookup service, the average round-trip time and jitter of
 * HEAD requests to the server URL held in PrefManager, and the download rate of a 10 MiB file.
 * startDiagnostics runs the steps in that order on the IO dispatcher, and each step switches to
 * the main thread only to write its views. One button both starts a run and cancels the job held
 * in diagnosticJob, and resetUI then returns the views to their idle state. showFinalResult maps
 * the measured rate to one of three ratings, and showError shows a failure message in place of the
 * rating when a step throws.
 */
package com.example.iptvplayerpro

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.example.iptvplayerpro.utils.PrefManager
import com.google.android.material.progressindicator.CircularProgressIndicator

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.DecimalFormat

import kotlin.coroutines.coroutineContext
import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class NetworkDiagnosticActivity : BaseActivity() {

    private lateinit var tvIpAddress: TextView
    private lateinit var tvPing: TextView
    private lateinit var tvJitter: TextView
    private lateinit var progressSpeed: CircularProgressIndicator
    private lateinit var tvSpeedValue: TextView
    
    private lateinit var btnRunDiag: Button
    private lateinit var llResultContainer: LinearLayout
    private lateinit var ivResultIcon: ImageView
    private lateinit var tvResultRating: TextView
    private lateinit var tvResultNote: TextView

    /**
     * The running diagnostic. The button click checks isActive on it to choose between cancelling
     * and starting, so once the job has finished or been cancelled, the next click starts a new
     * run.
     */
    private var diagnosticJob: Job? = null
    private var isDiagRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_diagnostic)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        tvIpAddress = findViewById(R.id.tvIpAddress)
        tvPing = findViewById(R.id.tvPing)
        tvJitter = findViewById(R.id.tvJitter)
        progressSpeed = findViewById(R.id.progressSpeed)
        tvSpeedValue = findViewById(R.id.tvSpeedValue)
        
        btnRunDiag = findViewById(R.id.btnRunDiag)
        llResultContainer = findViewById(R.id.llResultContainer)
        ivResultIcon = findViewById(R.id.ivResultIcon)
        tvResultRating = findViewById(R.id.tvResultRating)
        tvResultNote = findViewById(R.id.tvResultNote)

        btnRunDiag.setOnClickListener {
            // Cancelling does not wait for the coroutine to stop; resetUI clears the views right
            // away.
            if (diagnosticJob?.isActive == true) {
                diagnosticJob?.cancel()
                resetUI()
            } else {
                startDiagnostics()
            }
        }
    }

    /**
     * Puts the views back to their idle look. startDiagnostics calls it first so a new run does
     * not show the previous run's values or rating.
     */
    private fun resetUI() {
        isDiagRunning = false
        btnRunDiag.text = getString(R.string.speed_test_title).uppercase()
        
        tvIpAddress.text = "..."
        tvPing.text = "..."
        tvJitter.text = "..."
        tvSpeedValue.text = "0.0"
        tvSpeedValue.setTextColor(Color.WHITE)
        
        progressSpeed.isIndeterminate = false
        progressSpeed.progress = 0
        progressSpeed.setIndicatorColor(getColor(R.color.accent_primary))
        
        llResultContainer.visibility = View.GONE
        // Only the "good" rating tints its icon; the next result starts untinted.
        ivResultIcon.clearColorFilter()
    }

    private fun startDiagnostics() {
        resetUI()
        isDiagRunning = true
        btnRunDiag.text = getString(R.string.cancel_caps)
        // The indeterminate spinner stands for the whole run until showFinalResult or showError
        // sets a fixed progress.
        progressSpeed.isIndeterminate = true

        // fetchPublicIP and measurePingAndJitter catch their own request failures, so a failed
        // lookup or ping still lets the speed test run. Any exception that does reach the catch
        // ends the run and is shown by showError.
        diagnosticJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 1. Get Public IP (Rapide)
                fetchPublicIP()
                
                // 2. Ping & Jitter
                measurePingAndJitter()
                
                // 3. Speed Download
                runSpeedTest()
                
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showError(e.message ?: getString(R.string.speed_test_failed))
                }
            } finally {
                // Runs after both success and error to give the button back its start label.
                withContext(Dispatchers.Main) {
                    isDiagRunning = false
                    btnRunDiag.text = getString(R.string.speed_test_title).uppercase()
                }
            }
        }
    }

    /**
     * Takes the first line of the service's reply as the address. A timeout, a thrown error or an
     * empty body (readLine gives null) all yield the fallback text instead, so a failed lookup
     * never reaches the caller as an exception.
     */
    private suspend fun fetchPublicIP() {
        val ip = try {
            withTimeoutOrNull(5000) {
                val url = URL("https://api.ipify.org")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                try {
                    BufferedReader(InputStreamReader(conn.inputStream)).use { it.readLine() }
                } finally {
                    conn.disconnect()
                }
            }
        } catch (e: Exception) { null } ?: "Inconnue"
        
        withContext(Dispatchers.Main) { tvIpAddress.text = ip }
    }

    /**
     * Sends five HEAD requests to the configured server and times each one from connect until the
     * response code is read, so each sample covers connection setup plus the reply headers. With
     * no server URL set, the ping and jitter fields keep the placeholder that resetUI wrote.
     */
    private suspend fun measurePingAndJitter() {
        val pingTarget = PrefManager.serverUrl
        if (pingTarget.isEmpty() || !coroutineContext.isActive) return

        val pings = mutableListOf<Long>()
        // Faisons 5 pings
        for (i in 1..5) {
            if (!coroutineContext.isActive) break
            val time = try {
                withTimeoutOrNull(3000) {
                    val url = URL(pingTarget)
                    val conn = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "HEAD" // Évite de télécharger le body
                    conn.connectTimeout = 3000
                    conn.readTimeout = 3000
                    val start = System.currentTimeMillis()
                    conn.connect()
                    conn.responseCode // force l'exécution
                    System.currentTimeMillis() - start
                }
            } catch (e: Exception) { null }
            // Timed-out or failed attempts are dropped, so the average and jitter use only the
            // replies that came back.
            if (time != null) pings.add(time)
            delay(200) // Petit délai entre les requêtes
        }

        if (pings.isEmpty()) {
            withContext(Dispatchers.Main) {
                tvPing.text = "--"
                tvJitter.text = "--"
            }
            return
        }

        val avgPing = pings.average().toLong()
        
        // Calcul du Jitter (variation absolue moyenne)
        var sumDiff = 0L
        // Jitter is the mean absolute change between consecutive samples. Pings of 40, 60 and 50
        // ms give differences of 20 and 10, so jitter is 15 ms and the average is 50 ms.
        for (i in 0 until pings.size - 1) {
            sumDiff += abs(pings[i] - pings[i+1])
        }
        // A single sample has no pairs, so jitter is set to 0 instead of dividing by zero.
        val jitter = if (pings.size > 1) sumDiff / (pings.size - 1) else 0L

        withContext(Dispatchers.Main) {
            tvPing.text = "$avgPing ms"
            tvJitter.text = "$jitter ms"
            
            // Couleur selon performance
            if (avgPing < 50) tvPing.setTextColor(Color.parseColor("#10B981"))
            else if (avgPing < 150) tvPing.setTextColor(Color.parseColor("#F59E0B"))
            else tvPing.setTextColor(Color.parseColor("#EF4444"))

            // Each value uses three bands with strict upper bounds: ping below 50 or below 150,
            // jitter below 10 or below 30. In the example above, 50 ms ping and 15 ms jitter both
            // land in the middle band.
            if (jitter < 10) tvJitter.setTextColor(Color.parseColor("#10B981"))
            else if (jitter < 30) tvJitter.setTextColor(Color.parseColor("#F59E0B"))
            else tvJitter.setTextColor(Color.parseColor("#EF4444"))
        }
    }

    /**
     * Streams the download in 8 KiB reads and shows a running rate after each read, then computes
     * the final rate over the whole time from start to end. When withTimeoutOrNull times out, it
     * ends the download without an exception, so a slow link is rated on the bytes that arrived
     * within 35 seconds.
     */
    private suspend fun runSpeedTest() {
        var totalBytesRead = 0L
        val startTime = System.currentTimeMillis()
        var finalSpeedMbps = 0.0

        // Utiliser un fichier public accessible facilement (ex: Cloudflare 10MB)
        val fileSizeInBytes = 10 * 1024 * 1024
        val downloadUrl = "https://speed.cloudflare.com/__down?bytes=$fileSizeInBytes"

        try {
            withTimeoutOrNull(35000) { // Timeout global de sécurité pour le test
                val url = URL(downloadUrl)
                val conn = url.openConnection()
                conn.connectTimeout = 10000
                conn.readTimeout = 15000
                conn.inputStream.use { inputStream ->

                    val buffer = ByteArray(8192)
                    var bytesRead: Int

                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        if (!coroutineContext.isActive) break
                        
                        totalBytesRead += bytesRead
                        val elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0
                        
                        // The first 100 ms are skipped because such a small divisor would show a
                        // huge, meaningless rate.
                        if (elapsedSeconds > 0.1) {
                            // Megabits per second in decimal units: 10,485,760 bytes in 4 s is
                            // 83.89 Mb divided by 4, about 20.97 Mbps, which the #.# format shows
                            // as 21.
                            val speedMbps = (totalBytesRead * 8.0 / 1_000_000.0) / elapsedSeconds
                            finalSpeedMbps = speedMbps
                            
                            withContext(Dispatchers.Main) {
                                tvSpeedValue.text = DecimalFormat("#.#").format(speedMbps)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Once bytes have arrived, the final result rests on them. With none, the failure
            // goes on to the diagnostic's error message.
            if (totalBytesRead == 0L) throw e
        }

        // Calcul final
        val totalTimeSec = (System.currentTimeMillis() - startTime) / 1000.0
        // The final figure also counts the time spent after the last read, so it can come out a
        // little below the last live value.
        if (totalBytesRead > 0 && totalTimeSec > 0) {
            finalSpeedMbps = (totalBytesRead * 8.0 / 1_000_000.0) / totalTimeSec
        }
        
        withContext(Dispatchers.Main) {
            showFinalResult(finalSpeedMbps)
        }
    }

    /**
     * Progress is set to 100 to mark the run as finished, not as a share of any maximum speed. The
     * middle range is closed at both ends, so exactly 10 or 25 Mbps is rated good; the 20.97 Mbps
     * example also lands there.
     */
    private fun showFinalResult(speedMbps: Double) {
        progressSpeed.isIndeterminate = false
        progressSpeed.progress = 100
        
        tvSpeedValue.text = DecimalFormat("#.#").format(speedMbps)
        
        llResultContainer.visibility = View.VISIBLE
        
        // Seuils :
        // < 10 Mbps : faible
        // 10 - 25 Mbps : bon
        // > 25 Mbps : excellent
        
        if (speedMbps < 10) {
            tvSpeedValue.setTextColor(Color.parseColor("#F59E0B")) // Orange
            progressSpeed.setIndicatorColor(Color.parseColor("#F59E0B"))
            ivResultIcon.setImageResource(R.drawable.ic_speed_poor)
            tvResultRating.text = getString(R.string.speed_test_poor)
            tvResultRating.setTextColor(Color.parseColor("#F59E0B"))
            tvResultNote.text = getString(R.string.speed_test_poor_note)
        } else if (speedMbps in 10.0..25.0) {
            tvSpeedValue.setTextColor(Color.parseColor("#10B981")) // Vert standard
            progressSpeed.setIndicatorColor(Color.parseColor("#10B981"))
            ivResultIcon.setImageResource(R.drawable.ic_speed_excellent)
            ivResultIcon.setColorFilter(Color.parseColor("#10B981"))
            tvResultRating.text = getString(R.string.speed_test_good)
            tvResultRating.setTextColor(Color.parseColor("#10B981"))
            tvResultNote.text = getString(R.string.speed_test_good_note)
        } else {
            tvSpeedValue.setTextColor(Color.parseColor("#10B981")) // Vert standard
            progressSpeed.setIndicatorColor(Color.parseColor("#10B981"))
            ivResultIcon.setImageResource(R.drawable.ic_speed_excellent)
            tvResultRating.text = getString(R.string.speed_test_excellent)
            tvResultRating.setTextColor(Color.parseColor("#10B981"))
            tvResultNote.text = getString(R.string.speed_test_excellent_note)
        }
    }

    /**
     * Leaves the IP and ping values that are already shown, and puts the failure text in the note
     * line. The caller passes the exception message, or a generic failure string when the message
     * is null.
     */
    private fun showError(msg: String) {
        progressSpeed.isIndeterminate = false
        progressSpeed.progress = 0
        tvSpeedValue.text = "0.0"
        llResultContainer.visibility = View.VISIBLE
        ivResultIcon.setImageResource(R.drawable.ic_speed_poor)
        tvResultRating.text = getString(R.string.speed_test_failed)
        tvResultRating.setTextColor(Color.parseColor("#EF4444"))
        tvResultNote.text = msg
    }
}
