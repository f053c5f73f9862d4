/*
 * Holds the top-level diagram elements and answers queries across them. Hit testing gathers every
 * element's matches into one shared list. Model lookup walks each element tree depth-first using a
 * pluggable equivalence test. Bounds are merged from all element bounds.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Rect
import com.sellefen.diagram.geometry.Empty
import com.sellefen.diagram.geometry.merge

/**
 * The equivalent test defaults to plain equality and decides which element counts as holding a
 * searched model.
 */
class Diagram(
    val elements: List<DiagramElement<*>>,
    val equivalent: (Any, Any) -> Boolean = { f, s -> f == s }
) {
    fun hitTest(context: DiagramContext, type: HitType, zone: Rect): List<DiagramElement<*>> = buildList {
        // Every element appends to the same builder list, so the hits follow the order of the
        // top-level elements.
        elements.forEach { it.hitTest(context, type, zone, this) }
    }

    // Depth-first search for the element whose model is equivalent to the searched one.
    private fun findElementForModel(element: DiagramElement<*>, searched: Any): DiagramElement<*>? {
        // A parent that matches is returned before its children are checked.
        return if (equivalent(element.model, searched)) element
        else element.children.asSequence().
            mapNotNull { findElementForModel(it, searched) }.
            firstOrNull()
    }

    // Lazy sequences stop at the first tree that yields a match, so later trees are never
    // searched.
    fun findElementForModel(searched: Any): DiagramElement<*>? =
        elements.asSequence()
            .mapNotNull { findElementForModel(it, searched) }
            .firstOrNull()

    // Returns Rect.Empty when there are no elements.
    fun bounds(): Rect =
        elements.fold(Rect.Empty) { bounds, element -> bounds.merge(element.bounds) }
}
