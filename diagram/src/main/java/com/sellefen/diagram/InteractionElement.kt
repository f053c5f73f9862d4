/*
 * A drawable that a pointer can hit, tied to a diagram element; hitTest returns the element hit by
 * the zone or null, and cursor defaults to null.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Rect
import java.awt.Cursor

interface InteractionElement : Displayable {
    val element: DiagramElement<*>

    val id: Int

    fun hitTest(
        context: DiagramContext,
        zone: Rect
    ): InteractionElement?

    val cursor get(): Cursor? = null
}
