/*
 * Holds which modifier keys are pressed; each is false unless set.
 */
package com.sellefen.diagram

data class KeyboardModifiers(
    val shift: Boolean = false,
    val control: Boolean = false,
    val alt: Boolean = false,
    val meta: Boolean = false
)
