/*
 * Draws one row of a lazy list: it takes the announcement at the given index and renders it with
 * AnnouncementCard, leaving the LazyItemScope unused.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telridor.ministers.data.model.AnnouncementItem


class AnnouncementsItemContent(
    private val items: List<AnnouncementItem>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        AnnouncementCard(item)
    }
}
