// Local stand-in for the program's server (which can't be had here): the files the stand-in agent
// makes in its answers, and what the artifact viewer and the room's cards ask of a file beyond its
// bytes (Conversation.kt serves those of uploads): the text a note quotes and the check of the
// quoted range, a site's publication and withdrawal, and the agent variables a card lists. An
// answer carries a file when the message starts with the name of one (note, markdown, table, site,
// deck, page, docx, audio, code, file, video, image, chart, event, agenda, currency, weather,
// location, variables, setting and secret (kept by Settings.kt), agent: a draft of an agent, its name; what it does; when; its
// prompt), made from the rest of the message, where `;` ends a line. Weather, rates and
// places can't be looked up here: the message gives them. Published sites get an address but aren't
// hosted: nothing serves them. A deck or page also has its document (slides or sections), and a deck
// its PPTX (Pptx.kt); a video is a movie of one still a line (Movie.kt). A site's or deck's card is
// drawn from a template the server keeps: its cover, its name and a button that publishes it, or
// withdraws it once live.
package life.lifeos.stubs.server

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.AgentVariableScope
import life.lifeos.core.contracts.AgentVariableView
import life.lifeos.core.contracts.AgentDraftSnapshot
import life.lifeos.core.contracts.AgentVariablesArtifact
import life.lifeos.core.contracts.AgentVariablesView
import life.lifeos.core.contracts.ArtifactContextRequest
import life.lifeos.core.contracts.ArtifactContextSource
import life.lifeos.core.contracts.ArtifactDocument
import life.lifeos.core.contracts.ArtifactMedia
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.ArtifactSelectionImage
import life.lifeos.core.contracts.ArtifactSelectionPoint
import life.lifeos.core.contracts.ArtifactSelectionText
import life.lifeos.core.contracts.ArtifactTextContextPreview
import life.lifeos.core.contracts.ArtifactViewerUi
import life.lifeos.core.contracts.CalendarDayArtifact
import life.lifeos.core.contracts.CalendarEvent
import life.lifeos.core.contracts.CalendarEventArtifact
import life.lifeos.core.contracts.ChartArtifact
import life.lifeos.core.contracts.ChartKind
import life.lifeos.core.contracts.ChartSeries
import life.lifeos.core.contracts.CurrencyQuote
import life.lifeos.core.contracts.CurrencyRateSource
import life.lifeos.core.contracts.CurrencySnapshot
import life.lifeos.core.contracts.LocationArtifact
import life.lifeos.core.contracts.PublishSite
import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.contracts.PutAgentVariableInput
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactDocument
import life.lifeos.core.contracts.RoomArtifactDocumentRoot
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactPresentation
import life.lifeos.core.contracts.RoomArtifactSource
import life.lifeos.core.contracts.RoomSites
import life.lifeos.core.contracts.SecretRequestArtifact
import life.lifeos.core.contracts.SettingArtifact
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.contracts.SitePublicationStatus
import life.lifeos.core.contracts.SiteVersion
import life.lifeos.core.contracts.UiView
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.UiLibrary
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiOrigin
import life.lifeos.core.contracts.UiTemplateAction
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.contracts.VerifiedArtifactContext
import life.lifeos.core.contracts.VerifiedArtifactContextSelectionImage
import life.lifeos.core.contracts.VerifiedArtifactContextSelectionText
import life.lifeos.core.contracts.VerifiedArtifactPoint
import life.lifeos.core.contracts.WeatherConditions
import life.lifeos.core.contracts.WeatherSnapshot
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.sync.PPTX_MIME
import mockwebserver3.MockResponse
import okio.Buffer

class Artifacts(private val messenger: Messenger, private val uploads: Uploads) {
    private class Variable(val name: String, val agentId: String?, val scope: AgentVariableScope, var value: String, val createdAt: Instant) {
        val id: String = UUID.randomUUID().toString()
        var updatedAt: Instant = createdAt
    }

    /** The bytes of the files the agent made; uploads keep theirs in [Uploads]. */
    private val made = HashMap<String, ByteArray>()

    /** The documents of the decks and pages the agent made. */
    private val documents = HashMap<String, ArtifactDocument>()

    /** The first frames of the videos the agent made, as their still previews. */
    private val stills = HashMap<String, ByteArray>()
    private val sites = HashMap<String, LinkedHashMap<String, PublishedSite>>()
    private val publications = HashMap<String, LinkedHashMap<String, SitePublication>>()
    private val variables = HashMap<String, LinkedHashMap<String, Variable>>()

    /** What another section makes for a kind word of its own (Tasks.kt, Skills.kt, Mail.kt, Connectors.kt), tried in turn. */
    internal class Made(val type: String, val payload: String, val ui: UiView? = null)

    internal val makers = mutableListOf<(room: Messenger.Room, owner: Account?, kind: String, lines: List<String>) -> Made?>()

    /** Keeps the agent's request for a secret of the owner (Settings.kt): owner, room, agent, "service; purpose; field…". */
    internal var asksSecret: (Account, String, String, String) -> SecretRequestArtifact? = { _, _, _, _ -> null }

    /**
     * The files the agent makes in [room] for the message [request] of [owner]: one when the
     * message starts with the name of a kind, none otherwise.
     */
    internal fun make(room: Messenger.Room, owner: Account?, request: String): List<RoomArtifact> {
        val kind = request.trim().substringBefore(' ').trimEnd(':').lowercase()
        val rest = request.trim().substringAfter(' ', "").trim()
        val lines = rest.split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val title = lines.firstOrNull() ?: kind
        val file = when (kind) {
            "note" -> File("note.txt", "text/plain", lines.joinToString("\n").encodeToByteArray())
            "markdown" -> File("note.md", "text/markdown", lines.joinToString("\n\n").encodeToByteArray())
            "table" -> File("table.csv", "text/csv", lines.joinToString("\n").encodeToByteArray())
            "site" -> File(
                "${slug(title, "site")}.html", "text/html",
                ("<!doctype html><html><head><meta charset=\"utf-8\"><title>${html(title)}</title></head><body><h1>${html(title)}</h1>" +
                    lines.drop(1).joinToString("") { "<p>${html(it)}</p>" } + "</body></html>").encodeToByteArray(),
                RoomArtifactKind.Site,
            )
            "deck", "page" -> if (lines.size < 2) null else document(kind, title, lines.drop(1))
            "docx" -> File("${slug(title, "document")}.docx", DOCX, docx(lines.ifEmpty { listOf(kind) }))
            "audio" -> File("${slug(title, "tone")}.wav", "audio/wav", tone(lines.size.coerceAtLeast(1)))
            "code", "file" -> lines.firstOrNull()?.takeIf { '.' in it && ' ' !in it }?.let { name ->
                File(name, if (kind == "code") "text/x-${name.substringAfterLast('.')}" else "application/octet-stream", lines.drop(1).joinToString("\n").encodeToByteArray())
            }
            "video" -> lines.ifEmpty { listOf(kind) }.let { frames ->
                File("${slug(title, "video")}.mov", "video/quicktime", Movie.write(frames.map { jpeg(picture(listOf(it))) }, WIDTH, HEIGHT),
                    still = picture(frames.take(1)), seconds = frames.size)
            }
            "image" -> lines.ifEmpty { listOf(kind) }.let { File("image.png", "image/png", picture(it)) }
            "chart" -> chart(title, lines.drop(1))
            "event" -> time(lines.getOrNull(1))?.let { start ->
                structured("calendar-event", CalendarEventArtifact.serializer(), CalendarEventArtifact(startsAt = start, title = title, location = lines.getOrNull(2)))
            }
            "agenda" -> runCatching { LocalDate.parse(title) }.getOrNull()?.let { day ->
                val events = lines.drop(1).mapNotNull { entry ->
                    time("$day ${entry.substringAfterLast(' ')}")?.let { CalendarEvent(startsAt = it, title = entry.substringBeforeLast(' ')) }
                }
                structured("calendar-day", CalendarDayArtifact.serializer(), CalendarDayArtifact(date = day.toString(), events = events))
            }
            "currency" -> currency(rest.split(' ').filter { it.isNotEmpty() })
            "weather" -> weather(title, lines.getOrNull(1)?.toDoubleOrNull(), lines.getOrNull(2))
            "location" -> lines.getOrNull(1)?.toDoubleOrNull()?.let { latitude ->
                lines.getOrNull(2)?.toDoubleOrNull()?.takeIf { latitude in -90.0..90.0 && it in -180.0..180.0 }?.let { longitude ->
                    structured(
                        "location", LocationArtifact.serializer(),
                        LocationArtifact(capturedAt = Instant.now().toString(), label = title, latitude = latitude, longitude = longitude, schemaVersion = 1),
                    )
                }
            }
            "agent" -> lines.takeIf { it.size >= 4 }?.let { (name, does, whenText, prompt) ->
                structured("agent-draft", AgentDraftSnapshot.serializer(), AgentDraftSnapshot(does = does, name = name, prompt = prompt, `when` = whenText))
            }
            "setting" -> settingArtifact(rest)?.let { structured("setting", SettingArtifact.serializer(), it) }
            "secret" -> owner?.let { asksSecret(it, room.id, room.agentId, rest) }?.let { structured("secret-request", SecretRequestArtifact.serializer(), it) }
            "variables" -> owner?.let { account ->
                lines.filter { '=' in it }.forEach { save(account, it.substringBefore('=').trim(), it.substringAfter('=').trim(), room.agentId) }
                structured("agent-variables", AgentVariablesArtifact.serializer(), AgentVariablesArtifact(agentId = room.agentId))
            }
            else -> makers.firstNotNullOfOrNull { it(room, owner, kind, lines) }?.let { File("${it.type}.json", "application/vnd.lifeos.${it.type}+json", it.payload.encodeToByteArray(), ui = it.ui) }
        } ?: return emptyList()
        val artifact = RoomArtifact(
            bytes = file.bytes.size.toLong(), id = UUID.randomUUID().toString(), kind = file.kind, mime = file.mime, name = file.name,
            presentation = RoomArtifactPresentation.Requested, sha256 = sha256(file.bytes),
            preview = file.still?.let { ArtifactPreviewImage(height = HEIGHT.toLong(), width = WIDTH.toLong()) } ?: ArtifactPreview.Absent,
            media = file.still?.let { ArtifactMedia(durationMs = 1000.0 * file.seconds, height = HEIGHT.toDouble(), width = WIDTH.toDouble()) },
            source = RoomArtifactSource.Agent, ui = file.ui, viewerUi = (file.kind in TEMPLATED).takeIf { it },
            document = file.document?.let {
                RoomArtifactDocument(it.tree.nodes.count { node -> node.type in PARTS }.toLong(), revision = it.revision, root = RoomArtifactDocumentRoot.of(it.tree.nodes[0].type))
            },
        )
        made[artifact.id] = file.bytes
        file.document?.let { documents[artifact.id] = it }
        file.still?.let { stills[artifact.id] = it }
        room.artifacts[artifact.id] = artifact
        return listOf(artifact)
    }

    /** Whether the agent made the file [artifactId], so that its bytes are served here. */
    fun madeHere(artifactId: String): Boolean = artifactId in made

    /** A file of one of the viewer's rooms, with its bytes, wherever it came from. */
    fun file(viewer: Account, roomId: String, artifactId: String): Pair<RoomArtifact, ByteArray> =
        made[artifactId]?.let { messenger.artifact(viewer, roomId, artifactId) to it } ?: uploads.content(viewer, roomId, artifactId)

    /** A video's still preview, or null when [artifactId] is no video of the agent's. */
    fun still(viewer: Account, roomId: String, artifactId: String): ByteArray? = stills[artifactId]?.also { file(viewer, roomId, artifactId) }

    /** A deck's or page's document: the slides or sections the message gave. */
    fun document(viewer: Account, roomId: String, artifactId: String): ArtifactDocument {
        file(viewer, roomId, artifactId)
        return documents[artifactId] ?: throw Refusal(404, "artifact_document_unavailable")
    }

    /** A deck as a PPTX: one slide a slide of its document, its title and its text. */
    fun pptx(viewer: Account, roomId: String, artifactId: String): ByteArray {
        val (artifact, _) = file(viewer, roomId, artifactId)
        val tree = documents[artifactId]?.tree?.takeIf { artifact.kind == RoomArtifactKind.Deck } ?: throw Refusal(422, "artifact_pptx_unsupported")
        val byId = tree.nodes.associateBy { it.id }
        val slides = byId.getValue(tree.root).children.orEmpty().map { id ->
            val slide = byId.getValue(id)
            slide.text("title") to slide.children.orEmpty().joinToString("\n") { byId.getValue(it).text("text") }
        }
        return Pptx.write(slides)
    }

    /** The text a note may quote from; only a plain text file of the viewed content has one. */
    fun contextPreview(viewer: Account, roomId: String, artifactId: String, sha256: String?): ArtifactTextContextPreview {
        val (artifact, bytes) = file(viewer, roomId, artifactId)
        if (sha256 != null && sha256 != artifact.sha256) throw Refusal(409, "artifact_context_integrity")
        if (artifact.mime != "text/plain") throw Refusal(422, "artifact_context_unsupported")
        val text = bytes.decodeToString()
        return ArtifactTextContextPreview(source(viewer, roomId, artifact), text.take(PREVIEW_CHARS), truncated = text.length > PREVIEW_CHARS)
    }

    /** The asked selection, checked against the file: a text range and its lines, or a region or point of an image. */
    fun context(viewer: Account, roomId: String, artifactId: String, request: ArtifactContextRequest): VerifiedArtifactContext {
        val (artifact, bytes) = file(viewer, roomId, artifactId)
        if (request.sha256 != artifact.sha256) throw Refusal(409, "artifact_context_integrity")
        val selection = when (val asked = request.selection) {
            is ArtifactSelectionText -> {
                if (artifact.mime != "text/plain") throw Refusal(422, "artifact_context_unsupported")
                val text = bytes.decodeToString()
                val start = asked.start.toInt()
                val end = asked.end.toInt()
                if (start.toDouble() != asked.start || end.toDouble() != asked.end || start < 0 || end > text.length || start >= end) {
                    throw Refusal(400, "artifact_context_range_invalid")
                }
                VerifiedArtifactContextSelectionText(
                    end = asked.end, endLine = line(text, end - 1), excerpt = text.substring(start, end), start = asked.start,
                    startLine = line(text, start),
                )
            }
            is ArtifactSelectionImage -> {
                image(artifact, bytes)
                if (asked.x < 0 || asked.y < 0 || asked.width <= 0 || asked.height <= 0 || asked.x + asked.width > 1 || asked.y + asked.height > 1) {
                    throw Refusal(400, "artifact_context_range_invalid")
                }
                VerifiedArtifactContextSelectionImage(height = asked.height, width = asked.width, x = asked.x, y = asked.y)
            }
            is ArtifactSelectionPoint -> {
                val picture = image(artifact, bytes)
                val width = picture.width.toDouble()
                val height = picture.height.toDouble()
                if (asked.measurement.naturalWidth != width || asked.measurement.naturalHeight != height) {
                    throw Refusal(409, "artifact_context_stale_measurement")
                }
                if (asked.x !in 0.0..1.0 || asked.y !in 0.0..1.0) throw Refusal(400, "artifact_context_range_invalid")
                VerifiedArtifactPoint(
                    naturalHeight = height, naturalWidth = width, pixelX = minOf(width - 1, asked.x * width), pixelY = minOf(height - 1, asked.y * height),
                    x = asked.x, y = asked.y,
                )
            }
            else -> throw Refusal(422, "artifact_context_unsupported")
        }
        return VerifiedArtifactContext(selection, source(viewer, roomId, artifact))
    }

    /** The room's sites and their publications, newest first. */
    fun sites(viewer: Account, roomId: String): RoomSites {
        messenger.room(viewer, roomId, before = null)
        return RoomSites(
            publications = publications[roomId]?.values?.reversed().orEmpty(),
            sites = sites[roomId]?.values?.reversed().orEmpty(),
        )
    }

    /**
     * Publishes a site file of the room: a new site, or the next revision of [PublishSite.siteId]
     * when the revision the client saw is still the site's. A repeated request gets its receipt.
     */
    fun publish(viewer: Account, roomId: String, input: PublishSite): SitePublication {
        publications[roomId]?.get(input.clientRequestId)?.let { return it }
        val (artifact, _) = file(viewer, roomId, input.artifactId)
        if (artifact.kind !in PUBLISHABLE) throw Refusal(422, "site_artifact_unsupported")
        val own = sites.getOrPut(roomId) { LinkedHashMap() }
        val current = input.siteId?.let { own[it] ?: throw Refusal(404, "site_not_found") }
        if ((current?.revision ?: 0L).toDouble() != input.expectedRevision) throw Refusal(409, "site_revision_conflict")
        val id = current?.id ?: UUID.randomUUID().toString()
        val url = "https://${id.take(8)}.sites.lifeos.invalid/"
        val version = SiteVersion(artifactId = artifact.id, bytes = artifact.bytes, id = UUID.randomUUID().toString(), revoked = false, sha256 = artifact.sha256, url = url)
        val site = PublishedSite(
            active = version, id = id, name = artifact.name, revision = (current?.revision ?: 0L) + 1, roomId = roomId,
            status = PublishedSiteStatus.Published, url = url,
        )
        own[id] = site
        return SitePublication(
            clientRequestId = input.clientRequestId, publishedRevision = site.revision.toDouble(), request = input, site = site,
            status = SitePublicationStatus.Published, version = version,
        ).also { publications.getOrPut(roomId) { LinkedHashMap() }[input.clientRequestId] = it }
    }

    fun receipt(viewer: Account, roomId: String, requestId: String): SitePublication {
        messenger.room(viewer, roomId, before = null)
        return publications[roomId]?.get(requestId) ?: throw Refusal(404, "site_publication_not_found")
    }

    /** Takes a site down: it keeps its name and revision, without an address or an active version. */
    fun withdraw(viewer: Account, roomId: String, siteId: String): PublishedSite {
        messenger.room(viewer, roomId, before = null)
        val own = sites[roomId] ?: throw Refusal(404, "site_not_found")
        val site = own[siteId] ?: throw Refusal(404, "site_not_found")
        if (site.status != PublishedSiteStatus.Published) throw Refusal(409, "site_not_published")
        return site.copy(active = null, revision = site.revision + 1, status = PublishedSiteStatus.Withdrawn, url = null).also { own[siteId] = it }
    }

    /**
     * The template a site's or deck's card is drawn from: its cover, its name, and a button that
     * withdraws the site it is live as, or publishes it as a new one.
     */
    fun siteUi(viewer: Account, roomId: String, artifactId: String): ArtifactViewerUi {
        val (artifact, _) = file(viewer, roomId, artifactId)
        if (artifact.kind !in TEMPLATED) throw Refusal(404, "artifact_ui_unavailable")
        val live = sites[roomId]?.values?.firstOrNull { it.status == PublishedSiteStatus.Published && it.active?.artifactId == artifactId }
        val action = if (live == null) {
            UiActionCustom(UiTemplateAction.PublishSite.raw, mapOf("expectedRevision" to JsonPrimitive(0)))
        } else {
            UiActionCustom(UiTemplateAction.UnpublishSite.raw, mapOf("siteId" to JsonPrimitive(live.id)))
        }
        fun node(id: String, type: String, props: Map<String, String>, children: List<String>? = null, actions: List<UiActionCustom>? = null) =
            UiNode(id = id, type = type, props = props.mapValues { JsonPrimitive(it.value) }, children = children, action = actions)
        val nodes = listOf(
            node("site", "Stack", emptyMap(), listOf("cover", "name", "buttons")),
            node("cover", if (artifact.document != null) "DocumentView" else "HtmlFrame", emptyMap()),
            node("name", "Text", mapOf("text" to artifact.name)),
            node("buttons", "Buttons", emptyMap(), listOf("toggle")),
            node("toggle", "Button", mapOf("label" to if (live == null) "Publish" else "Unpublish"), actions = listOf(action)),
        )
        return ArtifactViewerUi(
            fallbackText = artifact.name, library = UiLibrary.LifeosUiV2, origin = UiOrigin.Template, program = "site",
            tree = UiTree(library = UiLibrary.LifeosUiV2, nodes = nodes, origin = UiOrigin.Template, root = "site"),
            uiRevision = live?.let { "${it.id}:${it.revision}" } ?: "draft",
        )
    }

    /** The viewer's variables, of one agent when [agentId] is given. Values are never shown. */
    fun variables(viewer: Account, agentId: String?): AgentVariablesView = AgentVariablesView(
        supported = true,
        variables = variables[viewer.id]?.values.orEmpty().filter { agentId == null || it.agentId == null || it.agentId == agentId }.map(::render),
    )

    /** Sets a variable's value, making it when it is new. */
    fun putVariable(viewer: Account, name: String, input: PutAgentVariableInput): AgentVariableView {
        if (!NAME.matches(name)) throw Refusal(400, "agent_variable_name_invalid")
        if (input.value.isBlank()) throw Refusal(400, "agent_variable_value_required")
        return render(save(viewer, name, input.value, input.agentId.takeIf { input.scope == AgentVariableScope.Agent }, input.scope))
    }

    private fun save(owner: Account, name: String, value: String, agentId: String?, scope: AgentVariableScope = AgentVariableScope.Agent): Variable {
        val own = variables.getOrPut(owner.id) { LinkedHashMap() }
        return own[name]?.also {
            it.value = value
            it.updatedAt = Instant.now()
        } ?: Variable(name, agentId, scope, value, Instant.now()).also { own[name] = it }
    }

    private fun render(variable: Variable) = AgentVariableView(
        agentId = variable.agentId, createdAt = variable.createdAt.toString(), id = variable.id, migrated = false, name = variable.name,
        scope = variable.scope, updatedAt = variable.updatedAt.toString(),
    )

    /** Where the file stands: its room and the message that carries it. */
    private fun source(viewer: Account, roomId: String, artifact: RoomArtifact): ArtifactContextSource {
        val message = messenger.materials(viewer, roomId).materials.firstOrNull { it.id == artifact.id }?.messageId
            ?: throw Refusal(404, "artifact_not_found")
        return ArtifactContextSource(artifact = artifact, messageId = message, roomId = roomId)
    }

    private fun image(artifact: RoomArtifact, bytes: ByteArray): BufferedImage =
        artifact.mime.takeIf { it.startsWith("image/") }?.let { ImageIO.read(bytes.inputStream()) } ?: throw Refusal(422, "artifact_context_unsupported")

    private class File(
        val name: String, val mime: String, val bytes: ByteArray, val kind: RoomArtifactKind = RoomArtifactKind.File, val document: ArtifactDocument? = null,
        val still: ByteArray? = null, val seconds: Int = 0, val ui: UiView? = null,
    )

    /**
     * "deck Plan; Goals: ship it; Dates: May": a deck of one slide a line (or a page of one section a
     * line), its title before the colon and its text after, with the same as HTML for the site view.
     */
    private fun document(kind: String, title: String, entries: List<String>): File {
        val deck = kind == "deck"
        val nodes = mutableListOf(UiNode(id = "root", type = if (deck) "Deck" else "Page", props = mapOf("title" to JsonPrimitive(title))))
        val parts = entries.mapIndexed { index, entry ->
            val heading = entry.substringBefore(':').trim()
            val body = entry.substringAfter(':', "").trim()
            nodes += UiNode(id = "text$index", type = "Text", props = mapOf("text" to JsonPrimitive(body.ifEmpty { heading })))
            nodes += UiNode(
                id = "part$index", type = if (deck) "Slide" else "Section", props = mapOf("title" to JsonPrimitive(heading)), children = listOf("text$index"),
            )
            "part$index"
        }
        nodes[0] = nodes[0].copy(children = parts)
        val tree = UiTree(library = UiLibrary.LifeosDocV1, nodes = nodes, origin = UiOrigin.Agent, root = "root")
        val html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>${html(title)}</title></head><body>${if (deck) "" else "<h1>${html(title)}</h1>"}" +
            entries.joinToString("") { "<section><h2>${html(it.substringBefore(':'))}</h2><p>${html(it.substringAfter(':', ""))}</p></section>" } + "</body></html>"
        val text = entries.joinToString("\n")
        return File(
            "${slug(title, kind)}.html", "text/html", html.encodeToByteArray(), if (deck) RoomArtifactKind.Deck else RoomArtifactKind.Page,
            ArtifactDocument(fallbackText = text, images = emptyList(), origin = UiOrigin.Agent, program = kind, revision = sha256(html.encodeToByteArray()), tree = tree),
        )
    }

    /** A Word document of the lines, one paragraph a line, the first in bold. */
    private fun docx(lines: List<String>): ByteArray = Pptx.zip(
        listOf(
            "[Content_Types].xml" to "<Types xmlns=\"${Pptx.TYPES}\"><Default Extension=\"rels\" ContentType=\"${Pptx.RELS_TYPE}\"/>" +
                "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/word/document.xml\" " +
                "ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>",
            "_rels/.rels" to Pptx.rels("${Pptx.OFFICE}/officeDocument" to "word/document.xml"),
            "word/document.xml" to "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" +
                lines.mapIndexed { index, line -> "<w:p><w:r>${if (index == 0) "<w:rPr><w:b/></w:rPr>" else ""}<w:t xml:space=\"preserve\">${html(line)}</w:t></w:r></w:p>" }
                    .joinToString("") + "</w:body></w:document>",
        ),
    )

    /** A WAV of [seconds] seconds of a plain tone, 16-bit mono. */
    private fun tone(seconds: Int): ByteArray {
        val rate = 16_000
        val samples = rate * seconds
        val out = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        out.put("RIFF".encodeToByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".encodeToByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".encodeToByteArray()).putInt(samples * 2)
        repeat(samples) { out.putShort((Math.sin(2 * Math.PI * 440 * it / rate) * 8000).toInt().toShort()) }
        return out.array()
    }

    private fun slug(title: String, fallback: String) = title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { fallback }

    private fun UiNode.text(name: String) = (props[name] as? JsonPrimitive)?.content.orEmpty()

    private fun <T> structured(type: String, serializer: KSerializer<T>, payload: T) =
        File("$type.json", "application/vnd.lifeos.$type+json", contractJson.encodeToString(serializer, payload).encodeToByteArray())

    /** "Sales; Jan 3; Feb 5": one bar a line, its label and its value. */
    private fun chart(title: String, entries: List<String>): File? {
        val bars = entries.mapNotNull { entry -> entry.substringAfterLast(' ').toDoubleOrNull()?.let { entry.substringBeforeLast(' ') to it } }
        if (bars.isEmpty()) return null
        return structured(
            "chart", ChartArtifact.serializer(),
            ChartArtifact(categories = bars.map { it.first }, kind = ChartKind.Bar, series = listOf(ChartSeries(title, bars.map { it.second })), title = title),
        )
    }

    /**
     * "100 USD EUR 0.92": the amount, the two currencies and the rate the message gives, and the
     * rate provider it names after them (api.frankfurter.app when none is named).
     */
    private fun currency(words: List<String>): File? {
        val amount = words.getOrNull(0)?.toDoubleOrNull() ?: return null
        val rate = words.getOrNull(3)?.toDoubleOrNull() ?: return null
        val (base, target) = (words.getOrNull(1) ?: return null).uppercase() to (words.getOrNull(2) ?: return null).uppercase()
        val quote = CurrencyQuote(
            amount = amount, base = base, rate = rate, rateDate = LocalDate.now().toString(), source = words.getOrNull(4)?.let(CurrencyRateSource::of) ?: CurrencyRateSource.ApiFrankfurterApp,
            target = target, value = amount * rate,
        )
        return structured("currency", CurrencySnapshot.serializer(), CurrencySnapshot(capturedAt = Instant.now().toString(), quotes = listOf(quote)))
    }

    /** "Paris; 21; sunny": the place, its temperature and the sky the message gives. */
    private fun weather(place: String, celsius: Double?, condition: String?): File? {
        celsius ?: return null
        val now = LocalDateTime.now()
        return structured(
            "weather", WeatherSnapshot.serializer(),
            WeatherSnapshot(
                capturedAt = Instant.now().toString(),
                current = WeatherConditions(condition = condition ?: "clear", localTime = now.format(DateTimeFormatter.ofPattern("HH:mm")), temperatureC = celsius),
                forecast = emptyList(), localToday = now.toLocalDate().toString(), place = place, source = "local",
            ),
        )
    }

    private fun jpeg(png: ByteArray): ByteArray = ByteArrayOutputStream().also { ImageIO.write(ImageIO.read(png.inputStream()), "jpg", it) }.toByteArray()

    /** A plain picture of the message's lines, one colour a message. */
    private fun picture(lines: List<String>): ByteArray {
        val image = BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB)
        val pen = image.createGraphics()
        pen.color = Color(Color.HSBtoRGB((lines.joinToString().hashCode() and 0xff) / 255f, 0.45f, 0.55f))
        pen.fillRect(0, 0, image.width, image.height)
        pen.color = Color.WHITE
        pen.font = Font(Font.SANS_SERIF, Font.BOLD, 32)
        lines.forEachIndexed { index, line -> pen.drawString(line, 32, 72 + index * 44) }
        pen.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** "2030-01-02 12:30" in this machine's zone, as the offset time the cards read. */
    private fun time(value: String?): String? = value?.let {
        runCatching { LocalDateTime.parse(it.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString() }
            .getOrNull()
    }

    private fun line(text: String, index: Int): Double = (text.substring(0, index).count { it == '\n' } + 1).toDouble()

    private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        const val PREVIEW_CHARS = 200_000
        const val DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        const val WIDTH = 640
        const val HEIGHT = 400
        val PARTS = setOf("Slide", "Section")
        val PUBLISHABLE = setOf(RoomArtifactKind.Site, RoomArtifactKind.Page, RoomArtifactKind.Deck)

        /** The kinds whose cards the server draws from its publishing template. */
        val TEMPLATED = setOf(RoomArtifactKind.Site, RoomArtifactKind.Deck)
        val NAME = Regex("[A-Za-z_][A-Za-z0-9_]{0,63}")
    }
}

internal fun StubServer.Call.artifactRoutes(artifacts: Artifacts): MockResponse? = with(server) {
    when {
        // The agent's files; those uploaded are served by the conversation's routes.
        at("GET", "rooms", "*", "artifacts", "*", "content") && artifacts.madeHere(segments[3]) ->
            artifacts.file(viewer(), segments[1], segments[3]).let { (artifact, content) ->
                MockResponse.Builder().code(200).setHeader("Content-Type", artifact.mime)
                    .setHeader("Content-Disposition", "inline; filename=\"${artifact.name}\"").body(Buffer().write(content)).build()
            }
        at("GET", "rooms", "*", "artifacts", "*", "preview") && artifacts.madeHere(segments[3]) ->
            artifacts.still(viewer(), segments[1], segments[3])?.let { MockResponse.Builder().code(200).setHeader("Content-Type", "image/png").body(Buffer().write(it)).build() }
        at("GET", "rooms", "*", "artifacts", "*", "document") -> json(artifacts.document(viewer(), segments[1], segments[3]))
        at("GET", "rooms", "*", "artifacts", "*", "pptx") -> MockResponse.Builder().code(200).setHeader("Content-Type", PPTX_MIME)
            .body(Buffer().write(artifacts.pptx(viewer(), segments[1], segments[3]))).build()
        at("GET", "rooms", "*", "artifacts", "*", "ui") && artifacts.madeHere(segments[3]) -> json(artifacts.siteUi(viewer(), segments[1], segments[3]))
        at("GET", "rooms", "*", "artifacts", "*", "context-preview") ->
            json(artifacts.contextPreview(viewer(), segments[1], segments[3], query("sha256")))
        at("POST", "rooms", "*", "artifacts", "*", "context") -> json(artifacts.context(viewer(), segments[1], segments[3], body<ArtifactContextRequest>()))
        at("GET", "rooms", "*", "site-publications") -> json(artifacts.sites(viewer(), segments[1]))
        at("POST", "rooms", "*", "site-publications") -> json(artifacts.publish(viewer(), segments[1], body<PublishSite>()))
        at("GET", "rooms", "*", "site-publications", "*") -> json(artifacts.receipt(viewer(), segments[1], segments[3]))
        at("DELETE", "rooms", "*", "sites", "*") -> json(artifacts.withdraw(viewer(), segments[1], segments[3]))
        at("GET", "agent-variables") -> json(artifacts.variables(viewer(), query("agentId")))
        at("PUT", "agent-variables", "*") -> json(mapOf("variable" to artifacts.putVariable(viewer(), segments[1], body<PutAgentVariableInput>())))
        else -> null
    }
}
