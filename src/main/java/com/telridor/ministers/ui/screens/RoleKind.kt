/*
 * Defines four role kinds, whose order of declaration sets each ordinal and how the kinds compare.
 */
package com.telridor.ministers.ui.screens

enum class RoleKind {
    OnTrial, Minister, Admin, SuperAdmin
}
