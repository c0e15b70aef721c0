package com.telridor.ministers.data.remote

import android.content.Context
import com.telridor.ministers.R
import com.telridor.ministers.data.model.AnnouncementItem
import com.telridor.ministers.data.model.Church
import com.telridor.ministers.data.model.DeviceAccessResponse
import com.telridor.ministers.data.model.DirectoryResponse
import com.telridor.ministers.data.model.FileExchangeListingResponse
import com.telridor.ministers.data.model.FileItem
import com.telridor.ministers.data.model.FirebaseSession
import com.telridor.ministers.data.model.MessageConversation
import com.telridor.ministers.data.model.MessageItem
import com.telridor.ministers.data.model.MessagePerson
import com.telridor.ministers.data.model.MessagingConversationResponse
import com.telridor.ministers.data.model.MessagingConversationsResponse
import com.telridor.ministers.data.model.MessagingMessagesResponse
import com.telridor.ministers.data.model.MessagingProfileResponse
import com.telridor.ministers.data.model.MessagingSendMessageResponse
import com.telridor.ministers.data.model.MinistersDirectoryResponse
import com.telridor.ministers.data.model.MinistersMessage
import com.telridor.ministers.data.model.PendingSignUpResponse
import com.telridor.ministers.data.model.RoleBasedMediaResponse
import com.telridor.ministers.data.model.RoleBasedMediaSummaryResponse
import com.telridor.ministers.data.model.ServerFileResponse
import com.telridor.ministers.data.model.TelridorEvent
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Blocking HTTP client for the ministers API and the file host; callers run it off the main thread.
 * A non-2xx reply is thrown as ApiException with the server's `error` text.
 */
class TelridorApi(context: Context) {
    private val api = context.getString(R.string.api_base_url).trimEnd('/') + "/api"
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    fun signIn(email: String, password: String): FirebaseSession =
        post("$api/auth/sign-in", obj("email" to email, "password" to password))

    fun refreshSession(session: FirebaseSession): FirebaseSession =
        post("$api/auth/refresh", obj("refresh_token" to session.refreshToken))

    fun signOut(session: FirebaseSession) { post<JsonElement>("$api/auth/sign-out", obj(), session) }

    fun createPendingAccount(fullName: String, email: String, password: String, telephone: String, address: String): PendingSignUpResponse =
        post("$api/auth/sign-up", obj("full_name" to fullName, "email" to email, "password" to password, "telephone" to telephone, "address" to address))

    fun registerCurrentDevice(session: FirebaseSession, deviceName: String, pushToken: String): DeviceAccessResponse =
        post<DeviceAccessResponse>("$api/devices/register", obj("device_name" to deviceName, "push_token" to pushToken), session).also {
            if (!it.allowed) throw ApiException(it.message ?: it.error ?: "This device is not allowed.")
        }

    fun releaseCurrentDevice(session: FirebaseSession): DeviceAccessResponse = post("$api/devices/release", obj(), session)

    fun sendDeviceToken(session: FirebaseSession, token: String) { post<JsonElement>("$api/devices/token", obj("token" to token), session) }

    fun fetchChurches(): List<Church> = get("$api/churches")

    fun fetchEvents(): List<TelridorEvent> = get("$api/events")

    fun fetchDirectory(email: String): MinistersDirectoryResponse = get("$api/directory?email=${enc(email)}")

    fun fetchMyMessageProfile(email: String): MessagePerson =
        get<MessagingProfileResponse>("$api/messaging/profile?email=${enc(email)}").profile

    fun fetchConversations(email: String): List<MessageConversation> =
        get<MessagingConversationsResponse>("$api/messaging/conversations?email=${enc(email)}").conversations

    fun fetchMessages(email: String, conversationId: Int): List<MessageItem> =
        get<MessagingMessagesResponse>("$api/messaging/conversations/$conversationId/messages?email=${enc(email)}").messages

    fun sendMessage(email: String, conversationId: Int, text: String): MessagingSendMessageResponse =
        post("$api/messaging/conversations/$conversationId/messages", obj("email" to email, "text" to text))

    fun createOrOpenDirectConversation(email: String, ministerId: String): MessageConversation =
        post<MessagingConversationResponse>("$api/messaging/conversations/direct", obj("email" to email, "minister_id" to ministerId)).conversation

    fun markConversationRead(email: String, conversationId: Int) {
        post<JsonElement>("$api/messaging/conversations/$conversationId/read", obj("email" to email))
    }

    fun fetchFileExchange(session: FirebaseSession, path: String): FileExchangeListingResponse =
        get("$api/file-exchange?path=${enc(path)}", session)

    fun createFileExchangeFolder(session: FirebaseSession, parentPath: String, name: String): FileExchangeListingResponse =
        post("$api/file-exchange/folders", obj("parent_path" to parentPath, "name" to name), session)

    fun uploadFileExchangeToMyFolder(session: FirebaseSession, fileName: String, bytes: ByteArray): FileExchangeListingResponse =
        json.decodeFromString(request("POST", "$api/file-exchange/upload?name=${enc(fileName)}", bytes, "application/octet-stream", session))

    fun deleteFileExchangeFolder(session: FirebaseSession, path: String): FileExchangeListingResponse =
        post("$api/file-exchange/delete-folder", obj("path" to path), session)

    fun deleteFileExchangeFile(session: FirebaseSession, path: String): FileExchangeListingResponse =
        post("$api/file-exchange/delete-file", obj("path" to path), session)

    fun fetchRoleBasedMediaSummary(session: FirebaseSession): RoleBasedMediaSummaryResponse = get("$api/media/summary", session)

    fun fetchRoleBasedMedia(session: FirebaseSession, mediaType: String? = null, category: String? = null): RoleBasedMediaResponse {
        val query = listOf("type" to mediaType, "category" to category)
            .filter { !it.second.isNullOrBlank() }
            .joinToString("&") { "${it.first}=${enc(it.second!!)}" }
        return get(if (query.isEmpty()) "$api/media" else "$api/media?$query", session)
    }

    fun fetchAnnouncements(session: FirebaseSession, includeSeen: Boolean): List<AnnouncementItem> =
        get<AnnouncementsResponse>("$api/announcements?include_seen=$includeSeen", session).announcements

    fun markAnnouncementRead(session: FirebaseSession, id: Int) { post<JsonElement>("$api/announcements/$id/read", obj(), session) }

    fun fetchMinistersMessage(): MinistersMessage = get("$api/ministers-message")

    fun fetchFolderItems(url: String): List<FileItem> = get<ServerFileResponse>(url).files

    fun fetchSubdirectories(rootUrl: String): List<String> =
        get<DirectoryResponse>(if (rootUrl.endsWith("/")) rootUrl else "$rootUrl/").subdirs

    @Serializable
    private class AnnouncementsResponse(val announcements: List<AnnouncementItem> = emptyList())

    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun obj(vararg fields: Pair<String, String>): JsonObject = buildJsonObject { fields.forEach { (key, value) -> put(key, value) } }

    private inline fun <reified T> get(url: String, session: FirebaseSession? = null): T =
        json.decodeFromString(request("GET", url, null, null, session))

    private inline fun <reified T> post(url: String, body: JsonObject, session: FirebaseSession? = null): T =
        json.decodeFromString(request("POST", url, body.toString().toByteArray(), "application/json; charset=utf-8", session))

    private fun request(method: String, url: String, body: ByteArray?, contentType: String?, session: FirebaseSession?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept", "application/json")
            session?.let { connection.setRequestProperty("Authorization", "Bearer ${it.idToken}") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val ok = code in 200..299
            val text = (if (ok) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (!ok) {
                val error = runCatching { json.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.contentOrNull }.getOrNull()
                throw ApiException(error?.takeIf { it.isNotBlank() } ?: "Request failed (HTTP $code)")
            }
            return text
        } finally {
            connection.disconnect()
        }
    }
}
