/*
 * Wraps another event comparator and breaks its ties by title, compared in lowercase.
 */
package com.telridor.ministers

import com.telridor.ministers.data.model.TelridorEvent
import kotlin.comparisons.compareValues

class EventsThenByTitleComparator(private val primary: Comparator<TelridorEvent>) :
    Comparator<TelridorEvent> {
    override fun compare(first: TelridorEvent, second: TelridorEvent): Int {
        val comparison = primary.compare(first, second)
        // A nonzero result from primary decides the order; titles are consulted only when primary
        // reports a tie.
        return if (comparison != 0) {
            comparison
        } else {
            compareValues(first.title.lowercase(), second.title.lowercase())
        }
    }
}
