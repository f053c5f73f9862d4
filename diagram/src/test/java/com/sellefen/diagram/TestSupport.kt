/*
 * Provides what the diagram tests share. Box is a minimal RectangularElement that records every
 * move call, moves or resizes through growTo and hits on plain overlap. render draws into an
 * off-screen scene on a white background and returns the pixels. isDark classifies one sampled
 * pixel against that background.
 */
package com.sellefen.diagram

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import com.sellefen.diagram.geometry.Direction
import com.sellefen.diagram.geometry.growTo

/** A test's own element: a filled box, blue when selected, with the eight resize handles. */
class Box(
    override val model: String,
    override var rectangle: Rect,
    override val children: List<DiagramElement<*>> = emptyList(),
) : RectangularElement<String> {
    override val bounds get() = rectangle
    /**
     * Holds one entry per move call: the handle being dragged, or null when the whole box is
     * dragged.
     */
    val moves = mutableListOf<InteractionElement?>()

    override fun getPoint() = rectangle.topLeft

    override fun draw(context: DiagramContext, gc: DrawScope) =
        gc.drawRect(if (context.isSelected(this)) Color.Blue else Color.Green, rectangle.topLeft, rectangle.size)

    override fun move(context: DiagramContext, target: Offset, interaction: InteractionElement?, affected: MutableList<DiagramElement<*>>) {
        moves += interaction
        // target is where the handle's top-left goes, so adding the handle point's offset from its
        // bounds' top-left gives where the handle point goes. growTo puts that edge or corner
        // there without a minimum size.
        rectangle = if (interaction is Handle)
            rectangle.growTo(interaction.direction, target + (interaction.point - interaction.bounds.topLeft))
        else Rect(target, rectangle.size)
        affected += this
    }

    override fun hitTest(context: DiagramContext, type: HitType, zone: Rect, result: MutableList<DiagramElement<*>>) {
        // The hit type is ignored, so hover, click and lasso all hit on any overlap with the zone.
        if (rectangle.overlaps(zone)) result += this
    }

    /**
     * Gives one Handle for each Direction, which makes eight resize handles.
     */
    override fun interactionElements() = Direction.entries.map { Handle(this, it) }
}

/** Renders on a white canvas of 200 x 100 off screen. */
fun render(draw: DrawScope.() -> Unit): PixelMap {
    // Fills white before drawing so isDark measures against a light background; the scene is
    // closed once its pixels are read.
    val scene = ImageComposeScene(200, 100) { Canvas(Modifier.fillMaxSize()) { drawRect(Color.White); draw() } }
    return scene.render().toComposeImageBitmap().toPixelMap().also { scene.close() }
}

/**
 * Only the red channel is read, which is enough to tell black ink from the white background.
 */
fun PixelMap.isDark(x: Int, y: Int) = this[x, y].red < 0.5f
