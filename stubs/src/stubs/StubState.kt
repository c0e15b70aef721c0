/*
 * Stand-in for the app's server and file host (see StubServer.kt): the state and the endpoints.
 * JSON data is loaded into memory at start/reset; File Exchange and the file host are folders in
 * a temp copy of stubs/data. Every reply is computed from that state.
 */
package stubs

import java.io.File
import java.net.URLEncoder
import java.nio.file.Files
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

internal const val JSON_TYPE = "application/json; charset=utf-8"

internal class HttpError(val status: Int, override val message: String) : RuntimeException(message)

internal class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val authorization: String?,
    val body: ByteArray,
) {
    fun json(): JsonObject {
        if (body.isEmpty()) return JsonObject(emptyMap())
        return runCatching { Json.parseToJsonElement(body.toString(Charsets.UTF_8)).jsonObject }
            .getOrElse { throw HttpError(400, "Invalid JSON body.") }
    }
}

internal class Reply(val status: Int, val contentType: String, val body: ByteArray)

internal fun errorBody(message: String): ByteArray = obj("error" to message).toString().toByteArray()

/** Builds a JSON object; null values are left out. */
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(pairs.filter { it.second != null }.associate { it.first to toJson(it.second) })

private fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is List<*> -> JsonArray(value.map(::toJson))
    else -> error("not JSON: $value")
}

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
private fun ok(body: JsonElement, status: Int = 200) = Reply(status, JSON_TYPE, body.toString().toByteArray())
private val SUCCESS = obj("success" to true)
private val ALLOWED = obj("allowed" to true)

/** Spaces become %20, not "+". */
private fun encodeName(name: String): String = URLEncoder.encode(name, Charsets.UTF_8).replace("+", "%20")

internal class Account(
    val email: String, val password: String, val role: String,
    val fullName: String, val telephone: String, val address: String,
)

internal class Message(val id: Int, val sender: String, val text: String, val createdAt: String)

internal class Conversation(
    val id: Int, val type: String, val groupTitle: String?, val participants: List<String>,
    val messages: MutableList<Message>, val readUpTo: MutableMap<String, Int>,
)

internal class Announcement(val id: Int, val title: String, val message: String, val createdAt: String?, val seenBy: MutableSet<String>)

internal class MediaItem(
    val id: Int, val title: String, val path: String, val type: String, val category: String?,
    val roles: Set<String>, val expiresAt: String?,
)

internal class StubState private constructor(val workDir: File) {
    private val exchangeRoot = File(workDir, "file-exchange")
    private val filesRoot = File(workDir, "files")
    private val accounts = mutableListOf<Account>()
    private val idTokens = mutableMapOf<String, String>()       // id token -> email
    private val refreshTokens = mutableMapOf<String, String>()  // refresh token -> id token
    private val devices = mutableMapOf<String, MutableMap<String, String?>>() // email -> device info
    private var churches = JsonArray(emptyList())
    private var events = JsonArray(emptyList())
    private var directory = listOf<JsonObject>()
    private val conversations = mutableListOf<Conversation>()
    private val announcements = mutableListOf<Announcement>()
    private val media = mutableListOf<MediaItem>()
    private var ministersMessage = JsonObject(emptyMap())
    private val random = SecureRandom()

    companion object {
        const val API_URL = "https://ministers-api.example"
        const val FILE_HOST_URL = "https://docs-host.example"
        private val CONVERSATION_MESSAGES = Regex("/api/messaging/conversations/(\\d+)/messages")
        private val CONVERSATION_READ = Regex("/api/messaging/conversations/(\\d+)/read")
        private val ANNOUNCEMENT_READ = Regex("/api/announcements/(\\d+)/read")

        /** Copies [dataDir] into a new temp folder and loads the state from the copy. */
        fun load(dataDir: File): StubState {
            require(dataDir.isDirectory) { "stub data folder not found: ${dataDir.absolutePath}" }
            val work = Files.createTempDirectory("telridor-stubs-").toFile()
            dataDir.copyRecursively(work, overwrite = true)
            return StubState(work).apply { readData() }
        }
    }

    private fun readJson(name: String): JsonElement = Json.parseToJsonElement(File(workDir, name).readText())

    private fun readData() {
        readJson("accounts.json").jsonArray.map { it.jsonObject }.forEach {
            accounts += Account(
                it.str("email")!!.lowercase(), it.str("password")!!, it.str("role")!!,
                it.str("full_name").orEmpty(), it.str("telephone").orEmpty(), it.str("address").orEmpty(),
            )
        }
        churches = readJson("churches.json").jsonArray
        val today = LocalDate.now()
        events = JsonArray(readJson("events.json").jsonArray.map { datesFromOffsets(it, today) })
        directory = readJson("directory.json").jsonArray.map { it.jsonObject }
        readJson("conversations.json").jsonArray.map { it.jsonObject }.forEach { c ->
            conversations += Conversation(
                id = c.int("id")!!,
                type = c.str("type") ?: "direct",
                groupTitle = c.str("group_title"),
                participants = c["participants"]!!.jsonArray.map { it.jsonPrimitive.content },
                messages = c["messages"]!!.jsonArray.map { it.jsonObject }.map { m ->
                    Message(m.int("id")!!, m.str("sender")!!, m.str("text")!!, m.str("created_at")!!)
                }.toMutableList(),
                readUpTo = (c["read_upto"] as? JsonObject).orEmpty()
                    .mapValues { it.value.jsonPrimitive.intOrNull ?: 0 }.toMutableMap(),
            )
        }
        readJson("announcements.json").jsonArray.map { it.jsonObject }.forEach { a ->
            announcements += Announcement(
                a.int("id")!!, a.str("title")!!, a.str("message")!!, a.str("created_at"),
                (a["seen_by"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content.lowercase() }.toMutableSet(),
            )
        }
        readJson("media.json").jsonArray.map { it.jsonObject }.forEach { m ->
            media += MediaItem(
                m.int("id")!!, m.str("title")!!, m.str("path")!!, m.str("type")!!, m.str("category"),
                m["roles"]!!.jsonArray.map { it.jsonPrimitive.content }.toSet(), m.str("expires_at"),
            )
        }
        ministersMessage = readJson("ministers-message.json").jsonObject
    }

    /** Keys like "start_in_days": 10 become "startDate": today + 10 days (so the data never ages). */
    private fun datesFromOffsets(element: JsonElement, today: LocalDate): JsonElement = when (element) {
        is JsonArray -> JsonArray(element.map { datesFromOffsets(it, today) })
        is JsonObject -> JsonObject(element.entries.associate { (key, value) ->
            val dateKey = when (key) {
                "start_in_days" -> "startDate"
                "end_in_days" -> "endDate"
                "date_in_days" -> "date"
                else -> null
            }
            if (dateKey != null) dateKey to JsonPrimitive(today.plusDays(value.jsonPrimitive.longOrNull ?: 0).toString())
            else key to datesFromOffsets(value, today)
        })
        else -> element
    }

    fun route(r: Request): Reply {
        val p = r.path
        if (p.startsWith("/files/")) {
            if (r.method != "GET" && r.method != "HEAD") throw HttpError(405, "Method not allowed.")
            return if (p.startsWith("/files/exchange/")) serveFile(exchangeRoot, p.removePrefix("/files/exchange/"))
            else serveFile(filesRoot, p.removePrefix("/files/"))
        }
        CONVERSATION_MESSAGES.matchEntire(p)?.let { m ->
            val id = m.groupValues[1].toInt()
            return when (r.method) {
                "GET" -> fetchMessages(r, id)
                "POST" -> sendMessage(r, id)
                else -> throw HttpError(405, "Method not allowed.")
            }
        }
        CONVERSATION_READ.matchEntire(p)?.let { m -> return post(r) { markConversationRead(r, m.groupValues[1].toInt()) } }
        ANNOUNCEMENT_READ.matchEntire(p)?.let { m -> return post(r) { markAnnouncementRead(r, m.groupValues[1].toInt()) } }
        return when (p.trimEnd('/')) {
            "/api/auth/sign-in" -> post(r) { signIn(r) }
            "/api/auth/refresh" -> post(r) { refresh(r) }
            "/api/auth/sign-out" -> post(r) { signOut(r) }
            "/api/auth/sign-up" -> post(r) { signUp(r) }
            "/api/devices/register" -> post(r) { registerDevice(r) }
            "/api/devices/release" -> post(r) { releaseDevice(r) }
            "/api/devices/token" -> post(r) { deviceToken(r) }
            "/api/churches" -> get(r) { ok(churches) }
            "/api/events" -> get(r) { ok(events) }
            "/api/directory" -> get(r) { ok(obj("directory" to directory)) }
            "/api/ministers-message" -> get(r) { ok(ministersMessage) }
            "/api/messaging/profile" -> get(r) { messagingProfile(r) }
            "/api/messaging/conversations" -> get(r) { fetchConversations(r) }
            "/api/messaging/conversations/direct" -> post(r) { directConversation(r) }
            "/api/file-exchange" -> get(r) { val user = user(r); ok(listing(user, cleanPath(r.query["path"]))) }
            "/api/file-exchange/folders" -> post(r) { createFolder(r) }
            "/api/file-exchange/upload" -> post(r) { upload(r) }
            "/api/file-exchange/delete-folder" -> post(r) { delete(r, folder = true) }
            "/api/file-exchange/delete-file" -> post(r) { delete(r, folder = false) }
            "/api/media/summary" -> get(r) { mediaSummary(r) }
            "/api/media" -> get(r) { mediaList(r) }
            "/api/announcements" -> get(r) { fetchAnnouncements(r) }
            else -> throw HttpError(404, "Not found: ${r.method} $p")
        }
    }

    private fun get(r: Request, action: () -> Reply): Reply =
        if (r.method == "GET" || r.method == "HEAD") action() else throw HttpError(405, "Method not allowed.")

    private fun post(r: Request, action: () -> Reply): Reply =
        if (r.method == "POST") action() else throw HttpError(405, "Method not allowed.")

    // ---- accounts and sessions ----

    private fun account(email: String?): Account? = accounts.firstOrNull { it.email == email?.trim()?.lowercase() }

    /** The signed-in account of the bearer token; 401 when the token is unknown. */
    private fun user(r: Request): Account {
        val token = r.authorization?.removePrefix("Bearer")?.trim()
        val email = token?.let { idTokens[it] } ?: throw HttpError(401, "Session expired.")
        return account(email) ?: throw HttpError(401, "Session expired.")
    }

    private fun newToken(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun issueSession(account: Account): Reply {
        val idToken = newToken()
        val refreshToken = newToken()
        idTokens[idToken] = account.email
        refreshTokens[refreshToken] = idToken
        return ok(obj("email" to account.email, "role" to account.role, "id_token" to idToken, "refresh_token" to refreshToken))
    }

    private fun signIn(r: Request): Reply {
        val body = r.json()
        val email = body.str("email")?.trim().orEmpty()
        val password = body.str("password").orEmpty()
        if (email.isBlank() || password.isBlank()) throw HttpError(400, "Email and password are required.")
        val account = account(email)
        if (account == null || account.password != password) throw HttpError(401, "Incorrect email or password.")
        return issueSession(account)
    }

    private fun refresh(r: Request): Reply {
        val oldIdToken = refreshTokens.remove(r.json().str("refresh_token").orEmpty()) ?: throw HttpError(401, "Session expired.")
        val email = idTokens.remove(oldIdToken)
        val account = account(email) ?: throw HttpError(401, "Session expired.")
        return issueSession(account)
    }

    private fun signOut(r: Request): Reply {
        user(r)
        val idToken = r.authorization!!.removePrefix("Bearer").trim()
        idTokens.remove(idToken)
        refreshTokens.entries.removeIf { it.value == idToken }
        return ok(SUCCESS)
    }

    private fun signUp(r: Request): Reply {
        val body = r.json()
        val fullName = body.str("full_name")?.trim().orEmpty()
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val password = body.str("password").orEmpty()
        val telephone = body.str("telephone")?.trim().orEmpty()
        val address = body.str("address")?.trim().orEmpty()
        if (listOf(fullName, email, password).any { it.isBlank() }) throw HttpError(400, "Name, email and password are required.")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw HttpError(400, "Please enter a valid email address.")
        if (password.length < 6) throw HttpError(400, "Password must be at least 6 characters.")
        if (account(email) != null) throw HttpError(409, "An account with this email already exists.")
        accounts += Account(email, password, "pending", fullName, telephone, address)
        return ok(obj("success" to true, "status" to "pending", "message" to "Your account has been created and is pending approval."))
    }

    // ---- devices ----

    private fun registerDevice(r: Request): Reply {
        val user = user(r)
        val body = r.json()
        devices.getOrPut(user.email) { mutableMapOf() }.apply {
            put("device_name", body.str("device_name"))
            body.str("push_token")?.takeIf { it.isNotBlank() }?.let { put("push_token", it) }
        }
        return ok(ALLOWED)
    }

    private fun releaseDevice(r: Request): Reply {
        devices.remove(user(r).email)
        return ok(ALLOWED)
    }

    private fun deviceToken(r: Request): Reply {
        val user = user(r)
        devices.getOrPut(user.email) { mutableMapOf() }["push_token"] = r.json().str("token")
        return ok(SUCCESS)
    }

    // ---- messaging ----

    /** A directory minister, or (for an account not in the directory) a profile made from the account. */
    private fun person(id: String): JsonObject? {
        directory.firstOrNull { it.str("id") == id }?.let { d ->
            val keys = listOf("email", "church", "homeChurch", "city", "state", "ministerClass", "profilePicture", "isOnline")
            return JsonObject(mapOf("id" to JsonPrimitive(id), "name" to JsonPrimitive(d.str("name") ?: "Unknown minister")) +
                keys.mapNotNull { key -> d[key]?.takeIf { it != JsonNull }?.let { key to it } })
        }
        val account = accounts.firstOrNull { "u-" + it.email == id } ?: return null
        return obj("id" to id, "name" to account.fullName.ifBlank { account.email }, "email" to account.email)
    }

    private fun profileId(email: String?): String {
        val clean = email?.trim()?.lowercase().orEmpty()
        if (clean.isBlank()) throw HttpError(400, "Email is required.")
        directory.firstOrNull { it.str("email")?.lowercase() == clean }?.str("id")?.let { return it }
        account(clean)?.let { return "u-" + it.email }
        throw HttpError(404, "No messaging profile for this email.")
    }

    private fun conversationFor(id: Int, me: String): Conversation {
        val c = conversations.firstOrNull { it.id == id } ?: throw HttpError(404, "Conversation not found.")
        if (me !in c.participants) throw HttpError(403, "You are not part of this conversation.")
        return c
    }

    private fun unread(c: Conversation, me: String): Int =
        c.messages.count { it.sender != me && it.id > (c.readUpTo[me] ?: 0) }

    private fun conversationJson(c: Conversation, me: String): JsonObject {
        val people = c.participants.mapNotNull(::person)
        val others = people.filter { it.str("id") != me }
        val last = c.messages.lastOrNull()
        val title = if (c.type == "group") c.groupTitle ?: "Group" else others.firstOrNull()?.str("name") ?: "Conversation"
        return obj(
            "id" to c.id, "type" to c.type, "title" to title, "groupTitle" to c.groupTitle,
            "avatar" to if (c.type == "direct") others.firstOrNull()?.str("profilePicture") else null,
            "participants" to people, "otherProfiles" to others,
            "lastMessagePreview" to last?.text, "lastMessageAt" to last?.createdAt,
            "unreadCount" to unread(c, me),
        )
    }

    private fun messageJson(c: Conversation, m: Message): JsonObject = obj(
        "id" to m.id, "conversationId" to c.id, "senderDirectoryUserId" to m.sender,
        "sender" to person(m.sender), "text" to m.text, "createdAt" to m.createdAt,
    )

    private fun messagingProfile(r: Request): Reply {
        val id = profileId(r.query["email"])
        return ok(obj("success" to true, "profile" to person(id)))
    }

    private fun fetchConversations(r: Request): Reply {
        val me = profileId(r.query["email"])
        val mine = conversations.filter { me in it.participants }
            .sortedByDescending { it.messages.lastOrNull()?.createdAt ?: "" }
        return ok(obj("success" to true, "conversations" to mine.map { conversationJson(it, me) }))
    }

    private fun fetchMessages(r: Request, id: Int): Reply {
        val me = profileId(r.query["email"])
        val c = conversationFor(id, me)
        return ok(obj("success" to true, "messages" to c.messages.map { messageJson(c, it) }))
    }

    private fun sendMessage(r: Request, id: Int): Reply {
        val body = r.json()
        val me = profileId(body.str("email"))
        val c = conversationFor(id, me)
        val text = body.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw HttpError(400, "Message text is required.")
        val nextId = (conversations.flatMap { it.messages }.maxOfOrNull { it.id } ?: 0) + 1
        val message = Message(nextId, me, text, Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
        c.messages += message
        c.readUpTo[me] = nextId
        return ok(obj("success" to true, "message" to messageJson(c, message), "conversation" to conversationJson(c, me)))
    }

    private fun directConversation(r: Request): Reply {
        val body = r.json()
        val me = profileId(body.str("email"))
        val other = body.str("minister_id")?.trim().orEmpty()
        if (other.isEmpty()) throw HttpError(400, "Minister id is required.")
        if (person(other) == null) throw HttpError(404, "Minister not found.")
        if (other == me) throw HttpError(400, "You cannot message yourself.")
        val c = conversations.firstOrNull { it.type == "direct" && it.participants.toSet() == setOf(me, other) }
            ?: Conversation((conversations.maxOfOrNull { it.id } ?: 0) + 1, "direct", null, listOf(me, other), mutableListOf(), mutableMapOf())
                .also { conversations += it }
        return ok(obj("success" to true, "conversation" to conversationJson(c, me)))
    }

    private fun markConversationRead(r: Request, id: Int): Reply {
        val me = profileId(r.json().str("email"))
        val c = conversationFor(id, me)
        c.readUpTo[me] = c.messages.maxOfOrNull { it.id } ?: 0
        return ok(SUCCESS)
    }

    // ---- File Exchange ----

    /** "" is the root; ".." and "." segments are refused. */
    private fun cleanPath(raw: String?): String {
        val segments = raw.orEmpty().replace('\\', '/').split('/').filter { it.isNotEmpty() }
        if (segments.any { it == ".." || it == "." }) throw HttpError(400, "Invalid path.")
        return segments.joinToString("/")
    }

    private fun join(parent: String, name: String) = if (parent.isEmpty()) name else "$parent/$name"
    private fun myFolder(user: Account) = "Members/${user.email}"
    private fun isSuperAdmin(user: Account) = user.role == "superadmin"
    private fun canDelete(user: Account, path: String) = isSuperAdmin(user) || path.startsWith(myFolder(user) + "/")
    private fun exchangeFile(path: String) = if (path.isEmpty()) exchangeRoot else File(exchangeRoot, path)

    private fun listing(user: Account, path: String): JsonObject {
        File(exchangeRoot, myFolder(user)).mkdirs() // every member has a folder
        val dir = exchangeFile(path)
        if (!dir.isDirectory) throw HttpError(404, "Folder not found.")
        val children = dir.listFiles().orEmpty().sortedBy { it.name.lowercase() }
        val folders = children.filter { it.isDirectory }.map {
            val p = join(path, it.name)
            obj("name" to it.name, "path" to p, "display_name" to it.name, "can_delete" to canDelete(user, p))
        }
        val files = children.filter { it.isFile }.map {
            val p = join(path, it.name)
            obj(
                "name" to it.name, "path" to p,
                "date_modified" to Instant.ofEpochMilli(it.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString(),
                "size" to it.length().toInt(),
                "url" to "$API_URL/files/exchange/" + p.split('/').joinToString("/", transform = ::encodeName),
                "can_delete" to canDelete(user, p),
            )
        }
        val segments = if (path.isEmpty()) emptyList() else path.split('/')
        val crumbs = listOf(obj("name" to "Root", "path" to "")) +
            segments.indices.map { i -> obj("name" to segments[i], "path" to segments.take(i + 1).joinToString("/")) }
        return obj(
            "current_path" to path, "folders" to folders, "files" to files,
            "can_upload_here" to (path == myFolder(user) || isSuperAdmin(user)),
            "is_super_admin" to isSuperAdmin(user), "my_folder_path" to myFolder(user), "breadcrumbs" to crumbs,
        )
    }

    private fun checkName(name: String, what: String): String {
        val clean = name.trim()
        if (clean.isEmpty()) throw HttpError(400, "$what name is required.")
        if ('/' in clean || '\\' in clean || clean == "." || clean == "..") throw HttpError(400, "Invalid ${what.lowercase()} name.")
        return clean
    }

    private fun createFolder(r: Request): Reply {
        val user = user(r)
        val body = r.json()
        if (!isSuperAdmin(user)) throw HttpError(403, "Only super admins can create folders.")
        val parent = cleanPath(body.str("parent_path"))
        val name = checkName(body.str("name").orEmpty(), "Folder")
        val parentDir = exchangeFile(parent)
        if (!parentDir.isDirectory) throw HttpError(404, "Folder not found.")
        val target = File(parentDir, name)
        if (target.exists()) throw HttpError(409, "A folder with that name already exists.")
        target.mkdirs()
        return ok(listing(user, parent))
    }

    private fun upload(r: Request): Reply {
        val user = user(r)
        val name = checkName(r.query["name"].orEmpty(), "File")
        val folder = File(exchangeRoot, myFolder(user)).apply { mkdirs() }
        File(folder, name).writeBytes(r.body)
        return ok(listing(user, myFolder(user)))
    }

    private fun delete(r: Request, folder: Boolean): Reply {
        val user = user(r)
        val path = cleanPath(r.json().str("path"))
        if (path.isEmpty()) throw HttpError(400, "The root folder cannot be deleted.")
        val target = exchangeFile(path)
        if (folder && !target.isDirectory) throw HttpError(404, "Folder not found.")
        if (!folder && !target.isFile) throw HttpError(404, "File not found.")
        if (!canDelete(user, path)) throw HttpError(403, "You do not have permission to delete this ${if (folder) "folder" else "file"}.")
        target.deleteRecursively()
        return ok(listing(user, path.substringBeforeLast('/', "")))
    }

    // ---- role-based media ----

    private fun visibleMedia(user: Account) = media.filter { user.role in it.roles }

    private fun mediaSummary(r: Request): Reply {
        val user = user(r)
        val items = visibleMedia(user)
        val counts = listOf(
            "all" to items.size,
            "sermonAudio" to items.count { it.category == "sermon_audio" },
            "songs" to items.count { it.category == "song" },
            "video" to items.count { it.type == "video" },
            "document" to items.count { it.type == "document" },
            "privateMedia" to items.count { it.category == "private" },
        ).filter { it.second > 0 }
        return ok(obj("role" to user.role, "categories" to counts.map { obj("id" to it.first, "count" to it.second) }, "count" to items.size))
    }

    private fun mediaList(r: Request): Reply {
        val user = user(r)
        val type = r.query["type"]?.trim().orEmpty()
        val category = r.query["category"]?.trim().orEmpty()
        val items = visibleMedia(user)
            .filter { type.isEmpty() || it.type == type }
            .filter { category.isEmpty() || it.category == category }
            .map {
                obj(
                    "id" to it.id, "title" to it.title, "path" to it.path, "type" to it.type, "category" to it.category,
                    "url" to "$FILE_HOST_URL/files/" + it.path.split('/').joinToString("/", transform = ::encodeName),
                    "expires_at" to it.expiresAt,
                )
            }
        return ok(obj("role" to user.role, "items" to items, "count" to items.size))
    }

    // ---- announcements ----

    private fun fetchAnnouncements(r: Request): Reply {
        val user = user(r)
        val includeSeen = r.query["include_seen"]?.lowercase() != "false"
        val list = announcements.map { it to (user.email in it.seenBy) }
            .filter { includeSeen || !it.second }
            .map { (a, seen) -> obj("id" to a.id, "title" to a.title, "message" to a.message, "created_at" to a.createdAt, "seen" to seen) }
        return ok(obj("announcements" to list))
    }

    private fun markAnnouncementRead(r: Request, id: Int): Reply {
        val user = user(r)
        val a = announcements.firstOrNull { it.id == id } ?: throw HttpError(404, "Announcement not found.")
        a.seenBy += user.email
        return ok(SUCCESS)
    }

    // ---- file host ----

    /** A folder answers {"files":[{"name","encodedName"}],"subdirs":[...]}; a file answers its bytes. */
    private fun serveFile(root: File, relative: String): Reply {
        val segments = relative.split('/').filter { it.isNotEmpty() }
        if (segments.any { it == ".." || it == "." }) throw HttpError(400, "Invalid path.")
        val target = if (segments.isEmpty()) root else File(root, segments.joinToString("/"))
        if (target.isDirectory) {
            val children = target.listFiles().orEmpty().sortedBy { it.name.lowercase() }
            return ok(obj(
                "files" to children.filter { it.isFile }.map { obj("name" to it.name, "encodedName" to encodeName(it.name)) },
                "subdirs" to children.filter { it.isDirectory }.map { it.name },
            ))
        }
        if (!target.isFile) throw HttpError(404, "File not found.")
        val type = when (target.extension.lowercase()) {
            "mp3" -> "audio/mpeg"
            "mp4" -> "video/mp4"
            "pdf" -> "application/pdf"
            "txt" -> "text/plain; charset=utf-8"
            "html" -> "text/html; charset=utf-8"
            "png" -> "image/png"
            else -> "application/octet-stream"
        }
        return Reply(200, type, target.readBytes())
    }
}
