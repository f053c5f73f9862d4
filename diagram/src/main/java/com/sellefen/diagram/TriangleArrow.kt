/*
 * Arrow type that hands its draw style, Fill by default, to ArrowType.
 */
package com.sellefen.diagram

import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill

class TriangleArrow(
    style: DrawStyle = Fill
) : ArrowType(style)
