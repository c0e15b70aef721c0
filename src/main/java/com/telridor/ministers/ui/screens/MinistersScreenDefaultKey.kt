package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MinisterProfile

/**
 * Key function that returns null for every minister.
 */
internal fun MinistersScreenDefaultKey(): (MinisterProfile) -> Nothing? = { null }
