/*
 * Loads role-based media for a session: it fetches the summary, then the full item list under key
 * "all", then one list per category in mediaCategoryLoadOrder order, and reports progress through
 * updateMediaBootstrapState after each list. It returns the summary paired with the
 * insertion-ordered map.
 */
package com.telridor.ministers

import com.telridor.ministers.data.model.FirebaseSession
import com.telridor.ministers.data.model.RoleBasedMediaItem
import com.telridor.ministers.data.model.RoleBasedMediaSummaryResponse

internal suspend fun MainViewModel.loadRoleBasedMedia(current: FirebaseSession): Pair<RoleBasedMediaSummaryResponse, LinkedHashMap<String, List<RoleBasedMediaItem>>> {
    val summary = api.fetchRoleBasedMediaSummary(current)
    val categories = mediaCategoryLoadOrder(summary.categories)
    val grouped = linkedMapOf<String, List<RoleBasedMediaItem>>()
    // There is one step for "all" plus one per category, and index + 2 skips the "all" step; with
    // 3 categories, progress goes 0.25, 0.5, 0.75, 1.0.
    val totalSteps = (categories.size + 1).coerceAtLeast(1)
    grouped["all"] = api.fetchRoleBasedMedia(current).items
    updateMediaBootstrapState(1f / totalSteps, "Loaded all media")
    categories.forEachIndexed { index, category ->
        grouped[category] = api.fetchRoleBasedMedia(
            current,
            mediaRequestType(category),
            mediaRequestCategory(category),
        ).items
        updateMediaBootstrapState(
            (index + 2).toFloat() / totalSteps,
            "Loaded ${mediaCategoryLabel(category)}",
        )
    }
    return summary to grouped
}
