/*
 * A resize grip at one compass point of a rectangular element, recomputing its position from the
 * element's rectangle on every read so it follows moves and resizes. Drawing and hit testing
 * divide the size by the view scale so the grip keeps a steady on-screen size at any zoom.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.sellefen.diagram.geometry.Direction
import com.sellefen.diagram.geometry.point
import com.sellefen.diagram.geometry.rectangle
import java.awt.Cursor

class Handle(
    override val element: RectangularElement<*>,
    val direction: Direction,
    val size: Float = 10f
) : InteractionElement {
    /**
     * Distinct only among one element's handles, since it comes from the direction alone.
     */
    override val id: Int = direction.ordinal
    val color = Color(36, 101, 217)

    override val cursor = Cursor(
        when (direction) {
            Direction.North -> Cursor.N_RESIZE_CURSOR
            Direction.NorthEast -> Cursor.NE_RESIZE_CURSOR
            Direction.East -> Cursor.E_RESIZE_CURSOR
            Direction.SouthEast -> Cursor.SE_RESIZE_CURSOR
            Direction.South -> Cursor.S_RESIZE_CURSOR
            Direction.SouthWest -> Cursor.SW_RESIZE_CURSOR
            Direction.West -> Cursor.W_RESIZE_CURSOR
            Direction.NorthWest -> Cursor.NW_RESIZE_CURSOR
        }
    )

    val point: Offset get() = element.rectangle.point(direction)
    override val bounds: Rect get() = point.rectangle(10f)

    override fun draw(context: DiagramContext, gc: DrawScope) {
        // At scale 2 a size of 10 gives 5 diagram units, which looks the same on screen.
        val normalSize = size / context.viewPoint.scale
        val rectangle = point.rectangle(normalSize)
        // Keeps the outline one screen pixel wide.
        val normalStroke = 1f / (context.viewPoint.scale)

        // Skipped when the grip would span 200 units or more, e.g. size 10 at scale 0.05 or below.
        if (normalSize < 200) {
            gc.drawRect(
                color = color,
                topLeft = rectangle.topLeft,
                size = rectangle.size
            )

            gc.drawRect(
                color = Color.Black,
                topLeft = rectangle.topLeft,
                size = rectangle.size,
                style = Stroke(width = normalStroke)
            )
        }
    }

    override fun hitTest(context: DiagramContext, zone: Rect): InteractionElement? {
        // Uses half the drawn size, so at scale 1 the hit square is built from 5 rather than 10.
        val normalSize = size / (context.viewPoint.scale * 2f)
        val rectangle = point.rectangle(normalSize)

        return if (rectangle.overlaps(zone)) this else null
    }
}
