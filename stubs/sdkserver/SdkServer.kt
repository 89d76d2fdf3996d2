// Stand-in for the customer-engagement SDK's backend server, which cannot be had: a loopback HTTP server
// (port chosen by the run) that keeps every request the SDK sends and answers from what it holds.
// The SDK reaches it by setting InitConfig.networkConfig.baseUrl to [SdkServer.baseUrl].
package sdkserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class SdkServer : AutoCloseable {

    class Request(val path: String, val appId: String?, val body: String)

    class Response(val code: Int, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = ConcurrentHashMap<String, (Request) -> Response>()
    private val configs = ConcurrentHashMap<String, String>()
    private val campaigns = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val syncIntervals = ConcurrentHashMap<String, Long>()

    /** Every request taken, in arrival order. */
    val received: MutableList<Request> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        // remote config: the config held for the app id, or {} (the SDK keeps its defaults)
        route("/v1/sdkconfig") { Response(200, configs[it.appId] ?: "{}") }
        // data batches and log batches: taken and counted
        route("/v1/report") { Response(200, """{"status":"success","batches":${received("/v1/report").size}}""") }
        route("/v1/sdklogs") { Response(200, """{"status":"success","batches":${received("/v1/sdklogs").size}}""") }
        // in-app meta: the campaigns held for the app id without their payload fields
        route("/v3/sdk/inapp/meta") { request ->
            val meta = JSONArray()
            campaigns[request.appId].orEmpty().forEach { campaign ->
                meta.put(JSONObject(campaign, campaign.keys().asSequence().filter { it !in payloadKeys }.toList().toTypedArray()))
            }
            val answer = JSONObject().put("campaigns", meta)
            syncIntervals[request.appId]?.let { answer.put("sync_interval", it) }
            Response(200, answer.toString())
        }
        // in-app payload: the held campaign named by the last path segment
        route("/v3/sdk/inapp/campaign") { request ->
            campaigns[request.appId].orEmpty().firstOrNull { request.path.endsWith("/" + it.optString("campaign_id")) }
                ?.let { Response(200, it.toString()) } ?: Response(404, """{"error":"no campaign"}""")
        }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    /** Adds or replaces the handler of [path] and the paths below it (e.g. the in-app routes). */
    fun route(path: String, handler: (Request) -> Response) {
        routes[path] = handler
    }

    /** The remote config JSON answered to [appId] from now on. */
    fun holdConfig(appId: String, configJson: String) {
        configs[appId] = configJson
    }

    /** Adds an in-app campaign for [appId]: its meta fields and its payload in one JSON object. */
    fun holdCampaign(appId: String, campaignJson: String) {
        campaigns.getOrPut(appId) { CopyOnWriteArrayList() }.add(JSONObject(campaignJson))
    }

    /** The in-app meta sync interval (ms) answered to [appId] from now on. */
    fun holdInAppSyncInterval(appId: String, millis: Long) {
        syncIntervals[appId] = millis
    }

    fun received(path: String): List<Request> = received.filter { it.path == path }

    fun start(): SdkServer {
        server.start()
        return this
    }

    private val payloadKeys = setOf("html", "assets", "size", "container_id", "primary_container", "payload", "display_type", "layout_override")

    override fun close() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val request = Request(
                it.requestURI.path,
                it.requestHeaders.getFirst("App-Id"),
                it.requestBody.readBytes().toString(Charsets.UTF_8),
            )
            received.add(request)
            val handler = routes[request.path]
                ?: routes.keys.filter { path -> request.path.startsWith("$path/") }.maxByOrNull { path -> path.length }
                    ?.let { path -> routes[path] }
            val response = handler?.invoke(request) ?: Response(404, """{"error":"no route"}""")
            val bytes = response.body.toByteArray(Charsets.UTF_8)
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(response.code, bytes.size.toLong())
            it.responseBody.use { out -> out.write(bytes) }
        }
    }
}
