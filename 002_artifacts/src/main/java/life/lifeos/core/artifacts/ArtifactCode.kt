package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactPreviewText
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.CodeLines
import java.util.Locale

/**
 * Code-specific facts about document artifacts: whether one is code, its complete text, its line
 * count, its language label and whether it can be copied.
 */
object ArtifactCode {
    /**
     * The line count of the complete content, null when there is none.
     */
    fun lines(artifact: RoomArtifact): Int? = complete(artifact)?.let { CodeLines.of(it).size }

    /** The language label: from the extension, else from the MIME type; null when neither gives one. */
    fun language(artifact: RoomArtifact): String? {
        // The extension is checked first. A file with any extension never reaches the MIME lookup,
        // even when its MIME type is listed in byMime.
        val ext = ArtifactFileKind.fileExtension(artifact.name)
        // When there is no extension, only canonical JSON and NDJSON MIME types give a label. Any
        // other MIME type gives null.
        return when {
            // The map keys are lowercase, so the lookup is case-sensitive. An extension that is
            // not listed becomes its own label, e.g. "toml" gives "TOML". Locale.ROOT keeps the
            // result the same in every locale, e.g. "i" still becomes "I" under a Turkish locale.
            ext.isNotEmpty() -> languages[ext] ?: ext.uppercase(Locale.ROOT)
            else -> byMime[ArtifactMime.canonical(artifact.mime)]
        }
    }

    /** The preview text when it is not truncated, else null. */
    fun complete(artifact: RoomArtifact): String? =
        (artifact.preview as? ArtifactPreviewText)?.takeIf { !it.truncated }?.text

    /**
     * Copyable when the complete text is at hand or the file is at most [COPY_LIMIT_BYTES].
     */
    fun copyable(artifact: RoomArtifact): Boolean =
        complete(artifact) != null || artifact.bytes in 0..COPY_LIMIT_BYTES

    /**
     * The largest file size, in bytes, offered for copying.
     */
    const val COPY_LIMIT_BYTES = 1024L * 1024

    /** True when the artifact is a document whose file kind is code. */
    fun isCode(artifact: RoomArtifact): Boolean =
        ArtifactDisplay.of(artifact) == ArtifactDisplay.Document &&
            ArtifactFileKind.of(artifact.name, artifact.mime) == ArtifactFileKind.Code

    /**
     * Labels for files without an extension, by canonical MIME type.
     */
    private val byMime: Map<String, String> =
        mapOf(
            "application/json" to "JSON",
            "application/x-ndjson" to "NDJSON",
        )

    /**
     * The extension → display label map.
     */
    private val languages: Map<String, String> = mapOf(
        "sh" to "Bash",
        "bash" to "Bash",
        "zsh" to "Zsh",
        "ts" to "TypeScript",
        "tsx" to "TypeScript",
        "js" to "JavaScript",
        "jsx" to "JavaScript",
        "mjs" to "JavaScript",
        "cjs" to "JavaScript",
        "py" to "Python",
        "rb" to "Ruby",
        "rs" to "Rust",
        "kt" to "Kotlin",
        "kts" to "Kotlin",
        "cpp" to "C++",
        "hpp" to "C++",
        "h" to "C",
        "cs" to "C#",
        "yml" to "YAML",
        "go" to "Go",
        "java" to "Java",
        "swift" to "Swift",
        "vue" to "Vue",
        "svelte" to "Svelte",
    )

}
