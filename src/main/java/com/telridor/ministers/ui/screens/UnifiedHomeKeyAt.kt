/*
 * Turns a per-card key function into a lookup by list index.
 */
package com.telridor.ministers.ui.screens

internal fun UnifiedHomeKeyAt(
    key: (HomeCardSpec) -> Any,
    items: List<HomeCardSpec>
): (Int) -> Any = { index -> key(items[index]) }
