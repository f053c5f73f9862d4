/*
 * Extension helpers over Compose Offset, Size and Rect for diagram layout: component-wise
 * arithmetic, rectangles built from a centre or from two corners, bounding-box merging, and
 * projecting a point onto a rectangle's border. The Direction enum ties a rectangle to its eight
 * sides and corners: Rect.point picks an anchor, grow and growTo move the matching edges, and
 * Rect.directionOfPoint builds on Offset.directionOfPoint to classify a point.
 */
package com.sellefen.diagram.geometry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import com.sellefen.diagram.geometry.Direction.*
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

val sqrt2over2 = sqrt(2f) / 2f

operator fun Offset.plus(other: Float) = Offset(x + other, y + other)

operator fun Offset.minus(other: Float) = Offset(x - other, y - other)

operator fun Offset.plus(other: Offset) = Offset(x + other.x, y + other.y)

operator fun Offset.minus(other: Offset) = Offset(x - other.x, y - other.y)

operator fun Size.plus(other: Size) = Size(width + other.width, height + other.height)

operator fun Size.plus(other: Float) = Size(width + other, height + other)

operator fun Size.plus(other: Offset) = Size(width + other.x, height + other.y)

fun Offset.rectangle(width: Float, height: Float = width) =
    Rect(
        x - width / 2f,
        y - height / 2f,
        x + width / 2f,
        y + height / 2f
    )

fun Offset.squaredNorm(other: Offset): Float {
    val dx = (other.x - x)
    val dy = (other.y - y)

    return dx * dx + dy * dy
}

val Offset.squaredNorm get() = this.x * this.x + this.y * this.y

/**
 * Angle is in radians; with y growing downward, (1,0) rotated by pi/2 gives about (0,1), a
 * clockwise turn on screen.
 */
fun Offset.rotate(angle: Float): Offset {
    val cosine = cos(angle)
    val sine = sin(angle)

    return Offset(
        x = cosine * x - sine * y,
        y = sine * x + cosine * y
    )
}

/**
 * Splits the vector from the receiver to point by the diagonals and names the opposite side:
 * vector (5,1) yields West, (0,5) yields North, and a zero vector yields West.
 */
fun Offset.directionOfPoint(point: Offset): Direction =
    with(point - this) {
        when {
            x >= y && x >= -y -> Direction.West
            x < y && x < -y -> Direction.East
            x < y && x >= -y -> Direction.North
            else -> Direction.South
        }
    }

fun Offset.rectangleTo(other: Offset) = rectangleTo(other.x, other.y)
/**
 * min/max accept the two opposite corners in either order.
 */
fun Offset.rectangleTo(otherX: Float, otherY: Float) =
    Rect(left = min(x, otherX), top = min(y, otherY), right = max(x, otherX),
        bottom = max(y, otherY))

fun Rect.coerceAtLeast(limitWidth: Float, limitHeight: Float): Rect =
    if (size.width >= limitWidth && size.height >= limitHeight)
        this
    else
        Rect(left, top,
            left + max(size.width, limitWidth),
            top + max(size.height, limitHeight))

fun Rect.coerceAtLeast(min: Size): Rect =
    coerceAtLeast(min.width, min.height)

fun Rect.point(direction: Direction): Offset =
    when(direction) {
        East -> Offset(topLeft.x + size.width, topLeft.y + size.height / 2f)
        SouthEast -> bottomRight
        South -> Offset(topLeft.x + size.width / 2f, topLeft.y + size.height)
        SouthWest -> Offset(topLeft.x, topLeft.y + size.height)
        West -> Offset(topLeft.x, topLeft.y + size.height / 2f)
        NorthWest -> topLeft
        North -> Offset(topLeft.x + size.width / 2f, topLeft.y)
        NorthEast -> Offset(topLeft.x + size.width, topLeft.y)
    }

fun Rect.merge(other: Rect) =
    Rect(min(this.left, other.left), min(this.top, other.top), max(this.right, other.right),
        max(this.bottom, other.bottom))

/**
 * Inverted infinite bounds make this the identity for merge, so it can seed a fold over many
 * rects.
 */
val Rect.Companion.Empty get() =
    Rect(
        left = Float.POSITIVE_INFINITY, top = Float.POSITIVE_INFINITY,
        right = Float.NEGATIVE_INFINITY, bottom = Float.NEGATIVE_INFINITY
    )

/**
 * Adds signed deltas to the edges on the named side, then keeps at least minWidth or minHeight
 * between opposite edges; for left 0, right 100, West, addedWidth 95 and minWidth 10, the new left
 * is min(95, 90) = 90.
 */
fun Rect.grow(direction: Direction, addedWidth: Float, addedHeight: Float = addedWidth,
              minWidth: Float = 0f, minHeight: Float = 0f): Rect {
    val xx1 = when (direction) {
        SouthWest, West, NorthWest -> (left + addedWidth).coerceAtMost(right - minWidth)
        else -> left
    }

    val yy1 = when (direction) {
        NorthWest, North, NorthEast -> (top + addedHeight).coerceAtMost(bottom - minHeight)
        else -> top
    }

    val xx2 = when (direction) {
        East, SouthEast, NorthEast -> (right + addedWidth).coerceAtLeast(left + minWidth)
        else -> right
    }

    val yy2 = when (direction) {
        SouthEast, South, SouthWest -> (bottom + addedHeight).coerceAtLeast(top + minHeight)
        else -> bottom
    }

    return Rect(xx1, yy1, xx2, yy2)
}

/**
 * Unlike grow, this applies no minimum size.
 */
fun Rect.growTo(direction: Direction, offset: Offset): Rect {
    val xx1 = when (direction) {
        SouthWest, West, NorthWest -> offset.x
        else -> left
    }

    val yy1 = when (direction) {
        NorthWest, North, NorthEast -> offset.y
        else -> top
    }

    val xx2 = when (direction) {
        East, SouthEast, NorthEast -> offset.x
        else -> right
    }

    val yy2 = when (direction) {
        SouthEast, South, SouthWest -> offset.y
        else -> bottom
    }

    return Rect(xx1, yy1, xx2, yy2)
}

fun Rect.directionOfPoint(point: Offset): Direction {
    val w = size.width
    val h = size.height

    val d = min(w, h) / 2f

    // With the point as receiver, each call names the point's side relative to an anchor; the
    // anchors sit d in from opposite corners and coincide at the centre of a square.
    val q1 = point.directionOfPoint(topLeft + d)
    val q2 = point.directionOfPoint(bottomRight - d)

    // Disagreeing anchors put the point in the middle band, decided along the long axis: rect
    // (0,0,100,20) has anchors (10,10) and (90,10), point (50,0) gets East and West, then y 0 <=
    // 10 gives North.
    return if (q1 == q2)
            q1
        else if (w > h && point.y > topLeft.y + d)
            Direction.South
        else if (w > h && point.y <= topLeft.y + d)
            Direction.North
        else if (w <= h && point.x > topLeft.x + d)
            Direction.East
        else
            Direction.West
}

// rect projection

fun Rect.projectPoint(point: Offset): Offset {
    // Measures the point in half-extents from the centre, using 1 for a zero extent to avoid
    // dividing by zero; the diagonals x+y = 0 and x-y = 0 then pick the edge.
    val center = center
    val radx = if (size.width == 0f) 1f else (this.bottomRight.x - this.topLeft.x) / 2
    val rady = if (size.height == 0f) 1f else (this.bottomRight.y - this.topLeft.y) / 2

    val x = (point.x - center.x) / radx
    val y = (point.y - center.y) / rady

    // Rect (0,0,100,50) and point (150,50) give x = 2, y = 1, so the right edge at y = 25 + 25 *
    // 1/2 = 37.5, where the centre-to-point ray crosses it; the centre itself maps to the bottom
    // middle.
    return if (x + y >= 0)
        if (x - y > 0)
            Offset(this.bottomRight.x, center.y + rady * (if (x == 0f) 0f else y / x))
        else
            Offset(center.x + radx * (if (y == 0f) 0f else x / y), this.bottomRight.y)
    else
        if (x - y > 0)
            Offset(center.x - radx * (if (y == 0f) 0f else x / y), this.topLeft.y)
        else
            Offset(this.topLeft.x, center.y - rady * (if (x == 0f) 0f else y / x))
}

/**
 * Strict comparisons, so sharing an edge with container counts as not inside.
 */
fun Rect.isInside(container: Rect) =
    (left > container.left) && (right < container.right) &&
            (top > container.top) && (bottom < container.bottom)
