/*
 * Drives DiagramView in an off-screen 400 x 300 scene with synthetic pointer events and checks how
 * DiagramState responds. It covers hover, click and shift-click selection, dragging boxes and
 * handles, lasso, alt-pan, wheel zoom and its limits, lock, bounds drawing and fitting. The
 * state's callbacks record every selection change and every finished move. updateAfterMove
 * rebuilds the boxes as new objects and calls buildDiagram, which lets the tests see whether the
 * selection is found again by model. Modifier keys come from a mutable state that the tests set
 * directly, and each event is followed by a render so the scene handles it before the next
 * assertion.
 */
package com.sellefen.diagram

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerEventType.Companion.Move
import androidx.compose.ui.input.pointer.PointerEventType.Companion.Press
import androidx.compose.ui.input.pointer.PointerEventType.Companion.Release
import androidx.compose.ui.input.pointer.PointerEventType.Companion.Scroll
import com.sellefen.diagram.geometry.Direction
import java.awt.Cursor
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class DiagramViewTest {
    /**
     * Box a spans 0..100 and b spans 50..150, so they overlap on 50..100.
     */
    private var boxes = listOf(Box("a", Rect(0f, 0f, 100f, 100f)), Box("b", Rect(50f, 50f, 150f, 150f)))
    private val keys = mutableStateOf(KeyboardModifiers())
    private val selections = mutableListOf<List<Any>>()
    private val updates = mutableListOf<List<Any>>()
    /**
     * The explicit type lets the updateAfterMove lambda call state.buildDiagram on the property
     * being defined.
     */
    private val state: DiagramState = DiagramState(
        keys,
        // A caller may leave gaps in its list.
        build = { boxes + null },
        updateAfterMove = { moved ->
            updates += moved.map { it.model }
            boxes = boxes.map { Box(it.model, it.rectangle) }
            state.buildDiagram()
        },
        selectionChanged = { selection -> selections += selection.map { it.model } },
    ).apply { viewPoint = ViewPoint() }
    private val scene = ImageComposeScene(400, 300) { DiagramView(state) }

    // The mouse enters the control before the tests move it.
    init { send(Move, 399f, 299f) }

    @AfterTest
    fun close() = scene.close()

    private fun pixels() = scene.render().toComposeImageBitmap().toPixelMap()

    /**
     * Press and Release name the primary button. pressed says whether that button is held during
     * the event, so a Move with pressed = true is a drag step. scroll is the vertical wheel delta.
     */
    private fun send(type: PointerEventType, x: Float, y: Float, pressed: Boolean = false, scroll: Float = 0f) {
        val button = if (type == Press || type == Release) PointerButton.Primary else null
        scene.sendPointerEvent(type, Offset(x, y), Offset(0f, scroll), buttons = PointerButtons(isPrimaryPressed = pressed), button = button)
        scene.render()
    }

    private fun click(x: Float, y: Float) {
        send(Move, x, y)
        send(Press, x, y, pressed = true)
        send(Release, x, y)
    }

    /**
     * Moves in equal steps that end exactly on the target; from (20, 20) to (70, 70) in 10 steps,
     * each Move advances by (5, 5).
     */
    private fun drag(from: Offset, to: Offset, steps: Int = 10) {
        send(Move, from.x, from.y)
        send(Press, from.x, from.y, pressed = true)
        (1..steps).map { from + (to - from) * (it / steps.toFloat()) }.forEach { send(Move, it.x, it.y, pressed = true) }
        send(Release, to.x, to.y)
    }

    private fun assertSelection(vararg models: String) =
        assertEquals(models.toList(), state.elementSelection.map { it.model })

    @Test
    fun hoverPicksTopmostAndHandleSetsCursor() {
        // Both boxes cover (75, 75), and the expected hover is a, the first in the list.
        send(Move, 75f, 75f)
        assertEquals("a", state.hovered?.model)
        // Selecting a brings up its handles; (100, 100) is a's south-east corner, where the
        // SouthEast handle sits.
        click(20f, 20f)
        send(Move, 100f, 100f)
        assertEquals(Cursor.SE_RESIZE_CURSOR, state.cursor.type)
    }

    @Test
    fun clickAndShiftClickSelect() {
        click(20f, 20f)
        keys.value = KeyboardModifiers(shift = true)
        click(140f, 140f)
        assertSelection("a", "b")
        click(20f, 20f)
        assertSelection("b")
        keys.value = KeyboardModifiers()
        // A click on empty space with no modifiers clears the selection.
        click(300f, 250f)
        assertSelection()
        // selectionChanged fires once per change, with the full selection each time.
        assertEquals(listOf(listOf("a"), listOf("a", "b"), listOf("b"), listOf()), selections)
    }

    @Test
    fun dragMovesSelectionByPointerTravel() {
        // The pointer travels (50, 50), so a moves from 0..100 to 50..150. The ten Move steps
        // produce only one updateAfterMove call.
        drag(Offset(20f, 20f), Offset(70f, 70f))
        assertEquals(Rect(50f, 50f, 150f, 150f), boxes[0].rectangle)
        assertEquals(listOf(listOf<Any>("a")), updates)
        // Found again by model in the rebuilt diagram.
        assertSame(boxes[0], state.elementSelection.single())
        // In one step, as xdotool drags.
        drag(Offset(60f, 60f), Offset(80f, 90f), steps = 1)
        // The single step of (20, 30) moves a from (50, 50) to (70, 80).
        assertEquals(Rect(70f, 80f, 170f, 180f), boxes[0].rectangle)
    }

    @Test
    fun handleDragMovesWithHandleOnceAStep() {
        // Keeps the original element, because updateAfterMove replaces everything in boxes.
        val a = boxes[0]
        click(20f, 20f)
        // Starts on a's SouthEast handle at (100, 100), so the corner follows the pointer to (120,
        // 130) while the top-left stays.
        drag(Offset(100f, 100f), Offset(120f, 130f))
        assertEquals(Rect(0f, 0f, 120f, 130f), boxes[0].rectangle)
        // Box.move runs once per Move step (ten of them), and each call carries the SouthEast
        // handle.
        assertEquals(List(10) { Direction.SouthEast }, a.moves.map { (it as Handle).direction })
        assertEquals(listOf(listOf<Any>("a")), updates)
        // Dragging a handle never changes the selection away from a.
        assertTrue(selections.all { it == listOf("a") })
    }

    @Test
    fun lassoFromEmptySpaceSelectsWhatItCovers() {
        // The lasso spans 145..300 on both axes, which overlaps b (up to 150) but not a (up to
        // 100). Releasing the button clears the lasso.
        drag(Offset(300f, 250f), Offset(145f, 145f))
        assertSelection("b")
        assertNull(state.lasso)
    }

    @Test
    fun altDragPansAndWheelZoomsAboutPointer() {
        val start = pixels()
        keys.value = KeyboardModifiers(alt = true)
        // The pointer travels (-50, -50) with alt held, and the view's topLeft moves the other
        // way, to about (50, 50).
        drag(Offset(300f, 250f), Offset(250f, 200f))
        assertEquals(50f, state.viewPoint.topLeft.x, 3f)
        assertEquals(50f, state.viewPoint.topLeft.y, 3f)
        val panned = pixels()
        assertFalse(start.buffer.contentEquals(panned.buffer))

        // The model point under the pointer before the zoom must stay under it afterwards.
        val under = state.invertedViewPointMatrix.map(Offset(300f, 250f))
        send(Scroll, 300f, 250f, scroll = -1f)
        assertEquals(2f / 3f, state.viewPoint.scale, 1e-5f)
        val stillUnder = state.invertedViewPointMatrix.map(Offset(300f, 250f))
        assertEquals(under.x, stillUnder.x, 1e-3f)
        assertEquals(under.y, stillUnder.y, 1e-3f)
        assertFalse(panned.buffer.contentEquals(pixels().buffer))

        // Zooming is clamped to the range 0.01..10, and these two cases start just inside either
        // end.
        state.viewPoint = ViewPoint(scale = 9f)
        send(Scroll, 0f, 0f, scroll = 1f)
        assertEquals(10f, state.viewPoint.scale)
        state.viewPoint = ViewPoint(scale = 0.012f)
        send(Scroll, 0f, 0f, scroll = -1f)
        assertEquals(0.01f, state.viewPoint.scale)
    }

    @Test
    fun lockLeavesOnlyZoomAndShowBoundsDrawsRed() {
        // While locked, clicks and drags neither select nor move, and (300, 250) shows the light
        // gray background; the wheel still zooms.
        state.lock = true
        click(20f, 20f)
        drag(Offset(20f, 20f), Offset(70f, 70f))
        assertSelection()
        assertEquals(Rect(0f, 0f, 100f, 100f), boxes[0].rectangle)
        assertEquals(Color.LightGray, pixels()[300, 250])
        send(Scroll, 0f, 0f, scroll = 1f)
        assertEquals(4f / 3f, state.viewPoint.scale, 1e-5f)

        state.lock = false
        state.viewPoint = ViewPoint()
        // (50, 120) lies on b's left edge, below a, and b is unselected so it is drawn green.
        assertEquals(Color.Green, pixels()[50, 120])
        state.showBounds = true
        assertTrue(pixels()[50, 120].red > 0.3f)
    }

    @Test
    fun fitBoundsAndRebuild() {
        boxes = listOf(Box("a", Rect(100f, 100f, 1050f, 550f)))
        state.buildDiagram()
        assertEquals(listOf("a"), state.diagram.elements.map { it.model })
        state.controlSize = Size(1000f, 500f)
        // The 950 x 450 bounds fit the 1000 x 500 control at scale 1, and topLeft (75, 75) puts
        // the bounds' centre (575, 325) on the control's centre (500, 250).
        assertEquals(ViewPoint(Offset(75f, 75f), 1f), state.viewPointToFitBounds())
        boxes = emptyList()
        state.buildDiagram()
        // Empty bounds give a zero offset and the minimum scale.
        assertEquals(ViewPoint(Offset.Zero, 0.01f), state.viewPointToFitBounds())
    }
}
