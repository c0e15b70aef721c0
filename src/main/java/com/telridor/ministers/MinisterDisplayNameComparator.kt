package com.telridor.ministers

import com.telridor.ministers.data.model.MinisterProfile
import kotlin.comparisons.compareValues

/**
 * Orders minister profiles alphabetically by display name, ignoring case by comparing lowercased
 * names.
 */
class MinisterDisplayNameComparator : Comparator<MinisterProfile> {
    override fun compare(first: MinisterProfile, second: MinisterProfile): Int {
        return compareValues(first.displayName.lowercase(), second.displayName.lowercase())
    }
}
