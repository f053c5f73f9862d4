/*
 * Arrow type that hands its stroke, a default Stroke, to ArrowType.
 */
package com.sellefen.diagram

import androidx.compose.ui.graphics.drawscope.Stroke

class PointedArrow(
    stroke: Stroke = Stroke()
) : ArrowType(stroke)
