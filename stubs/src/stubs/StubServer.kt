/*
 * Stand-in for the app's server (https://ministers-api.example, paths /api/...) and its file host
 * (https://docs-host.example, paths /files/...), which can't be had here. Test-only code: one HTTPS
 * server answers both hosts, telling them apart by path prefix, as data/remote/TelridorApi.kt says.
 * The data comes from stubs/data (system property "stubs.data" overrides the location).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null
    @Volatile private var state: StubState? = null
    private var cleanupHookAdded = false

    /** The folder the data is read from: system property stubs.data, else "stubs/data". */
    fun dataDir(): File = File(System.getProperty("stubs.data") ?: "stubs/data")

    /** Starts the HTTPS server with a fresh copy of the data; does nothing when already running. */
    @Synchronized
    fun start(keystore: File, password: String, host: String = "127.0.0.2", port: Int = 443) {
        if (server != null) return
        val keys = KeyStore.getInstance("PKCS12")
        keystore.inputStream().use { keys.load(it, password.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)

        reset()
        val pool = Executors.newCachedThreadPool { task -> Thread(task, "stub-server").apply { isDaemon = true } }
        val https = HttpsServer.create(InetSocketAddress(host, port), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.executor = pool
        https.createContext("/") { exchange -> handle(exchange) }
        https.start()
        server = https
        executor = pool
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        state?.workDir?.deleteRecursively()
        state = null
    }

    /** Throws away every change and reloads the state from the data folder into a new temp copy. */
    @Synchronized
    fun reset() {
        if (!cleanupHookAdded) {
            Runtime.getRuntime().addShutdownHook(Thread { state?.workDir?.deleteRecursively() })
            cleanupHookAdded = true
        }
        val old = state
        state = StubState.load(dataDir())
        old?.workDir?.deleteRecursively()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val current = state ?: throw HttpError(503, "Server is not ready.")
            val request = Request(
                method = exchange.requestMethod.uppercase(),
                path = exchange.requestURI.path ?: "/",
                query = parseQuery(exchange.requestURI.rawQuery),
                authorization = exchange.requestHeaders.getFirst("Authorization"),
                body = exchange.requestBody.readBytes(),
            )
            val reply = synchronized(current) { current.route(request) }
            send(exchange, reply.status, reply.contentType, reply.body)
        } catch (e: HttpError) {
            send(exchange, e.status, JSON_TYPE, errorBody(e.message))
        } catch (e: Exception) {
            System.err.println("StubServer: ${exchange.requestMethod} ${exchange.requestURI} failed: $e")
            send(exchange, 500, JSON_TYPE, errorBody("Internal error: ${e.message}"))
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        if (exchange.requestMethod.equals("HEAD", ignoreCase = true) || body.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
            val key = part.substringBefore('=')
            val value = if ('=' in part) part.substringAfter('=') else ""
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }
}

/** Manual run: `main <keystore.p12> <password> [host] [port]`; runs until the process is stopped. */
fun main(args: Array<String>) {
    if (args.size < 2) {
        System.err.println("usage: stubs.StubServerKt <keystore.p12> <password> [host=127.0.0.2] [port=443]")
        return
    }
    val host = args.getOrNull(2) ?: "127.0.0.2"
    val port = args.getOrNull(3)?.toInt() ?: 443
    StubServer.start(File(args[0]), args[1], host, port)
    Runtime.getRuntime().addShutdownHook(Thread { StubServer.stop() })
    println("Stub server on https://$host:$port (data: ${StubServer.dataDir().absolutePath})")
    Thread.currentThread().join()
}
