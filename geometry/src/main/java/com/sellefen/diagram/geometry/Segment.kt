package com.sellefen.diagram.geometry

import androidx.compose.ui.geometry.Offset
import kotlin.math.sqrt

data class Segment(
    val start: Offset,
    val end: Offset
) {
    // Direction from start to end; the norm is kept at 1 or more so short segments don't blow up.
    inline val unit
        get() = with(end - start) {
            // A zero-length segment yields (0, 0) rather than NaN; lengths under 1 give the raw,
            // non-unit difference.
            val norm = sqrt(x * x + y * y).coerceAtLeast(1f)
            Offset(x / norm, y / norm)
        }

    inline val norm
        get() = with(end - start) { sqrt(x * x + y * y) }
}
