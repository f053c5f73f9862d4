/*
 * Declares the sealed base for arrow kinds, each carrying a Compose draw style.
 */
package com.sellefen.diagram

import androidx.compose.ui.graphics.drawscope.DrawStyle

sealed class ArrowType(val style: DrawStyle) {
}
