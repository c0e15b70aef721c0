/*
 * Holds one minister's directory record as a serializable value in which every field except id is
 * optional, and derives display strings that fall back to fixed text when the source fields are
 * null or blank.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MinisterProfile(
    val id: String,
    val name: String? = null,
    val email: String? = null,
    val church: String? = null,
    val city: String? = null,
    val state: String? = null,
    val cityState: String? = null,
    val homeChurch: String? = null,
    val cellPhone: String? = null,
    val homePhone: String? = null,
    val address: String? = null,
    val ministerClass: String? = null,
    val isLicensed: Boolean? = null,
    val isOnTrial: Boolean? = null,
    val isOnline: Boolean? = null,
    val lastSeen: String? = null,
    val profilePicture: String? = null,
    val roles: DirectoryRoles? = null,
) {
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: "Unknown minister"

    /**
     * A blank church falls through to homeChurch.
     */
    val displayChurch: String
        get() = church?.takeIf { it.isNotBlank() } ?: homeChurch?.takeIf { it.isNotBlank() } ?: "No church listed"

    /**
     * If cityState is blank, city and state are joined instead, so city "Austin" with a null state
     * gives "Austin", and both null give the placeholder.
     */
    val displayLocation: String
        get() = cityState?.takeIf { it.isNotBlank() } ?: listOfNotNull(city, state).joinToString(", ").ifBlank { "No location listed" }

    /**
     * The class is trimmed and lowercased before matching, so " Licensed " still matches; the
     * isLicensed and isOnTrial flags are not read here.
     */
    val displayClass: String
        get() = when (ministerClass?.trim()?.lowercase()) {
            "ontrial", "on-trial" -> "On Trial"
            "licensed" -> "Licensed"
            else -> "Minister"
        }
}
