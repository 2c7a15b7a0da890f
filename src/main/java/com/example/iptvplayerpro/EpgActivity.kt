/*
 * Shows the programme guide for one stream. It reads the stream id and name from the launching
 * intent, sets up the toolbar and an empty list, then loads listings in the background and either
 * fills the list or shows a toast. onCreate must assign the views and adapter before fetchEpg
 * runs, because the coroutine uses both. Network work runs on the IO dispatcher, and every view
 * change switches back to Main.
 */
package com.example.iptvplayerpro

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.network.ApiClient
import com.example.iptvplayerpro.utils.PrefManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpgActivity : BaseActivity() {
    /**
     * -1 marks a missing STREAM_ID extra; fetchEpg then stops with a toast and makes no request.
     */
    private var streamId: Int = -1
    private var streamName: String? = null
    lateinit var adapter: EpgAdapter
    lateinit var progressBar: ProgressBar
    private lateinit var rvEpg: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epg)

        streamId = intent.getIntExtra("STREAM_ID", -1)
        streamName = intent.getStringExtra("STREAM_NAME")

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // With no STREAM_NAME extra, the title ends right after the colon.
        supportActionBar?.title = "Guide EPG : ${streamName ?: ""}"
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        rvEpg = findViewById(R.id.rvEpg)
        progressBar = findViewById(R.id.progressBar)

        rvEpg.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty so the list is attached before any data arrives; updateData
        // fills it later.
        adapter = EpgAdapter(emptyList())
        rvEpg.adapter = adapter

        fetchEpg()
    }

    private fun fetchEpg() {
        if (streamId == -1) {
            Toast.makeText(this, "Identifiant de chaîne invalide", Toast.LENGTH_SHORT).show()
            return
        }
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The server address and credentials are read from PrefManager on every fetch.
                val api = ApiClient.getService(this@EpgActivity, PrefManager.serverUrl)
                val response = api.getEpg(
                    username = PrefManager.username,
                    password = PrefManager.password,
                    streamId = streamId
                )
                // A null listings field is handled like an empty one, so it leads to the
                // no-programme toast.
                val list = response.listings ?: emptyList()
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    if (list.isNotEmpty()) {
                        adapter.updateData(list)
                    } else {
                        Toast.makeText(this@EpgActivity, "Aucun programme trouvé", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the service call also hides the spinner and shows its
                // message.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@EpgActivity, "Erreur: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
