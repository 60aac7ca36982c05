/*
 * Describes a downloadable speech model by its name, expected SHA-256 text and byte size, with
 * download URIs built by appending the name and ".zip" to each base in SOURCES. Two fixed models
 * are defined, and of picks one by language code.
 */
package life.lifeos.core.voicemode.wake

import java.net.URI

data class WakeModel(
    val name: String,
    val sha256: String,
    val bytes: Long,
    val sources: List<URI> = sourcesOf(name),
) {
    companion object {
        val SOURCES = listOf("https://alphacephei.com/vosk/models/")

        fun sourcesOf(name: String): List<URI> = SOURCES.map { URI(it + name + ".zip") }

        val Russian = WakeModel(
            name = "vosk-model-small-ru-0.22",
            sha256 = "961d5ff98a17f4aa6de69864d0aa71fa5bac682301d2b5d17a3f24c5c99a46d4",
            bytes = 46_236_750,
        )

        val English = WakeModel(
            name = "vosk-model-small-en-us-0.15",
            sha256 = "30f26242c4eb449f948e42cb302dd7a686cb29a3423a8367f99ff41780942498",
            bytes = 41_205_931,
        )

        /**
         * Only the exact lowercase codes "ru" and "en" match; "EN", "en-US" or any other string
         * returns null.
         */
        fun of(language: String) = when (language) {
            "ru" -> Russian
            "en" -> English
            else -> null
        }
    }
}
