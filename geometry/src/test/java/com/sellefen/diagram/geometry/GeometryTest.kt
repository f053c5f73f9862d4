/*
 * Checks the geometry helpers on a 100 x 50 box and a few offsets. It covers how the eight
 * directions relate to each other, rectangles built from points, the edge and corner points of a
 * rectangle, grow with minimum sizes against growTo without them, which side a point lies on,
 * projection onto edges, strict containment and segment unit vectors.
 */
package com.sellefen.diagram.geometry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.sellefen.diagram.geometry.Direction.*
import kotlin.math.PI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class GeometryTest {
    private val box = Rect(0f, 0f, 100f, 50f)

    @Test
    fun directions() {
        val all = Direction.entries
        all.forEach { d ->
            assertEquals(all[(d.ordinal + 2) % 8], d.normal)
            assertEquals(all[(d.ordinal + 4) % 8], d.opposite)
            // The normal is the unit vector turned a quarter clockwise on screen.
            val turned = Offset(d.xDelta, d.yDelta).rotate((PI / 2).toFloat())
            assertEquals(d.normal.xDelta, turned.x, 1e-5f)
            assertEquals(d.normal.yDelta, turned.y, 1e-5f)
        }
        // Parallel includes the same direction as well as the opposite one.
        assertTrue(East.isParallel(West) && East.isParallel(East) && !East.isParallel(North))
        assertTrue(East.isPerpendicularTo(North) && East.isPerpendicularTo(South))
        // NorthEast is 45 degrees from North, so it is neither perpendicular nor parallel to it.
        assertFalse(East.isPerpendicularTo(West) || NorthEast.isPerpendicularTo(North))
    }

    @Test
    fun rectanglesFromOffsets() {
        // One size gives a square centred on the point; two give its width and height.
        assertEquals(Rect(8f, 18f, 12f, 22f), Offset(10f, 20f).rectangle(4f))
        assertEquals(Rect(8f, 19f, 12f, 21f), Offset(10f, 20f).rectangle(4f, 2f))
        // The corners are sorted, so the points can be passed in any order.
        assertEquals(Rect(0f, 0f, 10f, 5f), Offset(10f, 0f).rectangleTo(Offset(0f, 5f)))
        // Merging with Rect.Empty returns the other rectangle unchanged.
        assertEquals(box, Rect.Empty.merge(box))
        assertEquals(Rect(-5f, 0f, 100f, 60f), box.merge(Rect(-5f, 10f, 20f, 60f)))
    }

    @Test
    fun pointsOfRect() {
        assertEquals(Offset(100f, 25f), box.point(East))
        assertEquals(Offset(100f, 50f), box.point(SouthEast))
        assertEquals(Offset(50f, 50f), box.point(South))
        assertEquals(Offset(0f, 50f), box.point(SouthWest))
        assertEquals(Offset(0f, 25f), box.point(West))
        assertEquals(Offset(0f, 0f), box.point(NorthWest))
        assertEquals(Offset(50f, 0f), box.point(North))
        assertEquals(Offset(100f, 0f), box.point(NorthEast))
    }

    @Test
    fun growKeepsMinimumsAndGrowToDoesNot() {
        // The deltas are in coordinates rather than outward amounts: West -10 moves the left edge
        // to -10. With a single delta, SouthEast applies 10 to both axes.
        assertEquals(Rect(-10f, 0f, 100f, 50f), box.grow(West, -10f))
        assertEquals(Rect(0f, 0f, 110f, 60f), box.grow(SouthEast, 10f))
        // The right edge would reach -100, but the width stops at the minimum of 20 with the left
        // edge fixed.
        assertEquals(Rect(0f, 0f, 20f, 50f), box.grow(East, -200f, minWidth = 20f))
        // The top would move down to 100, but the height stops at 10, leaving the top at 40.
        assertEquals(Rect(0f, 40f, 100f, 50f), box.grow(NorthWest, 0f, 100f, minHeight = 10f))
        assertEquals(Rect(-5f, -5f, 100f, 50f), box.growTo(NorthWest, Offset(-5f, -5f)))
        // South uses only the point's y.
        assertEquals(Rect(0f, 0f, 100f, 70f), box.growTo(South, Offset(500f, 70f)))
        // growTo has no minimum, so the right edge can pass the left one.
        assertEquals(Rect(0f, 0f, -10f, 50f), box.growTo(East, Offset(-10f, 0f)))
    }

    @Test
    fun directionOfPoints() {
        val origin = Offset.Zero
        assertEquals(West, Offset(-10f, 0f).directionOfPoint(origin))
        assertEquals(East, Offset(10f, 0f).directionOfPoint(origin))
        assertEquals(North, Offset(0f, -10f).directionOfPoint(origin))
        assertEquals(South, Offset(0f, 10f).directionOfPoint(origin))
        assertEquals(West, Offset(-10f, -10f).directionOfPoint(origin))

        val wide = Rect(0f, 0f, 100f, 20f)
        // A point on an edge gives that edge's side: the top of the wide box is North and its
        // bottom South.
        assertEquals(North, wide.directionOfPoint(Offset(50f, 0f)))
        assertEquals(South, wide.directionOfPoint(Offset(50f, 20f)))
        assertEquals(West, wide.directionOfPoint(Offset(-5f, 10f)))
        assertEquals(East, Rect(0f, 0f, 20f, 100f).directionOfPoint(Offset(20f, 50f)))
        assertEquals(West, Rect(0f, 0f, 20f, 100f).directionOfPoint(Offset(0f, 50f)))
    }

    @Test
    fun projectionOnEdges() {
        // Each projection follows the line from the centre (50, 25) toward the point until it
        // meets an edge. Toward (-50, 0) that line reaches x 0 halfway, at y 12.5.
        assertEquals(Offset(100f, 25f), box.projectPoint(Offset(200f, 25f)))
        assertEquals(Offset(50f, 50f), box.projectPoint(Offset(50f, 100f)))
        assertEquals(Offset(25f, 0f), box.projectPoint(Offset(0f, -25f)))
        assertEquals(Offset(0f, 12.5f), box.projectPoint(Offset(-50f, 0f)))
        // A zero extent does not divide by zero.
        assertEquals(Offset(0f, 0f), Rect.Zero.projectPoint(Offset(5f, 0f)))
    }

    @Test
    fun insideIsStrict() {
        // Touching an edge does not count as inside.
        assertTrue(Rect(1f, 1f, 49f, 49f).isInside(box))
        assertFalse(Rect(0f, 1f, 49f, 49f).isInside(box))
        assertFalse(Rect(1f, 1f, 49f, 50f).isInside(box))
    }

    @Test
    fun segmentUnit() {
        // The segment (3, 4) has length 5, which gives (0.6, 0.8). A zero-length segment gives
        // Offset.Zero instead of dividing by zero.
        assertEquals(Offset(0.6f, 0.8f), Segment(Offset(1f, 1f), Offset(4f, 5f)).unit)
        assertEquals(Offset.Zero, Segment(Offset(1f, 1f), Offset(1f, 1f)).unit)
        assertEquals(Offset(0.5f, 0f), Segment(Offset.Zero, Offset(0.5f, 0f)).unit)
    }
}
