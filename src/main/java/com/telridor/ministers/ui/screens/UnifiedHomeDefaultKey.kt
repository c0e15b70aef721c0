package com.telridor.ministers.ui.screens

/**
 * Key function that returns null for every home card.
 */
internal fun UnifiedHomeDefaultKey(): (HomeCardSpec) -> Nothing? = { null }
