/*
 * Interface for a displayable diagram node wrapping a model of type T; its children are what
 * Diagram's model lookup descends into.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

interface DiagramElement<T : Any> : Displayable {
    val model: T
    val children: List<DiagramElement<*>>
        get() = emptyList()

    fun getPoint(): Offset
    fun move(context: DiagramContext, target: Offset, interaction: InteractionElement? = null, affected: MutableList<DiagramElement<*>>)
    /**
     * Appends matches to result rather than returning a list, which lets Diagram collect hits from
     * all elements into one list.
     */
    fun hitTest(context: DiagramContext, type: HitType, zone: Rect, result: MutableList<DiagramElement<*>>)
    fun interactionElements(): List<InteractionElement> = listOf()
}
