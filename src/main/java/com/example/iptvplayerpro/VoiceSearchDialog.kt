/*
 * Shows a dialog that listens for one spoken query, displays partial and final transcriptions, and
 * routes the text. Queries that mention tonight or live content get a fixed on-screen answer that
 * is also spoken aloud. Any other query goes to the caller's callback, and the dialog then closes.
 * onViewCreated binds the views, creates the text-to-speech engine, which onInit configures later,
 * and starts recognition last. onStart mutes the music stream and onStop unmutes it, while
 * onDestroyView releases the recognizer, the ring animator and the engine.
 */
package com.example.iptvplayerpro

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.example.iptvplayerpro.utils.PrefManager
import java.util.Locale

/**
 * The dialog passes itself to the TextToSpeech constructor as the init listener. When onResult is
 * null, only the spoken or canned answers work, and onCreate closes the dialog at once.
 */
class VoiceSearchDialog(private val onResult: ((String) -> Unit)? = null) : DialogFragment(), TextToSpeech.OnInitListener {

    /**
     * Created only when recognition is available, so it stays null on devices without it; every
     * use is null-safe for that reason.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    private var isListening = false
    
    /**
     * Fetched in onStart, so it is null until the first onStart, and any unmute before that does
     * nothing.
     */
    private var audioManager: AudioManager? = null
    /**
     * Set to null after shutdown in onDestroyView, so calls made after that point become no-ops.
     */
    private var textToSpeech: TextToSpeech? = null
    
    /**
     * These are assigned in onViewCreated before startListening runs, so recognizer callbacks
     * never reach them uninitialised.
     */
    private lateinit var tvVoiceStatus: TextView
    private lateinit var tvVoiceResult: TextView
    private lateinit var vMicPulse: View
    
    /**
     * Nullable because findViewById returns null when the layout lacks the id; the animation
     * blocks below then skip.
     */
    private var ivVoiceMaillon: ImageView? = null
    private var vMaillonRing: ImageView? = null
    /**
     * Kept so onDestroyView can cancel the infinite rotation, which would otherwise keep running
     * after the view is gone.
     */
    private var ringAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the fragment manager (rotation, process restore) without its caller's
        // callback: nobody would receive the query, so the dialog closes.
        if (onResult == null) dismiss()
    }

    /**
     * The window requires feature requests before content is set, which is why the title is
     * removed here rather than in onCreateView.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment attaches the view to its dialog itself.
        return inflater.inflate(R.layout.dialog_voice_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvVoiceStatus = view.findViewById(R.id.tvVoiceStatus)
        tvVoiceResult = view.findViewById(R.id.tvVoiceResult)
        vMicPulse = view.findViewById(R.id.vMicPulse)
        
        ivVoiceMaillon = view.findViewById(R.id.ivVoiceMaillon)
        vMaillonRing = view.findViewById(R.id.vMaillonRing)
        
        // Entry animation: the view starts invisible at 35% size, tilted by -25 degrees, and
        // settles to its natural state over 420 ms.
        ivVoiceMaillon?.let {
            it.alpha = 0f
            it.scaleX = 0.35f
            it.scaleY = 0.35f
            it.rotation = -25f
            it.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .rotation(0f)
                .setDuration(420)
                .start()
        }
        
        // Start continuous rotation of the decorative ring
        vMaillonRing?.let {
            // One full turn every 3200 ms, with a linear interpolator so the speed stays constant
            // across each wrap from 360 back to 0.
            ringAnimator = ObjectAnimator.ofFloat(it, "rotation", 0f, 360f).apply {
                duration = 3200
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        // Suggestions bindings
        view.findViewById<TextView>(R.id.tvExample1)?.setOnClickListener {
            val query = "TF1"
            tvVoiceResult.text = query
            processAiQuery(query)
        }
        view.findViewById<TextView>(R.id.tvExample2)?.setOnClickListener {
            val query = "Qu'est-ce qui passe ce soir ?"
            tvVoiceResult.text = query
            processAiQuery("programme ce soir")
        }
        view.findViewById<TextView>(R.id.tvExample3)?.setOnClickListener {
            val query = "En direct maintenant"
            tvVoiceResult.text = query
            processAiQuery("en direct")
        }

        // Initialize TTS engine
        textToSpeech = TextToSpeech(requireContext(), this)

        // Speech stops before dismissal; the engine itself is shut down later in onDestroyView.
        view.findViewById<Button>(R.id.btnCancelVoice).setOnClickListener {
            stopTts() // Stop speaking if cancelled
            dismiss()
        }

        // Called last so that all views and click listeners are bound before any recognizer
        // callback arrives.
        startListening()
    }

    /**
     * On failure the language is left at the engine default. Any preference other than "fr", for
     * example "de", selects English.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val lang = PrefManager.appLanguage ?: "fr"
            val locale = if (lang == "fr") Locale.FRENCH else Locale.ENGLISH
            textToSpeech?.language = locale
        }
    }

    private fun speakAiResponse(response: String) {
        // The engine speaks on the music stream, which onStart muted, so it is unmuted for the
        // answer.
        try {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // QUEUE_FLUSH drops any answer still queued or playing, so tapping a second chip replaces
        // the first answer.
        textToSpeech?.speak(response, TextToSpeech.QUEUE_FLUSH, null, "IA_IPTV_RESPONSE")
    }

    private fun stopTts() {
        // stop is only issued while the engine reports that it is speaking.
        if (textToSpeech?.isSpeaking == true) {
            textToSpeech?.stop()
        }
    }

    /**
     * When recognition is unavailable, the method shows the red status and returns without a
     * recognizer, but the suggestion chips still work.
     */
    private fun startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            tvVoiceStatus.text = "IA Vocal non disponible sur cet appareil."
            tvVoiceStatus.setTextColor(Color.parseColor("#EF4444"))
            return
        }

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())

        // Recognition language follows the app language preference
        val selectedLang = PrefManager.appLanguage ?: "fr"
        val locale = if (selectedLang == "fr") Locale.FRENCH else Locale.ENGLISH

        // Partial results feed onPartialResults. Asking for one result makes matches[0] the only
        // candidate in both callbacks.
        val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // toLanguageTag turns Locale.FRENCH into "fr" and Locale.ENGLISH into "en".
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag())
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }

        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                isListening = true
                tvVoiceStatus.text = "🤖 IA IPTV PLAYER PRO à votre écoute..."
                vMicPulse.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.pulse_animation))
            }

            override fun onBeginningOfSpeech() {
                tvVoiceStatus.text = "Je vous écoute..."
            }

            override fun onRmsChanged(rmsdB: Float) {
                // rmsdB is clamped to 0..8 and divided by 20, so the scale stays between 1.0 and
                // 1.4. For example, 5 gives 1.25, negative values give 1.0, and 12 gives 1.4.
                val scale = 1f + (rmsdB.coerceIn(0f, 8f) / 20f)
                vMicPulse.scaleX = scale
                vMicPulse.scaleY = scale
            }

            // The scale is reset because onRmsChanged may have left the pulse enlarged.
            override fun onEndOfSpeech() {
                isListening = false
                tvVoiceStatus.text = "Analyse IA en cours..."
                vMicPulse.clearAnimation()
                vMicPulse.scaleX = 1f
                vMicPulse.scaleY = 1f
            }

            // Listening is not restarted. The message stays until the user cancels or taps a chip,
            // and every unlisted code shows the generic text.
            override fun onError(error: Int) {
                isListening = false
                val msg = when (error) {
                    SpeechRecognizer.ERROR_NO_MATCH -> "Aucun mot reconnu"
                    SpeechRecognizer.ERROR_AUDIO -> "Erreur audio"
                    SpeechRecognizer.ERROR_NETWORK -> "Erreur réseau"
                    else -> "Écoute terminée"
                }
                tvVoiceStatus.text = msg
                vMicPulse.clearAnimation()
            }

            // Only the top match is used; it overwrites whatever partial text was shown.
            override fun onResults(results: Bundle?) {
                isListening = false
                val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!matches.isNullOrEmpty()) {
                    val query = matches[0]
                    tvVoiceResult.text = query
                    processAiQuery(query)
                } else {
                    tvVoiceStatus.text = "Aucun résultat"
                }
            }

            override fun onPartialResults(partialResults: Bundle?) {
                val matches = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!matches.isNullOrEmpty()) {
                    tvVoiceResult.text = matches[0]
                }
            }

            // These are required by the interface and intentionally do nothing.
            override fun onEvent(eventType: Int, params: Bundle?) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
        })

        speechRecognizer?.startListening(recognizerIntent)
    }

    /**
     * Matching is by substring on a lowercased copy. The EPG test runs first, so "ce soir
     * maintenant" gets the EPG answer rather than the live one.
     */
    private fun processAiQuery(query: String) {
        val cleanQuery = query.lowercase()

        // Check if the query contains EPG keywords
        val isEpgQuery = cleanQuery.contains("ce soir") || 
                         cleanQuery.contains("tonight") || 
                         cleanQuery.contains("programme ce soir")
                         
        val isLiveQuery = cleanQuery.contains("actuellement") || 
                          cleanQuery.contains("en ce moment") || 
                          cleanQuery.contains("maintenant") || 
                          cleanQuery.contains("direct")

        // Both canned branches keep the dialog open and speak; only the final branch calls the
        // callback.
        if (isEpgQuery) {
            tvVoiceStatus.text = "📺 Programme TV de ce soir :"
            val epgText = "Ce soir à la télévision : Retrouvez le grand film du soir sur Canal+, les séries événements sur TF1 et les magazines sur France Télévisions."
            tvVoiceResult.text = epgText
            tvVoiceStatus.setTextColor(Color.parseColor("#D4AF37")) // Gold
            
            speakAiResponse(epgText)
        } else if (isLiveQuery) {
            tvVoiceStatus.text = "📡 Actuellement en Direct :"
            val liveText = "Actuellement en direct : Retrouvez les journaux d'information, les grands événements sportifs en direct et vos émissions préférées."
            tvVoiceResult.text = liveText
            tvVoiceStatus.setTextColor(Color.parseColor("#00FFCC")) // Teal
            
            speakAiResponse(liveText)
        } else {
            // Plain search: hand the query back to the caller after a short delay
            tvVoiceStatus.text = "Recherche : $query"
            tvVoiceStatus.setTextColor(Color.parseColor("#10B981"))
            
            // The callback gets the original, non-lowercased query. If the view is already gone
            // nothing is posted, and isAdded skips the callback when the fragment was removed
            // during the 600 ms wait.
            view?.postDelayed({
                if (isAdded) {
                    onResult?.invoke(query)
                    dismiss()
                }
            }, 600)
        }
    }

    /**
     * The recognizer and engine are released before super so that no callback runs against views
     * being torn down.
     */
    override fun onDestroyView() {
        ringAnimator?.cancel()
        ringAnimator = null
        speechRecognizer?.stopListening()
        speechRecognizer?.destroy()
        speechRecognizer = null
        
        stopTts()
        textToSpeech?.shutdown()
        textToSpeech = null
        
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Example: 1080 px wide at density 2.625 gives a cap of 1260 and a target of 972, so 972
        // is used. At 2560 px and density 2, the cap of 960 wins over 2304.
        val displayMetrics = resources.displayMetrics
        
        // Width: 90% of the screen, capped at 480dp
        val maxWidthPx = (480 * displayMetrics.density).toInt() // 480dp cap
        val targetWidth = (displayMetrics.widthPixels * 0.90f).toInt()
        val finalWidth = targetWidth.coerceAtMost(maxWidthPx)
        
        dialog?.window?.setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The safe cast leaves audioManager null if the service is missing, and the mute is then
        // skipped.
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Music is muted while the dialog is visible, until a spoken answer. onStop undoes this,
        // so the two calls must stay paired.
        try {
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_MUTE,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The unmute runs before super, mirroring the mute in onStart.
     */
    override fun onStop() {
        try {
            audioManager?.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_UNMUTE,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }
}
