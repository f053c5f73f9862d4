/*
 * Draws the diagram held in a DiagramState on a Compose Canvas and turns pointer input into hover,
 * selection, lasso, move, pan and zoom changes written back to that state. Pointer Move events
 * hit-test a small zone around the pointer in model space to set hovered and hoveredInteraction,
 * and taps and drag starts then read those values to build the selection. A drag moves the
 * selection (moving, movingDelta, step), drags a lasso, or pans when Alt is held. Drag end commits
 * the move through updateAfterMove and remaps the selection. When lock is set only scroll zoom
 * stays active.
 */
package com.sellefen.diagram

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import com.sellefen.diagram.geometry.rectangle
import com.sellefen.diagram.geometry.rectangleTo
import java.awt.Cursor

/**
 * The default arrow. It is used whenever no interaction element is under the pointer.
 */
val defaultCursor = Cursor(Cursor.DEFAULT_CURSOR)

private fun Modifier.diagramControlModifier(state: DiagramState) =
    pointerHoverIcon(PointerIcon(state.cursor))
        .onPointerEvent(PointerEventType.Move) {
            // Only the first pointer change is used, so additional pointers are ignored.
            val pointer = it.changes.first().position
            // Hover hit-testing is skipped while a move is running, so hovered stays null (cleared
            // at drag start) until the drag ends.
            if (state.moving.isEmpty()) {
                // The rectangle is built around the screen position before mapping, so its
                // tolerance is fixed in screen space and shrinks in model units as the zoom grows.
                val hitZoneModel = state.invertedViewPointMatrix.map(
                    pointer.rectangle(5f)
                )
                // When elements overlap, the first one returned by hitTest becomes the hovered
                // element.
                state.hovered = state.diagram.hitTest(state, HitType.Hover, hitZoneModel)
                    .firstOrNull()
                // The first interaction element that returns a non-null hit wins.
                state.hoveredInteraction = state.interactionElements.firstNotNullOfOrNull {
                    it.hitTest(state, hitZoneModel)
                }
            }
            // The pointer is kept in model coordinates.
            state.pointer = state.invertedViewPointMatrix.map(pointer)
            state.cursor = state.hoveredInteraction?.cursor ?: defaultCursor
        }
        .onPointerEvent(PointerEventType.Enter) { }
        .onPointerEvent(PointerEventType.Exit) { }
        .pointerInput(Unit) {
            // Examples: with multiSelection and [A, B] selected, tapping B gives [A] and tapping C
            // gives [A, B, C]. Without multiSelection, tapping C gives [C] and tapping empty space
            // gives an empty list.
            detectTapGestures(
                onTap = {
                    val selection = state.hovered.let { hovered ->
                        if (hovered != null && state.moving.isEmpty()) {
                            if (state.multiSelection && state.elementSelection.contains(hovered)) {
                                state.elementSelection - hovered
                            } else {
                                if (state.multiSelection) {
                                    state.elementSelection + hovered
                                } else {
                                    listOf(hovered)
                                }
                            }
                        } else {
                            if (!state.multiSelection) {
                                emptyList()
                            } else {
                                state.elementSelection
                            }
                        }
                    }
                    state.elementSelection = selection
                    state.selectionChanged(selection)
                    val hitZoneModel =
                        state.invertedViewPointMatrix.map(
                            it.rectangle(5f)
                        )
                    state.hoveredInteraction =
                        state.interactionElements.firstNotNullOfOrNull { it.hitTest(state, hitZoneModel) }
                }
            )
        }
        .pointerInput(Unit) {
            // With Alt held, onDragStart does nothing and onDrag pans the view instead of moving
            // or lassoing.
            detectDragGestures(
                onDragStart = { start ->
                    if (state.keyboardModifiers?.alt != true) {
                        val hovered = state.hovered
                        val hoverControl = state.hoveredInteraction
                        // When a control is under the pointer, the selection is kept unchanged.
                        // Dragging an already selected element also keeps the whole selection, so
                        // all of it moves together.
                        state.elementSelection =
                            if (hoverControl != null) {
                                state.elementSelection
                            } else {
                                if (state.elementSelection.contains(hovered)) {
                                    state.elementSelection
                                } else if (hovered != null) {
                                    if (state.multiSelection) state.elementSelection + hovered else listOf(hovered)
                                } else {
                                    if (!state.multiSelection) emptyList() else state.elementSelection
                                }
                            }
                        val selection = state.elementSelection
                        state.selectionChanged(selection)
                        val hitZoneModel = state.invertedViewPointMatrix.map(start.rectangle(5f))
                        state.hoveredInteraction =
                            state.interactionElements.firstNotNullOfOrNull { it.hitTest(state, hitZoneModel) }
                        // A lasso starts only when nothing at all is selected. With multiSelection
                        // and an existing selection, dragging on empty space moves that selection
                        // instead.
                        if (hovered == null && hoverControl == null && selection.isEmpty()) {
                            // The anchor is stored in model space. The lasso starts as a zero-size
                            // rectangle and is replaced on each drag step.
                            state.lassoAnchor =
                                state.invertedViewPointMatrix.map(start)
                            state.lasso =
                                start.rectangle(0f)
                        } else {
                            // step counts drag steps from 0. The draw block reads it to redraw
                            // while elements move.
                            state.step = 0
                            state.moving = selection
                            // Each delta is the offset from the pointer to the element's top-left,
                            // using the equivalent interaction element's bounds when one exists.
                            // Example: top-left (100, 50) and pointer (120, 60) give delta (-20,
                            // -10), so a pointer at (130, 70) moves the element to (110, 60) and
                            // the grab point stays fixed.
                            state.movingDelta = selection.map {
                                (state.equivalentInteractionElement(it)?.bounds
                                    ?: it.bounds).topLeft - state.pointer
                            }
                        }
                        // Clearing hovered keeps the hover highlight off during the move.
                        state.hovered = null
                    }
                },
                onDragEnd = {
                    if (state.moving.isNotEmpty()) {
                        // Only the list built by the last drag step is committed.
                        state.updateAfterMove(state.affectedByMove)
                        state.affectedByMove = emptyList()
                        state.step = -1
                        // After the update, the selection is resolved again through each element's
                        // model. Entries whose model no longer has an element are dropped by
                        // mapNotNull.
                        state.elementSelection =
                            state.elementSelection.mapNotNull { fromModel -> state.diagram.findElementForModel(fromModel.model) }
                        state.selectionChanged(state.elementSelection)
                        state.hovered = null
                        state.hoveredInteraction = null
                        state.moving = emptyList()
                        state.movingDelta = emptyList()
                    } else {
                        // Ending a lasso only removes the rectangle. The selection made during the
                        // drag stays.
                        if (state.lasso != null) {
                            state.lassoAnchor = null
                            state.lasso = null
                        }
                    }
                },
                onDrag = { change, amount ->
                    // This detector gets each event before the Move handler above, so the pointer
                    // is taken from the event itself.
                    state.pointer = state.invertedViewPointMatrix.map(change.position)
                    if (state.keyboardModifiers?.alt == true) {
                        // amount is in screen pixels, and dividing by density times scale converts
                        // it to model units. Example: density 1.5 and scale 2 give z = 3, so a 30
                        // px drag shifts topLeft by 10 units, opposite to the drag, so the content
                        // follows the pointer.
                        val z = state.density * state.viewPoint.scale
                        state.viewPoint = state.viewPoint.copy(
                            topLeft = state.viewPoint.topLeft - (amount / z)
                        )
                    } else {
                        if (state.moving.isNotEmpty()) {
                            // The list is rebuilt on every step from whatever each element's move
                            // adds to the builder.
                            state.affectedByMove = buildList {
                                // zip pairs elements and deltas by index. This relies on both
                                // lists being set together, in the same order, at drag start.
                                state.moving.zip(state.movingDelta).map { (element, delta) ->
                                    val newPosition = state.pointer + delta
                                    element.move(
                                        state,
                                        newPosition,
                                        state.equivalentInteractionElement(element),
                                        this
                                    )
                                }
                            }
                            state.step += 1
                        } else {
                            if (state.lasso != null) {
                                state.lassoAnchor?.let {
                                    val pointer = state.pointer
                                    val newLasso = it.rectangleTo(pointer)
                                    state.lasso = newLasso
                                    // On every step the lasso replaces the selection outright,
                                    // even in multiSelection mode.
                                    state.elementSelection = state.diagram.hitTest(state, HitType.Selection, newLasso)
                                    state.selectionChanged(state.elementSelection)
                                }
                            }
                        }
                    }
                }
            )
        }

/**
 * Each scroll multiplies the scale by (1 + dy / 3), clamped to 0.01..10. Example: scale 1 with dy
 * = 1 gives 1.333, and dy = -1 gives 0.667.
 */
private fun Modifier.diagramZoomControlModifier(state: DiagramState) =
    onPointerEvent(PointerEventType.Scroll) {
        val event = it.changes.first()
        val scrollDelta = event.scrollDelta.y
        val old = state.viewPoint.scale
        val new = (old * (1f + scrollDelta / 3)).coerceIn(0.01f, 10f)
        if (new != old) {
            // The shift of topLeft keeps the model point under the pointer in place. That point is
            // topLeft + p / (scale * density) before and after the zoom, which solves to the added
            // term.
            state.viewPoint = state.viewPoint.copy(
                topLeft = state.viewPoint.topLeft + event.position * (1f / (old * state.density) - 1f / (new * state.density)),
                scale = new
            )
            // The event is consumed only when the scale actually changed, so scrolls at the clamp
            // limits are left unconsumed.
            event.consume()
        }
    }

@Composable
fun DiagramView(
    state: DiagramState,
    modifier: Modifier = Modifier.fillMaxSize()
) {
    // Zoom is installed whether or not the view is locked. The hover, tap and drag handlers are
    // added only when lock is false.
    val configuredModifier = modifier
        .clipToBounds()
        .diagramZoomControlModifier(state)
        .let {
            if (!state.lock) {
                it.diagramControlModifier(state)
            } else {
                it
            }
        }
    Box() {
        Canvas(
            modifier = configuredModifier,
            onDraw = remember(state) {
                {
                    // Size and density are written from the draw scope on each draw. The pan and
                    // zoom handlers read density from the state.
                    state.controlSize = size
                    state.density = density
                    if (state.lock) {
                        // A locked diagram is drawn over a light grey background.
                        drawRect(Color.LightGray)
                    }

                    withTransform({ transform(state.viewPointMatrix) }) {
                        // Drawing the list in reverse puts the first element on top.
                        state.diagram.elements.reversed().forEach { element ->
                            element.draw(state, this)
                            // showBounds outlines each element's bounds in red.
                            if (state.showBounds) {
                                val r = element.bounds
                                drawRect(
                                    Color.Red,
                                    r.topLeft,
                                    r.size,
                                    style = Stroke(
                                        width = 1f
                                    )
                                )
                            }
                        }
                        // Interaction elements are drawn after all diagram elements, on top of
                        // them, and under the same model transform.
                        state.interactionElements.forEach { element ->
                            element.draw(state, this)
                        }
                        // The lasso is drawn in model space as a black dashed outline, 5 on and 5
                        // off.
                        state.lasso?.let { r ->
                            drawRect(
                                Color.Black,
                                r.topLeft,
                                r.size,
                                style = Stroke(
                                    width = 1f, pathEffect = PathEffect.dashPathEffect(
                                        floatArrayOf(5f, 5f)
                                    )
                                )
                            )
                        }
                    }
                    // Invisible circle: reading the step makes the canvas redraw while elements move
                    drawCircle(Color.Transparent, radius = state.step.toFloat())
                }
            }
        )

    }
}
