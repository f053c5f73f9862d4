package com.sellefen.diagram

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Render context via the [DrawScope]. */
interface Displayable {

    /**
     * Draws with the view point and state that context provides.
     */
    fun draw(context: DiagramContext, gc: DrawScope)

    /**
     * Bounds used for layout.
     */
    val bounds: Rect

}
