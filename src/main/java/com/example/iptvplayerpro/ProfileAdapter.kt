/*
 * Turns a list of profiles into rows with a name, an avatar and edit and delete icons, passing the
 * tapped profile to one of three caller-supplied callbacks. Each bind picks the avatar from the
 * profile's numeric id and gives all three images one focus listener that enlarges the focused
 * view. updateData swaps the held list and rebinds every row.
 */
package com.example.iptvplayerpro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.iptvplayerpro.models.Profile

class ProfileAdapter(
    private var profiles: List<Profile>,
    private val onProfileClick: (Profile) -> Unit,
    private val onEditClick: (Profile) -> Unit,
    private val onDeleteClick: (Profile) -> Unit
) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {

    /**
     * Looks up the four child views once per inflated row, so binding only sets their content.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvProfileName: TextView = view.findViewById(R.id.tvProfileName)
        val ivEditProfile: ImageView = view.findViewById(R.id.ivEditProfile)
        val ivDeleteProfile: ImageView = view.findViewById(R.id.ivDeleteProfile)
        val ivAvatar: ImageView = view.findViewById(R.id.ivIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_profile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profile = profiles[position]
        holder.tvProfileName.text = profile.name

        holder.ivAvatar.setImageResource(
            when (profile.avatarId) {
                1 -> R.drawable.ic_avatar_smile
                2 -> R.drawable.ic_avatar_star
                3 -> R.drawable.ic_avatar_alien
                4 -> R.drawable.ic_avatar_sport
                5 -> R.drawable.ic_avatar_crown
                else -> R.drawable.ic_avatar_default
            }
        )

        // Efek fokus dengan smooth scale + elevation
        val focusListener = View.OnFocusChangeListener { view, hasFocus ->
            val scale = if (hasFocus) 1.25f else 1.0f
            // A focused view grows to 125 percent over 150 ms and returns to normal size when
            // focus leaves.
            val elevation = if (hasFocus) 22f else 6f

            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()

            // Only the avatar changes elevation; the edit and delete icons are scaled but keep
            // their elevation.
            if (view.id == R.id.ivIcon) {
                view.elevation = elevation
            }
        }

        holder.ivAvatar.onFocusChangeListener = focusListener
        holder.ivEditProfile.onFocusChangeListener = focusListener
        holder.ivDeleteProfile.onFocusChangeListener = focusListener

        // Klik events
        holder.ivAvatar.setOnClickListener { onProfileClick(profile) }
        // Each lambda captures the profile bound at this position, and rebinding a recycled row
        // replaces it.
        holder.ivEditProfile.setOnClickListener { onEditClick(profile) }
        holder.ivDeleteProfile.setOnClickListener { onDeleteClick(profile) }
    }

    override fun getItemCount(): Int = profiles.size

    fun updateData(newProfiles: List<Profile>) {
        this.profiles = newProfiles
        // Every row is redrawn because no per-item difference between the old and new lists is
        // computed.
        notifyDataSetChanged()
    }
}
