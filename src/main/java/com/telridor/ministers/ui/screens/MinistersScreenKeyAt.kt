/*
 * Turns a per-profile key function into a lookup by list index.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MinisterProfile

internal fun MinistersScreenKeyAt(
    key: (MinisterProfile) -> Any,
    items: List<MinisterProfile>
): (Int) -> Any = { index -> key(items[index]) }
