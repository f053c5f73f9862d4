/*
 * An arrow kind whose draw style defaults to Fill when none is given.
 */
package com.sellefen.diagram

import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill

class CircleArrow(style: DrawStyle = Fill) : ArrowType(style)
