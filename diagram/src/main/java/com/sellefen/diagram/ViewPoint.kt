/*
 * Viewport origin and zoom; handles divide by scale, which defaults to 1.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Offset

data class ViewPoint(
    val topLeft: Offset = Offset.Zero,
    val scale: Float = 1f
)
