/*
 * Holds the observable state of an interactive diagram canvas: the built diagram, the view point
 * with its forward and inverse matrices, and pointer, hover, lasso and selection state. Most
 * fields are Compose snapshot states, so readers recompose or redraw when they change. Setting
 * viewPoint recomputes both matrices, and the derived interaction elements follow the current
 * selection.
 */
package com.sellefen.diagram

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isFinite
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Matrix
import com.sellefen.diagram.geometry.minus
import java.awt.Cursor

class DiagramState(
    private val keyboardModifiersState: State<KeyboardModifiers>? = null,
    val equivalent: (previous: Any, new: Any) -> Boolean = { first, second -> first == second },
    val build: () -> List<DiagramElement<*>?>,
    val updateAfterMove: (List<DiagramElement<*>>) -> Unit,
    val selectionChanged: (List<DiagramElement<*>>) -> Unit,
) : DiagramContext {

    private val showBoundsState = mutableStateOf(false)
    private val lockState = mutableStateOf(false)
    // The diagram is built once here with nulls dropped, and again only through buildDiagram.
    private val diagramState = mutableStateOf(Diagram(build().filterNotNull(), equivalent))
    private val densityState = mutableStateOf(1f)
    private val controlSizeState = mutableStateOf(Size.Zero)
    // viewPointToFitBounds reads diagram, density and controlSize, so those three states must be
    // declared above this line. At construction controlSize is still zero, so the fit uses a 1×1
    // control.
    private val viewPointState = mutableStateOf(viewPointToFitBounds())
    // Reads viewPoint, so it has to come after viewPointState. A state, so that the canvas redraws
    // when the view point changes.
    override var viewPointMatrix by mutableStateOf(computeViewPointMatrix())
    // This is a plain field rather than a state, and it is only kept in step by the viewPoint
    // setter.
    override var invertedViewPointMatrix = computeInvertedViewPointMatrix()
    private val pointerState = mutableStateOf(Offset.Zero)
    private val stepState = mutableStateOf(0)
    private val cursorState = mutableStateOf(Cursor(Cursor.DEFAULT_CURSOR))
    private val lassoAnchorState = mutableStateOf<Offset?>(null)
    private val lassoState = mutableStateOf<Rect?>(null)
    private val hoveredState = mutableStateOf<DiagramElement<*>?>(null)
    private val hoveredInteractionState = mutableStateOf<InteractionElement?>(null)
    private val elementSelectionState = mutableStateOf<List<DiagramElement<*>>>(listOf())
    // This is recomputed whenever elementSelection changes, giving the interaction elements of
    // every selected element in selection order.
    private val interactionElementsState = derivedStateOf { elementSelection.flatMap { it.interactionElements() } }

    // This is null when no keyboard modifier state was supplied, and multiSelection then depends
    // on the lasso alone.
    val keyboardModifiers: KeyboardModifiers? get() = keyboardModifiersState?.value

    override val multiSelection: Boolean get() = (keyboardModifiers?.shift ?: false) || lasso != null

    var showBounds by showBoundsState
    var lock by lockState

    // These are plain lists, not snapshot states, so replacing them triggers no recomposition.
    internal var moving = listOf<DiagramElement<*>>()
    internal var movingDelta = listOf<Offset>()
    internal var affectedByMove = listOf<DiagramElement<*>>()

    val diagram by diagramState

    override var density: Float by densityState
        internal set

    var controlSize by controlSizeState

    override var viewPoint: ViewPoint
        get() = viewPointState.value
        set(value) {
            viewPointState.value = value

            // The inverse is computed from viewPointMatrix, so the forward matrix must be updated
            // first.
            viewPointMatrix = computeViewPointMatrix()
            invertedViewPointMatrix = computeInvertedViewPointMatrix()
        }

    internal var pointer by pointerState

    internal var step by stepState
    internal var cursor by cursorState
    internal var lassoAnchor by lassoAnchorState
    internal var lasso by lassoState
    internal var hovered by hoveredState
    internal var hoveredInteraction by hoveredInteractionState
    var elementSelection by elementSelectionState
    val interactionElements: List<InteractionElement> get() = interactionElementsState.value

    fun buildDiagram() {
        // lock stays true while build() runs and the new diagram replaces the old one.
        lock = true
        diagramState.value = Diagram(build().filterNotNull(), equivalent)
        lock = false
    }

    private fun computeViewPointMatrix(viewPoint: ViewPoint = this.viewPoint): Matrix {
        val matrix = Matrix()
        // An unspecified or infinite top left leaves the identity matrix. Otherwise a point p maps
        // to (p − topLeft) × scale × density; for example, topLeft (100,50), scale 2 and density
        // 1.5 send (110,60) to (30,30).
        if (viewPoint.topLeft.isSpecified && viewPoint.topLeft.isFinite) {
            matrix.scale(viewPoint.scale * density, viewPoint.scale * density)
            matrix.translate(-viewPoint.topLeft.x, -viewPoint.topLeft.y)
        }
        return matrix
    }

    private fun computeInvertedViewPointMatrix(): Matrix {
        // The values are cloned so that invert does not change viewPointMatrix.
        val inverted = Matrix(viewPointMatrix.values.clone())
        inverted.invert()
        return inverted
    }

    fun viewPointToFitBounds(): ViewPoint {
        val margin = 50f
        val bounds = diagram.bounds()
        val width = controlSize.width.coerceAtLeast(1f)
        val height = controlSize.height.coerceAtLeast(1f)
        // For 450×250 bounds in a 1000×600 control at density 1, the margin of 50 gives xScale
        // 1000/500 = 2 and yScale 600/300 = 2. The smaller scale is chosen, so the whole diagram
        // fits, and it is then clamped to the range 0.01 to 10.
        val xScale = width / ((bounds.width + margin) * density)
        val yScale = height / ((bounds.height + margin) * density)
        return ViewPoint(
            topLeft = if (bounds.topLeft.isSpecified && bounds.topLeft.isFinite) bounds.topLeft - margin / 2f else Offset.Zero,
            scale = minOf(xScale, yScale).coerceIn(0.01f, 10f)
        )
    }

    /** Returns an interaction element equivalent to the passed in element. E.g. has the same interaction id. */
    fun equivalentInteractionElement(element: DiagramElement<*>): InteractionElement? {
        // Returns null when nothing is hovered, and returns the hovered interaction itself when it
        // belongs to the given element.
        val interactionElement = hoveredInteraction ?: return null
        if (interactionElement.element != element) {
            // Find the interaction element of the given element with the same id
            return interactionElements.firstOrNull { it.element == element && it.id == hoveredInteraction?.id }
        }
        return interactionElement
    }

    override fun isHovered(interactive: DiagramElement<*>): Boolean {
        return hovered == interactive
    }

    override fun isSelected(interactive: DiagramElement<*>): Boolean {
        // Membership is decided by equals on the selection list.
        return elementSelection.contains(interactive)
    }

    override fun findElementForModel(model: Any): DiagramElement<*>? = diagram.findElementForModel(model)
}
