package com.sellefen.diagram.geometry

import androidx.compose.ui.geometry.Size

/**
 * A direction.
 */
enum class Direction {
    /**
     * Order runs clockwise on screen, where y grows downward, so South has a positive yDelta and
     * North a negative one.
     */
    East,
    SouthEast,
    South,
    SouthWest,
    West,
    NorthWest,
    North,
    NorthEast
    ;

    /**
     * Clockwise from the top-left corner, given y pointing down.
     */
    companion object {
        /**
         * List of corners.
         */
        val corners = listOf(NorthWest, NorthEast, SouthEast, SouthWest)
    }

    /**
     * Horizontal component of the unit vector.
     */
    val xDelta: Float
        get() = when (this) {
            Direction.East -> 1f
            // Diagonals use the same magnitude on both axes, matching yDelta, so both components
            // share one size.
            Direction.SouthEast,
            Direction.NorthEast -> sqrt2over2

            Direction.West -> -1f
            Direction.SouthWest,
            Direction.NorthWest -> -sqrt2over2

            else -> 0f
        }

    /**
     * Vertical component of the unit vector.
     */
    val yDelta: Float
        get() = when (this) {
            Direction.SouthEast,
            Direction.SouthWest -> sqrt2over2

            Direction.NorthEast,
            Direction.NorthWest -> -sqrt2over2

            Direction.South -> 1f
            Direction.North -> -1f
            else -> 0f
        }

    /**
     * Normal direction.
     */
    val normal: Direction
        get() = when (this) {
            // Quarter turn clockwise on screen: each entry maps two enum steps ahead, e.g. East to
            // South and NorthWest to NorthEast.
            Direction.East -> Direction.South
            Direction.SouthEast -> Direction.SouthWest
            Direction.NorthEast -> Direction.SouthEast
            Direction.West -> Direction.North
            Direction.SouthWest -> Direction.NorthWest
            Direction.NorthWest -> Direction.NorthEast
            Direction.South -> Direction.West
            Direction.North -> Direction.East
        }

    /**
     * Returns the opposite direction.
     */
    val opposite: Direction
        get() = when (this) {
            Direction.East -> Direction.West
            Direction.SouthEast -> Direction.NorthWest
            Direction.NorthEast -> Direction.SouthWest
            Direction.West -> Direction.East
            Direction.SouthWest -> Direction.NorthEast
            Direction.NorthWest -> Direction.SouthEast
            Direction.South -> Direction.North
            Direction.North -> Direction.South
        }

    /**
     * Returns `true` if the given [Direction] is parallel to this.
     */
    fun isParallel(other: Direction) =
        this == other || this == other.opposite

    /**
     * Returns `true` if the given [Direction] is perpendicular to this.
     */
    fun isPerpendicularTo(other: Direction) =
        normal.let { it == other || it == other.opposite }

    /**
     * Unit vector. It is equivalent to `Size(xDelta, yDelta)`.
     */
    val unitVector get() = Size(xDelta, yDelta)
}
