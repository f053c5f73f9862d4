/*
 * A desktop demo that shows three boxes and an arrow in a DiagramView. The model lives in BoxModel
 * and Link, and build turns it into fresh elements whenever the diagram is built. Drags change
 * only the elements' rectangles; updateAfterMove then writes them back to the models and rebuilds.
 * Key events keep keyboardModifiers current. Once the view reports a nonzero size, the view point
 * is set to fit all elements.
 */
package com.sellefen.diagram.example

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.sellefen.diagram.DiagramContext
import com.sellefen.diagram.DiagramElement
import com.sellefen.diagram.DiagramState
import com.sellefen.diagram.DiagramView
import com.sellefen.diagram.Handle
import com.sellefen.diagram.HitType
import com.sellefen.diagram.InteractionElement
import com.sellefen.diagram.KeyboardModifiers
import com.sellefen.diagram.RectangularElement
import com.sellefen.diagram.drawLineWithArrow
import com.sellefen.diagram.geometry.Direction
import com.sellefen.diagram.geometry.Segment
import com.sellefen.diagram.geometry.grow
import com.sellefen.diagram.geometry.projectPoint
import com.sellefen.diagram.geometry.rectangleTo
import kotlinx.coroutines.flow.first

/** The example's own model: named boxes, and one arrow from one box to another. */
class BoxModel(val name: String, var rectangle: Rect)
class Link(val from: BoxModel, val to: BoxModel)

val boxes = listOf(
    BoxModel("first", Rect(0f, 0f, 160f, 90f)),
    BoxModel("second", Rect(320f, 180f, 480f, 270f)),
    BoxModel("third", Rect(40f, 300f, 200f, 390f)),
)
/**
 * The one arrow, from the first box to the second.
 */
val link = Link(boxes[0], boxes[1])

class BoxElement(override val model: BoxModel) : RectangularElement<BoxModel> {
    /**
     * Starts from the model's rectangle; moves change only this copy until updateAfterMove writes
     * it back.
     */
    override var rectangle = model.rectangle
    override val bounds get() = rectangle

    override fun getPoint() = rectangle.topLeft

    override fun draw(context: DiagramContext, gc: DrawScope) {
        // Selection outranks hover, so a selected box under the pointer stays blue.
        val fill = when {
            context.isSelected(this) -> Color(0xFF90CAF9)
            context.isHovered(this) -> Color(0xFFFFF59D)
            else -> Color.White
        }
        gc.drawRect(fill, rectangle.topLeft, rectangle.size)
        // Dividing by the scale keeps the outline about one screen pixel wide at any zoom.
        gc.drawRect(Color.Black, rectangle.topLeft, rectangle.size, style = Stroke(1f / context.viewPoint.scale))
    }

    // The target is where the dragged thing's top-left goes: the box's, or its handle's.
    override fun move(context: DiagramContext, target: Offset, interaction: InteractionElement?, affected: MutableList<DiagramElement<*>>) {
        rectangle = if (interaction is Handle) {
            // The offset from the handle's current top-left to its target is how far the edge or
            // corner named by the handle's direction moves. grow stops shrinking at 20 x 20; a
            // West handle dragged right by 200 leaves a width of 20.
            val delta = target - interaction.bounds.topLeft
            rectangle.grow(interaction.direction, delta.x, delta.y, minWidth = 20f, minHeight = 20f)
        } else {
            Rect(target, rectangle.size)
        }
        affected += this
    }

    override fun hitTest(context: DiagramContext, type: HitType, zone: Rect, result: MutableList<DiagramElement<*>>) {
        if (rectangle.overlaps(zone)) result += this
    }

    override fun interactionElements() = Direction.entries.map { Handle(this, it) }
}

/** Drawn between the edges of its two boxes, so it follows them while they are dragged. */
class ArrowElement(override val model: Link, private val from: BoxElement, private val to: BoxElement) : DiagramElement<Link> {
    /**
     * Recomputed on each read from the boxes' current rectangles. Each end is where the line
     * toward the other box's centre crosses this box's edge.
     */
    private val segment
        get() = Segment(from.rectangle.projectPoint(to.rectangle.center), to.rectangle.projectPoint(from.rectangle.center))
    /**
     * rectangleTo orders the corners, so the bounds are valid whichever way the arrow points.
     */
    override val bounds get() = with(segment) { start.rectangleTo(end) }

    override fun getPoint() = segment.start

    override fun draw(context: DiagramContext, gc: DrawScope) =
        gc.drawLineWithArrow(Color.DarkGray, segment, strokeWidth = 2f / context.viewPoint.scale)

    /**
     * The arrow has no position of its own; it moves only with its boxes.
     */
    override fun move(context: DiagramContext, target: Offset, interaction: InteractionElement?, affected: MutableList<DiagramElement<*>>) {}

    /**
     * Adds no hits, so the arrow can never be hovered, clicked or lassoed.
     */
    override fun hitTest(context: DiagramContext, type: HitType, zone: Rect, result: MutableList<DiagramElement<*>>) {}
}

val keyboardModifiers = mutableStateOf(KeyboardModifiers())

val state: DiagramState = DiagramState(
    keyboardModifiers,
    build = {
        val elements = boxes.associateWith { BoxElement(it) }
        elements.values + ArrowElement(link, elements.getValue(link.from), elements.getValue(link.to))
    },
    updateAfterMove = { moved ->
        moved.filterIsInstance<BoxElement>().forEach { it.model.rectangle = it.rectangle }
        state.buildDiagram()
    },
    selectionChanged = { selection -> println(selection.map { (it.model as BoxModel).name }) },
)

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "Diagram example",
        onPreviewKeyEvent = {
            keyboardModifiers.value = KeyboardModifiers(it.isShiftPressed, it.isCtrlPressed, it.isAltPressed, it.isMetaPressed)
            false
        },
    ) {
        LaunchedEffect(Unit) {
            // Fitting needs the control's size, so this waits for the first nonzero size before
            // setting the view point once.
            snapshotFlow { state.controlSize }.first { it != Size.Zero }
            state.viewPoint = state.viewPointToFitBounds()
        }
        DiagramView(state)
    }
}
