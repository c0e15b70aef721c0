/*
 * Holds a directory entry's role flags as nullable booleans decoded with kotlinx.serialization and
 * turns the flags that are set into display labels. Keys missing from the input default to null.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName matches its property name, so the JSON keys are the same camelCase names.
 */
@Serializable
data class DirectoryRoles(
    val bishop: Boolean? = null,
    val evangelist: Boolean? = null,
    val pastor: Boolean? = null,
    @SerialName("associatePastor") val associatePastor: Boolean? = null,
    val assistant: Boolean? = null,
    @SerialName("assistantStateOverseer") val assistantStateOverseer: Boolean? = null,
    @SerialName("presidentCeo") val presidentCeo: Boolean? = null,
    @SerialName("assistantGeneralOverseer") val assistantGeneralOverseer: Boolean? = null,
    val council: Boolean? = null,
    @SerialName("councilElect") val councilElect: Boolean? = null,
    @SerialName("elderEmeritus") val elderEmeritus: Boolean? = null,
    @SerialName("votingElder") val votingElder: Boolean? = null
) {
    /**
     * Labels come out in this fixed order, not input order, and null and false are both skipped.
     * So pastor=true with votingElder=true gives ["Pastor", "Voting Elder"], and no true flags
     * give an empty list.
     */
    fun getActiveRoleNames(): List<String> = buildList {
        if (bishop == true) add("Bishop")
        if (evangelist == true) add("Evangelist")
        if (pastor == true) add("Pastor")
        if (associatePastor == true) add("Associate Pastor")
        if (assistant == true) add("Assistant")
        if (assistantStateOverseer == true) add("Assistant State Overseer")
        if (presidentCeo == true) add("President / CEO")
        if (assistantGeneralOverseer == true) add("Assistant General Overseer")
        if (council == true) add("Council")
        if (councilElect == true) add("Council Elect")
        if (elderEmeritus == true) add("Elder Emeritus")
        if (votingElder == true) add("Voting Elder")
    }
}
