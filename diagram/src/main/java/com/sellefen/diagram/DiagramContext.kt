/*
 * Interface giving elements the view point, its forward and inverse matrices, density,
 * multi-selection mode, hover and selection checks, and model lookup.
 */
package com.sellefen.diagram

import androidx.compose.ui.graphics.Matrix

interface DiagramContext {
    val viewPoint: ViewPoint
    val viewPointMatrix: Matrix
    val invertedViewPointMatrix: Matrix
    val density: Float
    val multiSelection: Boolean
    fun isHovered(interactive: DiagramElement<*>): Boolean
    fun isSelected(interactive: DiagramElement<*>): Boolean
    fun findElementForModel(model: Any): DiagramElement<*>?
}
