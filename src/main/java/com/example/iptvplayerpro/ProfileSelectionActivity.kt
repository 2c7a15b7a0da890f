/*
 * Lets the user pick, add, edit or delete a stored profile from a two-column grid, and sends them
 * to the login screen whenever no profiles are stored. The grid is reloaded from
 * PrefManager.getProfiles() on every resume and after each edit or delete through
 * refreshProfilesList, which also handles the empty case by finishing this screen. While the
 * activity is resumed, a local broadcast receiver listens for PlaylistSyncManager's sync-success
 * and sync-failure actions and shows a toast for each; on success it also reloads the list.
 * Choosing a profile makes it the current one, can also make it the auto-login target, pushes it
 * to Firestore and opens MainActivity.
 */
package com.example.iptvplayerpro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.Profile
import com.example.iptvplayerpro.utils.PlaylistSyncManager
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository

class ProfileSelectionActivity : BaseActivity() {

    private lateinit var rvProfiles: RecyclerView
    private lateinit var btnAddProfile: Button
    private lateinit var cbAutoLogin: CheckBox
    private lateinit var adapter: ProfileAdapter

    /**
     * This receiver is registered only between onResume and onPause, so broadcasts sent while the
     * screen is paused never reach it. A failure does not reload the list, and a missing error
     * extra falls back to a fixed French message.
     */
    private val profileSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNCED) {
                Toast.makeText(this@ProfileSelectionActivity, getString(R.string.playlist_synced), Toast.LENGTH_SHORT).show()
                refreshProfilesList()
            } else if (intent?.action == PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED) {
                val errMsg = intent.getStringExtra(PlaylistSyncManager.EXTRA_ERROR_MESSAGE) ?: "Erreur de synchronisation"
                Toast.makeText(this@ProfileSelectionActivity, "⚠️ Sync Error: $errMsg", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_selection)

        rvProfiles = findViewById(R.id.rvProfiles)
        btnAddProfile = findViewById(R.id.btnAddProfile)
        cbAutoLogin = findViewById(R.id.cbAutoLogin)

        // The box starts checked when any auto-login id is saved, whichever profile that id
        // belongs to.
        cbAutoLogin.isChecked = PrefManager.autoLoginProfileId != null

        rvProfiles.layoutManager = GridLayoutManager(this, 2)
        // The adapter starts with an empty list and gets real data from refreshProfilesList in
        // onResume. A profile click reads the checkbox at that moment: checked saves this
        // profile's id for auto-login, and unchecked clears any saved id, even one that belongs to
        // another profile. The profile then becomes current and is pushed, and the activity
        // finishes so that Back does not return here.
        adapter = ProfileAdapter(
            emptyList(),
            onProfileClick = { profile ->
                if (cbAutoLogin.isChecked) {
                    PrefManager.autoLoginProfileId = profile.id
                } else {
                    PrefManager.autoLoginProfileId = null
                }
                PrefManager.currentProfileId = profile.id
                PlaylistSyncManager.pushProfileToFirestore(profile)

                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            },
            onEditClick = { profile ->
                showEditProfileDialog(profile)
            },
            onDeleteClick = { profile ->
                confirmDeleteProfile(profile.id)
            }
        )
        rvProfiles.adapter = adapter

        // This activity stays on the back stack, and onResume reloads the grid when the user comes
        // back from LoginActivity.
        btnAddProfile.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("IS_ADDING_NEW_PROFILE", true)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshProfilesList()
        
        val filter = IntentFilter().apply {
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNCED)
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(profileSyncReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // This call pairs with the registration in onResume. Without it, the receiver would stay
        // registered after the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileSyncReceiver)
    }

    /**
     * Reads the stored profiles fresh on each call. With none left, it opens LoginActivity and
     * finishes this screen, so the grid is never shown empty.
     */
    private fun refreshProfilesList() {
        val profiles = PrefManager.getProfiles()
        if (profiles.isEmpty()) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            adapter.updateData(profiles)
        }
    }

    /**
     * Builds a dialog with a custom view, filled in from the profile. Edits stay in the fields
     * until Save, which writes a copy of the profile under the same id.
     */
    private fun showEditProfileDialog(profile: Profile) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_edit_profile, null)

        val etName = dialogView.findViewById<EditText>(R.id.etProfileName)
        val etUrl = dialogView.findViewById<EditText>(R.id.etServerUrl)
        val etUser = dialogView.findViewById<EditText>(R.id.etUsername)
        val etPass = dialogView.findViewById<EditText>(R.id.etPassword)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btnCancel)
        val btnSave = dialogView.findViewById<TextView>(R.id.btnSave)

        val ivAvatar0 = dialogView.findViewById<ImageView>(R.id.ivAvatar0)
        val ivAvatar1 = dialogView.findViewById<ImageView>(R.id.ivAvatar1)
        val ivAvatar2 = dialogView.findViewById<ImageView>(R.id.ivAvatar2)
        val ivAvatar3 = dialogView.findViewById<ImageView>(R.id.ivAvatar3)
        val ivAvatar4 = dialogView.findViewById<ImageView>(R.id.ivAvatar4)
        val ivAvatar5 = dialogView.findViewById<ImageView>(R.id.ivAvatar5)

        etName.setText(profile.name)
        etUrl.setText(profile.serverUrl)
        etUser.setText(profile.username)
        etPass.setText(profile.password)

        // Holds the avatar choice while the dialog is open. Only the avatar click listeners change
        // it, and the focus listener and Save read it.
        var selectedAvatarId = profile.avatarId
        val avatarViews = listOf(ivAvatar0, ivAvatar1, ivAvatar2, ivAvatar3, ivAvatar4, ivAvatar5)
        // These view ids let the focus listener tell the avatar images apart from the two buttons.
        val avatarResIds = listOf(R.id.ivAvatar0, R.id.ivAvatar1, R.id.ivAvatar2, R.id.ivAvatar3, R.id.ivAvatar4, R.id.ivAvatar5)

        fun updateAvatarSelection(selectedId: Int) {
            // Unknown ids fall back to highlighting the first avatar
            val highlighted = if (selectedId in 1..5) selectedId else 0
            avatarViews.forEachIndexed { index, imageView ->
                if (index == highlighted) {
                    imageView.alpha = 1.0f
                    imageView.scaleX = 1.1f
                    imageView.scaleY = 1.1f
                } else {
                    imageView.alpha = 0.5f
                    imageView.scaleX = 0.8f
                    imageView.scaleY = 0.8f
                }
            }
        }

        updateAvatarSelection(selectedAvatarId)

        // The avatars and both buttons share this listener. Gaining focus animates the view to
        // 1.15. When an avatar loses focus, the selection look is applied again without animation
        // (1.1 for the chosen avatar, 0.8 for the rest) instead of a return to 1.0, so the
        // highlight survives focus moving on.
        val focusScaleListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150).start()
            } else {
                if (v is ImageView && avatarResIds.contains(v.id)) {
                    updateAvatarSelection(selectedAvatarId)
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                }
            }
        }

        avatarViews.forEach { it.onFocusChangeListener = focusScaleListener }
        btnCancel.onFocusChangeListener = focusScaleListener
        btnSave.onFocusChangeListener = focusScaleListener

        // Each avatar maps to its index, 0 to 5. That index is both the stored avatarId and the
        // avatar's position in avatarViews.
        ivAvatar0.setOnClickListener { selectedAvatarId = 0; updateAvatarSelection(0) }
        ivAvatar1.setOnClickListener { selectedAvatarId = 1; updateAvatarSelection(1) }
        ivAvatar2.setOnClickListener { selectedAvatarId = 2; updateAvatarSelection(2) }
        ivAvatar3.setOnClickListener { selectedAvatarId = 3; updateAvatarSelection(3) }
        ivAvatar4.setOnClickListener { selectedAvatarId = 4; updateAvatarSelection(4) }
        ivAvatar5.setOnClickListener { selectedAvatarId = 5; updateAvatarSelection(5) }

        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSave.setOnClickListener {
            val newName = etName.text.toString().trim()
            val newUrl = etUrl.text.toString().trim()
            val newUser = etUser.text.toString().trim()
            val newPass = etPass.text.toString().trim()

            // Name and URL are required. On failure the dialog stays open with the entered text
            // intact.
            if (newName.isEmpty() || newUrl.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_name_url_required), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Username and password must be both empty or both filled. For example, user "a" with
            // an empty password fails both checks and is rejected.
            val isXtreamEmpty = newUser.isEmpty() && newPass.isEmpty()
            val isXtreamFilled = newUser.isNotEmpty() && newPass.isNotEmpty()

            if (!isXtreamEmpty && !isXtreamFilled) {
                Toast.makeText(this, getString(R.string.error_xtream_credentials), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // copy keeps the id and every field not listed here.
            val updatedProfile = profile.copy(
                name = newName,
                serverUrl = newUrl,
                username = newUser,
                password = newPass,
                avatarId = selectedAvatarId
            )

            PrefManager.updateProfile(updatedProfile)

            // This block runs only when the edited profile is the current one. The cached live,
            // vod and series entries are invalidated under the old server URL (from profile, not
            // updatedProfile), and then the new version is pushed. Editing any other profile only
            // updates local storage.
            if (profile.id == PrefManager.currentProfileId) {
                StreamRepository.invalidate("live", null, profile.serverUrl)
                StreamRepository.invalidate("vod", null, profile.serverUrl)
                StreamRepository.invalidate("series", null, profile.serverUrl)
                PlaylistSyncManager.pushProfileToFirestore(updatedProfile)
            }

            refreshProfilesList()
            Toast.makeText(this, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    private fun confirmDeleteProfile(profileId: String) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.delete_profile_title))
            .setMessage(getString(R.string.delete_profile_msg))
            .setPositiveButton(getString(R.string.delete_btn)) { _, _ ->
                if (PrefManager.currentProfileId == profileId) {
                    // The id is cleared before the deletion, so the current id never points at the
                    // removed profile.
                    PrefManager.currentProfileId = null
                }
                PrefManager.deleteProfile(profileId)
                
                // Push the first remaining profile to Firestore, or clear it there when none remain
                val remaining = PrefManager.getProfiles()
                if (remaining.isNotEmpty()) {
                    PlaylistSyncManager.pushProfileToFirestore(remaining.first())
                } else {
                    PlaylistSyncManager.clearProfileFromFirestore()
                }

                Toast.makeText(this, getString(R.string.profile_deleted), Toast.LENGTH_SHORT).show()
                // If this was the last profile, this call opens LoginActivity and finishes the
                // screen.
                refreshProfilesList()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }
}
