/*
 * Orders announcements by createdAt text in descending lexicographic order; a null createdAt
 * becomes an empty string and so sorts after all others.
 */
package com.telridor.ministers

import com.telridor.ministers.data.model.AnnouncementItem
import kotlin.comparisons.compareValues

class AnnouncementCreatedAtDescendingComparator : Comparator<AnnouncementItem> {
    override fun compare(first: AnnouncementItem, second: AnnouncementItem): Int {
        return compareValues(second.createdAt.orEmpty(), first.createdAt.orEmpty())
    }
}
