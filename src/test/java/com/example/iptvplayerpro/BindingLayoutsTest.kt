/*
 * Checks every layout that has a generated binding class by inflating it through that class's
 * static inflate method, with the app theme so that theme attributes resolve. Layouts without a
 * binding class are skipped. The count of bound layouts is pinned, so adding or removing one means
 * changing the expected number.
 */
package com.example.iptvplayerpro

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    /** Each committed binding class inflates its layout and binds it: every id, view type and root it needs is there. */
    @Test
    fun everyCommittedBindingBindsItsLayout() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_IPTVPlayerPro))
        var bound = 0
        for (layout in R.layout::class.java.fields) {
            // Example: activity_main becomes ActivityMain, giving ActivityMainBinding.
            val name = layout.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
            val binding = try {
                Class.forName("com.example.iptvplayerpro.databinding.${name}Binding")
            } catch (e: ClassNotFoundException) {
                continue
            }
            // A missing id or a view of the wrong type makes inflate throw, which fails the test.
            binding.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            bound++
        }
        // Pinned so that a binding class that vanishes, and is silently skipped above, still fails
        // the test.
        assertEquals(40, bound)
    }
}
