/*
 * Tells a hover hit apart from a selection hit.
 */
package com.sellefen.diagram

enum class HitType {
    Hover,
    Selection
}
