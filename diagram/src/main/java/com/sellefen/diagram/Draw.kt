/*
 * Draws diagram shapes on a Compose DrawScope: lines with arrowheads and skewed trapezes.
 * drawLineWithArrow shortens the line at each end that has an arrow, then calls drawArrow for that
 * end. It passes the segment's unit direction, so each head fills the gap left by the shortened
 * line. drawArrow builds the head shape from that direction and a line at right angles to it.
 */
package com.sellefen.diagram

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

import com.sellefen.diagram.geometry.Segment
import com.sellefen.diagram.geometry.minus
import com.sellefen.diagram.geometry.rotate

import kotlin.math.PI

/**
 * PI as a Float, used for the quarter-turn rotation in drawArrow.
 */
val PIf = PI.toFloat()

/**
 * Draw a line with arrow on one or two sides
 */
fun DrawScope.drawLineWithArrow(
    color: Color,
    segment: Segment,
    endArrow: ArrowType? = TriangleArrow(Fill),
    startArrow: ArrowType? = null,
    size: Float = 10f,
    strokeWidth: Float = Stroke.HairlineWidth,
    cap: StrokeCap = Stroke.DefaultCap,
    pathEffect: PathEffect? = null,
    alpha: Float = 1.0f,
    colorFilter: ColorFilter? = null,
    blendMode: BlendMode = DrawScope.DefaultBlendMode,
) {
    val unit = segment.unit
    // Each arrowed end is pulled in by size along the segment so the stroke does not poke out past
    // the tip; e.g. a horizontal segment from x 0 to 100 with size 10 and only an end arrow draws
    // the line from 0 to 90.
    val start = if (startArrow == null) segment.start else segment.start + unit * size
    val end = if (endArrow == null) segment.end else segment.end - unit * size
    drawLine(color, start, end, strokeWidth, cap, pathEffect, alpha, colorFilter, blendMode)

    if (startArrow != null) {
        // invert unit vector as it will point towards the end and not the start.
        val invertUnit = Offset(-unit.x, -unit.y)
        drawArrow(invertUnit, segment.start, startArrow, size, color, alpha)
    }

    if (endArrow != null) {
        drawArrow(unit, segment.end, endArrow, size, color, alpha)
    }
}

fun DrawScope.drawArrow(directionUnitVector: Offset, point: Offset, type: ArrowType, size: Float, color: Color, alpha: Float = 1f) {
    when (type) {
        is TriangleArrow, is PointedArrow -> {
            // A quarter turn of the direction gives the vector used to spread the two base corners
            // to either side.
            val normal = directionUnitVector.rotate(PIf / 2)
            // Base corners sit size behind the tip and size to each side, so the head is size long
            // and 2·size wide; tip (100,0), unit (1,0), size 10 gives corners (90,10) and
            // (90,-10).
            val a = ((point - directionUnitVector * size) + normal * size)
            val b = ((point - directionUnitVector * size) - normal * size)
            val path = Path().apply {
                moveTo(a.x, a.y)
                lineTo(point.x, point.y)
                lineTo(b.x, b.y)
                if (type !is PointedArrow) close()
            }
            drawPath(path, color, alpha, style = type.style)
        }
        is RectangleArrow -> {
            val topLeft = (point - size * 0.5f) - directionUnitVector * size * 0.5f
            drawRect(color, topLeft, Size(size, size), alpha, style = type.style)
        }
        is CircleArrow -> {
            // The centre sits half a size behind point, so the circle's far edge touches point.
            drawCircle(color, size / 2, point - directionUnitVector * size * 0.5f, alpha, style = type.style)
        }
    }

}

/**
 * Draw a trapeze whose bottom edge is shifted left by [skew]
 */
fun DrawScope.drawTrapeze(
    color: Color,
    topLeft: Offset,
    size: Size,
    skew: Float,
    style: DrawStyle = Fill,
    alpha: Float = 1.0f,
    colorFilter: ColorFilter? = null,
    blendMode: BlendMode = DrawScope.DefaultBlendMode,
) {
    val path = Path()
    path.moveTo(topLeft.x, topLeft.y)
    path.lineTo(topLeft.x + size.width, topLeft.y)
    // With topLeft (0,0), width 50, height 20, skew 10 the corners are (0,0), (50,0), (40,20),
    // (-10,20); a negative skew shifts the bottom edge right.
    path.lineTo(topLeft.x + size.width - skew, topLeft.y + size.height)
    path.lineTo(topLeft.x - skew, topLeft.y + size.height)
    path.close()
    drawPath(path, color, alpha, style, colorFilter, blendMode)
}
