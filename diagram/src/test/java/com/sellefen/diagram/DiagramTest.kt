/*
 * Checks three queries on Diagram built from Box elements. Hit testing must return hits in element
 * order. Lookup by model must search children and return the first match. Bounds must merge every
 * element's bounds, and an empty diagram must give Rect.Empty.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Rect
import com.sellefen.diagram.geometry.Empty
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame

class DiagramTest {
    /**
     * Has no elements and no-op callbacks; it exists only because hitTest needs a context.
     */
    private val context = DiagramState(build = { emptyList() }, updateAfterMove = {}, selectionChanged = {})

    @Test
    fun hitTestGathersHitsInElementOrder() {
        val a = Box("a", Rect(0f, 0f, 10f, 10f))
        val b = Box("b", Rect(50f, 50f, 60f, 60f))
        val c = Box("c", Rect(5f, 5f, 20f, 20f))
        // The zone 6..8 overlaps a (0..10) and c (5..20) but not b (50..60), and c follows a
        // because the result keeps list order.
        val hits = Diagram(listOf(a, b, c)).hitTest(context, HitType.Hover, Rect(6f, 6f, 8f, 8f))
        assertEquals(listOf<DiagramElement<*>>(a, c), hits)
    }

    @Test
    fun findElementForModel() {
        val child = Box("child", Rect.Zero)
        val parent = Box("parent", Rect.Zero, listOf(child))
        // The outer twin and its child share a model, and the assertSame below expects the outer
        // one, so the lookup stops at the first match in list order.
        val twin = Box("twin", Rect.Zero, listOf(Box("twin", Rect.Zero)))
        val diagram = Diagram(listOf(parent, twin))
        assertSame(child, diagram.findElementForModel("child"))
        assertSame(twin, diagram.findElementForModel("twin"))
        assertNull(diagram.findElementForModel("none"))

        // The lambda replaces the model comparison, here ignoring case.
        val ignoringCase = Diagram(listOf(parent)) { f, s -> (f as String).equals(s as String, ignoreCase = true) }
        assertSame(child, ignoringCase.findElementForModel("CHILD"))
    }

    @Test
    fun boundsMergeAllElements() {
        val diagram = Diagram(listOf(Box("a", Rect(0f, 10f, 10f, 20f)), Box("b", Rect(-5f, 15f, 5f, 30f))))
        // Left -5 comes from b, top 10 from a, right 10 from a and bottom 30 from b.
        assertEquals(Rect(-5f, 10f, 10f, 30f), diagram.bounds())
        assertEquals(Rect.Empty, Diagram(emptyList()).bounds())
    }
}
