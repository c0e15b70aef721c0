package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MinisterProfile

/**
 * Content type function that returns null for every minister.
 */
internal fun MinistersScreenDefaultContentType(): (MinisterProfile) -> Nothing? = { null }
