/*
 * Pairs a name with a path as one kotlinx-serializable data value.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FileExchangeBreadcrumb(val name: String, val path: String)
