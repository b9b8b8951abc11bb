/*
 * Stand-in for the institute's backend (not part of this app): a small HTTP server on a loopback port
 * serving every call the app makes, from its own seed data (stubs/backend/seed.json) held in memory.
 * Sign-in issues a token; every other call but files/ and the video host's player_config needs it.
 * It also plays the video host that the two YouTube extractor stand-ins read.
 */
package stub.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID

class Backend(private val dir: File = File("stubs/backend")) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /** The server's own address, e.g. "http://127.0.0.1:41234/". */
    val base = "http://" + server.address.address.hostAddress + ":" + server.address.port + "/"
    val data: JsonObject = JsonParser.parseString(File(dir, "seed.json").readText().replace("{base}", base)).asJsonObject
    private val tokens = HashMap<String, JsonObject>()
    private val routes = ArrayList<Route>()

    class Request(val groups: List<String>, val query: Map<String, String>, val body: JsonObject, val user: JsonObject?)

    private class Route(val method: String, val path: Regex, val open: Boolean, val handle: (Request) -> Any?)

    /** An answer other than 200. */
    class Failure(val code: Int, message: String) : Exception(message)

    private fun route(method: String, path: String, open: Boolean = false, handle: (Request) -> Any?) {
        routes.add(Route(method, Regex(path), open, handle))
    }

    fun list(name: String): JsonArray = data.getAsJsonArray(name)
    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun find(name: String, id: String, key: String = "_id") =
        list(name).map { it.asJsonObject }.firstOrNull { it.str(key) == id } ?: throw Failure(404, "No such $name")
    private fun user(id: String) = find("users", id, "id")
    private fun orgOf(r: Request) = r.user!!.str("org")
    private fun json(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*pairs)).asJsonObject
    private val gson = Gson()
    private val ok get() = json("message" to "ok")

    /** A user as the app sees one: no password. */
    private fun publicUser(u: JsonObject) = u.deepCopy().also { it.remove("password") }

    init {
        route("POST", "login", open = true) { r ->
            val u = list("users").map { it.asJsonObject }.firstOrNull {
                it.str("phone") == r.body.str("phone") && it.str("password") == r.body.str("password") && it.str("deletedAt") == null
            }
            if (u == null || u.get("role").asInt !in listOf(2, 3)) throw Failure(401, "Wrong phone number or password")
            val token = UUID.randomUUID().toString()
            tokens[token] = u
            json("token" to token, "user_id" to u.str("id"), "userName" to u.str("name"),
                "user_role" to u.get("role").asInt, "my_organization" to u.str("org"))
        }
        route("POST", "search/(phone|name|roll)/([^/]*)") { r ->
            val value = r.groups[1]
            list("members").map { it.asJsonObject }.filter { it.str("type") == "student" }.mapNotNull { m ->
                val u = user(m.str("user")!!)
                val matches = when (r.groups[0]) {
                    "phone" -> u.str("phone")!!.contains(value)
                    "name" -> u.str("name")!!.contains(value, ignoreCase = true)
                    else -> m.str("rollNo") == value
                }
                if (!matches || u.str("org") != r.body.str("orgId")) null
                else json("user" to publicUser(u).also { it.add("extras", json("rollNo" to m.str("rollNo"))) },
                    "batch" to find("batches", m.str("batch")!!).let { b -> json("id" to b.str("_id"), "name" to b.str("name"), "deletedAt" to b.get("deletedAt")) })
            }
        }
        route("GET", "subjects") { list("subjects") }
        route("GET", "doubts") { r ->
            val doubts = list("doubts").map { doubt(it.asJsonObject) }.filter { d ->
                d.str("org") == orgOf(r) &&
                    (r.query["subjectId"] == null || d.str("subjectId") == r.query["subjectId"]) &&
                    (r.query["chapterId"] == null || d.str("chapterId") == r.query["chapterId"])
            }
            when (r.query["sort"]) {
                "1" -> doubts.sortedBy { it.str("created_at") }
                "2" -> doubts.sortedByDescending { it.get("totalSolutions").asInt }
                else -> doubts.sortedByDescending { it.str("created_at") }
            }
        }
        route("GET", "doubts/([^/]+)") { r -> doubt(find("doubts", r.groups[0], "id")) }
        route("GET", "batches") { r ->
            list("batches").map { it.asJsonObject }.filter { it.str("org") == r.query["orgId"] && it.str("deletedAt") == null }
        }
        route("POST", "batches/delete") { r ->
            r.body.getAsJsonArray("ids").forEach { find("batches", it.asString).addProperty("deletedAt", Instant.now().toString()) }
            ok
        }
        route("POST", "batches/([^/]+)") { r ->
            val b = find("batches", r.groups[0])
            b.addProperty("name", r.body.str("name"))
            r.body.get("isPublic")?.takeUnless { it.isJsonNull }?.let { b.add("isPublic", it) }
            ok
        }
        route("GET", "batches/([^/]+)/users") { r ->
            list("members").map { it.asJsonObject }.filter { it.str("batch") == r.groups[0] }.map { m ->
                json("users" to publicUser(user(m.str("user")!!)), "type" to m.str("type"), "rollNo" to m.str("rollNo"))
            }
        }
        route("POST", "batches/([^/]+)/users") { r ->
            val b = find("batches", r.groups[0])
            val id = "u" + UUID.randomUUID().toString().take(8)
            val faculty = r.body.str("type") == "faculty"
            list("users").add(json("id" to id, "name" to r.body.str("name"), "phone" to r.body.str("phone"),
                "password" to r.body.str("password"), "role" to if (faculty) 3 else 1, "org" to b.str("org")))
            list("members").add(json("batch" to b.str("_id"), "user" to id, "type" to r.body.str("type"),
                "rollNo" to if (faculty) null else r.body.str("rollNo")))
            ok
        }
        route("POST", "users/([^/]+)") { r ->
            val u = user(r.groups[0])
            u.addProperty("name", r.body.str("name"))
            u.addProperty("phone", r.body.str("phone"))
            ok
        }
        route("POST", "users/([^/]+)/password") { r ->
            user(r.groups[0]).addProperty("password", r.body.str("password"))
            ok
        }
        route("GET", "quizzes") { r ->
            list("quizzes").map { it.asJsonObject }.filter { it.str("org") == r.query["orgId"] }.map { q ->
                json("_id" to q.str("_id"), "name" to q.str("name"), "startDate" to q.str("startDate"),
                    "batches" to q.getAsJsonArray("batches").map { b -> find("batches", b.asString).let { json("_id" to it.str("_id"), "name" to it.str("name")) } })
            }
        }
        route("POST", "quizzes/([^/]+)/delete") { r ->
            list("quizzes").remove(find("quizzes", r.groups[0]))
            ok
        }
        route("POST", "quizzes/([^/]+)/unpublish/([^/]+)") { r ->
            val batches = find("quizzes", r.groups[0]).getAsJsonArray("batches")
            if (!batches.remove(gson.toJsonTree(r.groups[1]))) throw Failure(404, "Not published to that batch")
            ok
        }
        route("POST", "quizzes/([^/]+)/start") { r ->
            find("quizzes", r.groups[0]).addProperty("startDate", r.body.str("startDate"))
            ok
        }
        route("GET", "quizzes/([^/]+)/questions") { r ->
            // The answers and solutions stay on the server until the attempt is finished
            find("quizzes", r.groups[0]).getAsJsonArray("questions").map { q ->
                q.asJsonObject.deepCopy().also { c ->
                    c.remove("solution")
                    c.getAsJsonArray("options").forEach { it.asJsonObject.remove("correct") }
                }
            }
        }
        route("POST", "attempt/start") { r ->
            find("quizzes", r.body.str("quizId")!!)
            val attempt = json("attemptId" to UUID.randomUUID().toString(), "quizId" to r.body.str("quizId"),
                "userId" to r.user!!.str("id"), "responses" to JsonObject(), "finished" to false)
            list("attempts").add(attempt)
            json("attemptId" to attempt.str("attemptId"))
        }
        route("POST", "attempt/response/submit") { r ->
            store(r.body)
            json("message" to "Response stored")
        }
        route("POST", "attempt/finish") { r ->
            val attempt = store(r.body)
            attempt.addProperty("finished", true)
            json("message" to "Quiz finished", "score" to review(attempt).sumOf { it.get("marks").asInt })
        }
        route("GET", "attempt/([^/]+)/review") { r ->
            val attempt = find("attempts", r.groups[0], "attemptId")
            if (!attempt.get("finished").asBoolean) throw Failure(409, "The attempt is not finished")
            review(attempt)
        }
        route("POST", "dailyactivity") { r ->
            list("dailyActivities").add(r.body.deepCopy().also { it.addProperty("userId", r.user!!.str("id")) })
            ok
        }
        route("GET", "content/(folders|classes)") { r ->
            list(r.groups[0]).map { it.asJsonObject }.filter { it.str("org") == r.query["orgId"] }
                .map { json("_id" to it.str("_id"), "name" to it.str("name")) }
        }
        route("POST", "content/folder") { r -> listOf(json("files" to find("folders", r.body.str("folderId")!!).get("files"))) }
        route("POST", "content/videos") { r -> find("classes", r.body.str("classId")!!).get("videos") }
        route("GET", "player_config", open = true) { r ->
            val formats = data.getAsJsonObject("videos").get(r.query["v"]) ?: throw Failure(404, "No such video")
            val player = json("streamingData" to json("formats" to formats))
            json("args" to json("player_response" to player.toString()), "assets" to json("js" to "/s/player/base.js"))
        }
    }

    private fun doubt(d: JsonObject) = d.deepCopy().also {
        it.addProperty("subject", find("subjects", d.str("subjectId")!!).str("name"))
        it.addProperty("totalSolutions", d.getAsJsonArray("solutions").size())
    }

    /** Keeps the answer in the body on its attempt: the options, or a numeric answer. */
    private fun store(body: JsonObject): JsonObject {
        val attempt = find("attempts", body.str("attemptId") ?: "", "attemptId")
        val options = body.getAsJsonArray("options") ?: JsonArray()
        if (options.size() == 0 && !body.str("answer").isNullOrEmpty()) options.add(body.str("answer"))
        attempt.getAsJsonObject("responses").add(body.str("questionId"), options)
        return attempt
    }

    /** Marks each question: right when the picks are exactly its correct options. */
    private fun review(attempt: JsonObject): List<JsonObject> =
        find("quizzes", attempt.str("quizId")!!).getAsJsonArray("questions").map { it.asJsonObject }.map { q ->
            val responses = attempt.getAsJsonObject("responses").getAsJsonArray(q.str("id")) ?: JsonArray()
            val right = q.getAsJsonArray("options").map { it.asJsonObject }.filter { it.get("correct")?.asBoolean == true }.map { it.str("id") }
            val correct = responses.map { it.asString }.toSet() == right.toSet()
            json("id" to q.str("id"), "body" to q.str("body"), "options" to q.get("options"), "responses" to responses,
                "isCorrect" to correct, "marks" to if (correct) q.get("marks").asInt else 0, "solution" to q.str("solution"))
        }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/')
        var code = 200
        var bytes: ByteArray
        var type = "application/json"
        try {
            synchronized(this) {
                if (exchange.requestMethod == "GET" && path.startsWith("files/")) {
                    val file = File(dir, "files/" + path.removePrefix("files/").replace("/", ""))
                    if (!file.isFile) throw Failure(404, "No such file")
                    bytes = file.readBytes()
                    type = if (file.name.endsWith(".pdf")) "application/pdf" else "application/octet-stream"
                } else {
                    bytes = gson.toJson(dispatch(exchange, path)).toByteArray()
                }
            }
        } catch (e: Failure) {
            code = e.code
            bytes = json("message" to e.message).toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange, path: String): Any? {
        val route = routes.firstOrNull { it.method == exchange.requestMethod && it.path.matches(path) }
            ?: throw Failure(404, "No such call")
        val user = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        if (!route.open && user == null) throw Failure(401, "Sign in first")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val groups = route.path.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
        return route.handle(Request(groups, query, body, user)) ?: JsonNull.INSTANCE
    }

    fun start(): Backend {
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
