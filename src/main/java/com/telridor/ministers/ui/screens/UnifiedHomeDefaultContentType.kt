package com.telridor.ministers.ui.screens

/**
 * Content type function that returns null for every home card.
 */
internal fun UnifiedHomeDefaultContentType(): (HomeCardSpec) -> Nothing? = { null }
