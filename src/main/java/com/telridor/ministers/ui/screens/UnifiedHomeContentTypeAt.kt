/*
 * Turns a per-card content-type function into a lookup by list index.
 */
package com.telridor.ministers.ui.screens

internal fun UnifiedHomeContentTypeAt(
    contentType: (HomeCardSpec) -> Any?,
    items: List<HomeCardSpec>
): (Int) -> Any? = { index -> contentType(items[index]) }
