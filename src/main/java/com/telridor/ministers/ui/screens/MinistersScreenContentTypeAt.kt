/*
 * Adapts a per-profile content-type function into a lookup by index into the given list.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MinisterProfile

internal fun MinistersScreenContentTypeAt(
    contentType: (MinisterProfile) -> Any?,
    items: List<MinisterProfile>
): (Int) -> Any? = { index -> contentType(items[index]) }
