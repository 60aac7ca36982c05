package life.lifeos.core.network

import life.lifeos.core.contracts.contractJson
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * Серверный ClientConfig (`minSupportedBuild` / `flags` / `disabledRenderers` / `uiPreferred` / версии):
 * отзыв рендереров, флаги фич и пороги обновления. [buildDefaults] — значения до загрузки конфига
 * с сервера: ограничений нет, клиент НЕ требует апгрейда.
 */
data class ClientConfig(
    /** Минимальный поддерживаемый buildNumber на платформу (`{"ios":120,"android":120}`). */
    val minSupportedBuild: Map<String, Int>,
    /** Именованные флаги фич. */
    val flags: Map<String, Boolean>,
    /** Отозванные рендереры. */
    val disabledRenderers: List<DisabledRenderer>,

    /** `true`, если конфиг получен с сервера; `false` — build-time defaults. */
    val isServerProvided: Boolean,

    /**
     * Правила, по которым сервер предпочитает UI для блока:
     *
     *  - `platform: null` / `minBuild: null` — правило применяется ко всем клиентам;
     *  - `platform: "android"` (или `"ios"`) — только к этой платформе;
     *  - `minBuild: 124` — только где `buildNumber >= minBuild` (неизвестный buildNumber считается 0).
     */
    val uiPreferred: List<UiPreference> = emptyList(),

    /**
     * Последние опубликованные версии приложения по платформам — основа предложения
     * обновления ([UpdateStatus.Offer]). Версия не задана ⇒ предложения нет.
     */
    val latestVersion: Map<String, AppVersion> = emptyMap(),

    /**
     * Минимально поддерживаемые версии по платформам — ОБЯЗАТЕЛЬНЫЙ порог обновления
     * ([UpdateStatus.Required]). Порог не задан ⇒ обязательный гейт по версии не срабатывает.
     */
    val minSupportedVersion: Map<String, AppVersion> = emptyMap(),
) {
    /** Значение именованного флага; неизвестный флаг (ключ отсутствует) → `false`. */
    fun flag(name: String): Boolean = flags[name] ?: false

    /** Проверяет, отозван ли рендерер для данных type/schemaVersion/platform. */
    fun isRendererDisabled(type: String, schemaVersion: Int, platform: String): Boolean =
        disabledRenderers.any { r ->
            r.type == type &&
                (r.schemaVersion == null || r.schemaVersion == schemaVersion) &&
                (r.platform == null || r.platform == platform)
        }

    /**
     * Предпочитает ли сервер UI для этого блока на данном клиенте. Проверяет тип, платформу
     * и номер сборки (см. [UiPreference]).
     */
    fun prefersUi(type: String, identity: ClientIdentity): Boolean =
        uiPreferred.any { rule ->
            rule.type == type &&
                (rule.platform == null || rule.platform == identity.platform) &&
                (rule.minBuild == null || (identity.buildNumber ?: 0) >= rule.minBuild)
        }

    /**
     * **Обязательно ли обновиться** по номеру сборки:
     *  - для платформы нет минимальной сборки в [minSupportedBuild] → нет;
     *  - `ClientIdentity.buildNumber` не известен → нет;
     *  - иначе `current < minimum`.
     */
    fun requiresUpgrade(identity: ClientIdentity): Boolean {
        val minimum = minSupportedBuild[identity.platform] ?: return false
        // An unknown build never forces an upgrade, unlike prefersUi, which treats an unknown
        // build as 0.
        val current = identity.buildNumber ?: return false
        // For example, with a minimum of 120, build 119 gives true and build 120 gives false.
        return current < minimum
    }

    /**
     * Единое решение об обновлении: приоритет у ОБЯЗАТЕЛЬНОГО гейта. Версия ниже
     * [minSupportedVersion] ⇒ [UpdateStatus.Required] с этой версией. Иначе [requiresUpgrade]
     * по build ⇒ [UpdateStatus.Required] без версии. Иначе версия ниже [latestVersion] ⇒
     * [UpdateStatus.Offer]. В остальных случаях ⇒ [UpdateStatus.None].
     */
    fun updateStatus(identity: ClientIdentity): UpdateStatus {
        // Пороги по версии учитываются только для платформ из versionedPlatforms.
        val versioned = identity.platform in versionedPlatforms
        // On platforms outside versionedPlatforms both version thresholds stay null, so only the
        // build-number gate below can fire for them.
        val minimum = if (versioned) minSupportedVersion[identity.platform] else null
        // The mandatory version gate is checked first and wins over everything else, and Required
        // carries the threshold that was missed.
        if (minimum != null && identity.isBelow(minimum)) return UpdateStatus.Required(minimum)
        // The build-number gate has no version to report, so Required is returned with null.
        if (requiresUpgrade(identity)) return UpdateStatus.Required(null)
        val latest = if (versioned) latestVersion[identity.platform] else null
        // An offer is reached only when neither mandatory gate fired.
        if (latest != null && identity.isBelow(latest)) return UpdateStatus.Offer(latest)
        return UpdateStatus.None
    }

    /** Правило отзыва одного рендерера; для полей `schemaVersion` и `platform` null означает «любой». */
    data class DisabledRenderer(
        val type: String,
        val schemaVersion: Int?,
        val platform: String?,
    )

    /**
     * Правило «предпочитать UI для [type] на [platform], начиная с [minBuild]».
     * Поля `platform` и `minBuild` необязательны; null означает «не сравнивать».
     */
    data class UiPreference(
        val type: String,
        val platform: String?,
        val minBuild: Int?,
    )

    companion object {
        /** Build-time defaults до загрузки конфига с сервера: пустые ограничения = клиент не требует апгрейда. */
        val buildDefaults: ClientConfig = ClientConfig(
            minSupportedBuild = emptyMap(),
            flags = emptyMap(),
            disabledRenderers = emptyList(),
            isServerProvided = false,
        )

        /** Разбирает JSON-тело конфига; нераспознанные записи отбрасываются. */
        internal fun parse(body: ByteArray): ParsedClientConfig {
            // decodeToString replaces malformed UTF-8 with replacement characters instead of
            // throwing.
            val text = body.decodeToString()
            val root = contractJson.parseToJsonElement(text) as? JsonObject
                ?: throw ApiError.Decoding("ClientConfig", "не объект")
            // A missing or wrongly typed section becomes empty instead of failing the parse; only
            // a root that is not an object throws.
            val minSupportedBuild = root["minSupportedBuild"] as? JsonObject ?: JsonObject(emptyMap())
            val flags = root["flags"] as? JsonObject ?: JsonObject(emptyMap())
            val disabledRenderers = root["disabledRenderers"] as? JsonArray ?: JsonArray(emptyList())
            val uiPreferred = root["uiPreferred"] as? JsonArray ?: JsonArray(emptyList())

            // A linked set keeps insertion order and drops duplicates.
            val ignored = linkedSetOf<String>()
            // Нечисловые значения отбрасываются.
            val minBuild: Map<String, Int> = minSupportedBuild.mapNotNullValues { it.numberValue?.toInt() }
            // Only JSON literals true and false count. The isString check is needed because
            // booleanOrNull reads the content, so without it the string "true" would also be
            // accepted.
            val flagMap = flags.mapNotNullValues { (it as? JsonPrimitive)?.takeIf { p -> !p.isString }?.booleanOrNull }
            // A rule with a non-string platform or schemaVersion gets null there, and so matches
            // every platform or version.
            val disabled = disabledRenderers.mapNotNull { disabledRendererRule(it) }
            val uiPref = uiPreferred.mapNotNull { uiPreferenceRule(it) }
            val latestVersion = versionThresholds(root["latestVersion"], "latest_version", ignored)
            val minSupportedVersion = versionThresholds(root["minSupportedVersion"], "min_supported_version", ignored)
            // These arguments are positional apart from isServerProvided, so they must follow the
            // constructor's parameter order.
            val config = ClientConfig(minBuild, flagMap, disabled, isServerProvided = true, uiPref, latestVersion, minSupportedVersion)
            return ParsedClientConfig(config, ignored)
        }

        private fun disabledRendererRule(el: JsonElement): DisabledRenderer? {
            val o = el as? JsonObject ?: return null
            return DisabledRenderer(
                type = o["type"]?.stringValue ?: return null,
                schemaVersion = o["schemaVersion"]?.numberValue?.toInt(),
                platform = o["platform"]?.stringValue,
            )
        }

        private fun uiPreferenceRule(el: JsonElement): UiPreference? {
            val o = el as? JsonObject ?: return null
            return UiPreference(
                type = o["type"]?.stringValue ?: return null,
                platform = o["platform"]?.stringValue,
                minBuild = o["minBuild"]?.numberValue?.toInt(),
            )
        }

        /** Строковый примитив → его содержимое; иначе null. */
        private val JsonElement.stringValue: String?
            get() = (this as? JsonPrimitive)?.takeIf { it.isString }?.content

        /** Нестроковый примитив → число; иначе null. */
        private val JsonElement.numberValue: Double?
            get() = (this as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull

        private fun <V : Any> Map<String, JsonElement>.mapNotNullValues(transform: (JsonElement) -> V?): Map<String, V> =
            buildMap {
                // A key whose value converts to null is left out, and buildMap keeps the source
                // key order.
                for ((k, v) in this@mapNotNullValues) transform(v)?.let { put(k, it) }
            }
    }
}
