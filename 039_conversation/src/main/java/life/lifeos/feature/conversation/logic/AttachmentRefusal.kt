package life.lifeos.feature.conversation.logic

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** Отказ при добавлении вложения. */
sealed interface AttachmentRefusal {

    /** Видео — только в главной переписке. */
    data object VideoOutsideMainRoom : AttachmentRefusal

    /** Уже добавлено [current] вложений (лимит — десять). */
    data class TooMany(val current: Int) : AttachmentRefusal

    /** Файл пустой. */
    data class Empty(val name: String) : AttachmentRefusal

    /** Размер файла превышает лимит. */
    data class TooLarge(val name: String, val limitBytes: Long = 16 * 1024 * 1024) : AttachmentRefusal

    /** PDF недоступен агенту. */
    data object AgentPdf : AttachmentRefusal

    /** Картинки недоступны агенту. */
    data object AgentImages : AttachmentRefusal

    /** Картинки доступны агенту лишь частично. */
    data object AgentImagesPartial : AttachmentRefusal

    /** Видео недоступно агенту. */
    data object AgentVideo : AttachmentRefusal

    /** Файл слишком велик для агента. */
    data object AgentFile : AttachmentRefusal

    /** Превышен общий предел вложений для агента. */
    data object AgentTotal : AttachmentRefusal

    /** Краткий код причины для лога (без содержимого). */
    val logReason: String
        get() = when (this) {
            // Only the partial-images refusal has its own code. Every other case logs as "policy",
            // so file names and counts never reach the log.
            AgentImagesPartial -> "agent_images_partial"
            else -> "policy"
        }

    /** Локализованный текст отказа. */
    fun text(localizer: Localizer): String = when (this) {
        // This `when` is exhaustive over the sealed subtypes, so a new refusal will not compile
        // without a text branch. TooLarge reports whole mebibytes: the default 16 * 1024 * 1024
        // bytes shows as 16, and a limit under 1 MiB shows as 0. TooMany always passes 10 as max,
        // whatever current is.
        VideoOutsideMainRoom -> localizer.text(StringKeys.nativeAttachmentVideoInThread)
        is TooMany -> localizer.text(
            StringKeys.nativeAttachmentTooMany,
            mapOf(
                "max" to 10,
                "count" to current,
            ),
        )
        is Empty -> localizer.text(StringKeys.nativeAttachmentEmpty, mapOf("name" to name))
        is TooLarge -> localizer.text(
            StringKeys.nativeAttachmentTooLarge,
            mapOf(
                "name" to name,
                "size" to limitBytes / (1024 * 1024),
            ),
        )
        AgentPdf -> localizer.text(StringKeys.nativeAttachmentAgentPdf)
        AgentImages -> localizer.text(StringKeys.nativeAttachmentAgentImages)
        AgentImagesPartial -> localizer.text(StringKeys.nativeAttachmentAgentImagesPartial)
        AgentVideo -> localizer.text(StringKeys.nativeAttachmentAgentVideo)
        AgentFile -> localizer.text(StringKeys.errorsAgentFileTooLarge)
        AgentTotal -> localizer.text(StringKeys.nativeAttachmentAgentTotal)
    }
}
