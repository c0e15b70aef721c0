/*
 * Orders churches by location, ignoring case by comparing lowercased strings, so "Abbey" and
 * "abbey" tie.
 */
package com.telridor.ministers

import com.telridor.ministers.data.model.Church
import kotlin.comparisons.compareValues

class ChurchLocationComparator : Comparator<Church> {
    override fun compare(first: Church, second: Church): Int {
        return compareValues(first.location.lowercase(), second.location.lowercase())
    }
}
