/*
 * Diagram element with a rectangle; handles read it to place themselves.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Rect

interface RectangularElement<T : Any> : DiagramElement<T> {
    val rectangle: Rect
}
