// Stand-in for org.videolan.libvlc.util.VLCVideoLayout, whose native player cannot load on the
// JVM. Written from the app's callers: an empty FrameLayout that a layout inflater can build
// (Context, AttributeSet) and a MediaPlayer can be attached to.
package org.videolan.libvlc.util

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class VLCVideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)
