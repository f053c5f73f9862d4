/*
 * Renders one shape at a time with drawLineWithArrow or drawTrapeze onto the white 200 x 100
 * canvas from render, then samples pixels to check where ink falls.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import com.sellefen.diagram.geometry.Segment
import kotlin.test.Test
import kotlin.test.assertEquals

class DrawTest {
    // A line from (10, 50) to (110, 50), arrow size 10: an end arrow takes x 100..110.
    private fun line(end: ArrowType?, start: ArrowType? = null) = render {
        drawLineWithArrow(Color.Black, Segment(Offset(10f, 50f), Offset(110f, 50f)), end, start, strokeWidth = 3f)
    }

    private fun assertPixels(expected: Map<Pair<Int, Int>, Boolean>, arrow: ArrowType?, start: ArrowType? = null) {
        val pixels = line(arrow, start)
        // The message names the arrow and the pixel, so a failure shows which case went wrong.
        expected.forEach { (at, dark) -> assertEquals(dark, pixels.isDark(at.first, at.second), "$arrow at $at") }
    }

    @Test
    fun arrowHeads() {
        // Tip at (110, 50), base corners at (100, 40) and (100, 60).
        assertPixels(mapOf((50 to 50) to true, (105 to 50) to true, (106 to 43) to false, (111 to 50) to false), TriangleArrow())
        // Open and hollow: the line stops at the base, which is not drawn.
        assertPixels(mapOf((105 to 55) to true, (105 to 50) to false, (100 to 45) to false), PointedArrow(Stroke(3f)))
        // The hollow triangle strokes its base at x 100, unlike the pointed head.
        assertPixels(mapOf((100 to 45) to true), TriangleArrow(Stroke(3f)))
        // A square of side 10 from (100, 45).
        assertPixels(mapOf((108 to 46) to true, (108 to 57) to false), RectangleArrow())
        // A circle of diameter 10 centred at (105, 50).
        assertPixels(mapOf((105 to 46) to true, (109 to 54) to false), CircleArrow())
        // Start arrow only: tip at (10, 50), and the line runs to the end.
        assertPixels(mapOf((15 to 50) to true, (5 to 50) to false, (109 to 50) to true, (106 to 45) to false), null, TriangleArrow())
    }

    @Test
    fun trapezeBottomEdgeShiftsLeft() {
        // The top runs from x 20 to 80 at y 20, and the bottom, shifted 20 left, runs from 0 to 60
        // at y 60. At y 58 the shape covers about x 1..61, and at y 22 about x 19..79.
        val pixels = render { drawTrapeze(Color.Black, Offset(20f, 20f), Size(60f, 40f), 20f) }
        assertEquals(true, pixels.isDark(5, 58))
        assertEquals(false, pixels.isDark(75, 58))
        assertEquals(true, pixels.isDark(77, 22))
        assertEquals(false, pixels.isDark(15, 22))
    }
}
