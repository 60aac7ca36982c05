package life.lifeos.core.network

import java.net.URLEncoder

/**
 * The device a client runs on: its form factor and the model name it reports for itself.
 *
 * Carried as the `X-LifeOS-Device` request header. The model is a display name only.
 */
data class ClientDevice(
    val form: Form,
    val model: String,
) {
    enum class Form(val raw: String) {
        /** A handset. */
        Phone("phone"),

        /** A tablet. */
        Tablet("tablet"),

        /** A computer. */
        Computer("computer"),
        ;
    }

    /** The wire value carried in `X-LifeOS-Device` — e.g. `tablet` or `computer/iPad`. */
    val headerValue: String
        get() {
            // The cut model is trimmed again because the 64-character limit can end on a space. A
            // blank model sends the bare form, with no slash.
            val sanitized = model.trim().take(modelLimit).trim()
                .ifEmpty { return form.raw }
            // URLEncoder follows form encoding, where spaces become '+'; a header reader takes
            // '+' literally, so spaces are re-encoded as %20.
            val encoded = URLEncoder.encode(sanitized, "UTF-8").replace("+", "%20")
            // The limit applies before encoding, so the encoded part can run longer than 64
            // characters. For example, Tablet with "iPad Pro" gives `tablet/iPad%20Pro`.
            return "${form.raw}/$encoded"
        }

    companion object {
        const val headerName: String = "X-LifeOS-Device"

        /** The longest model name carried in the header; longer names are cut. */
        const val modelLimit: Int = 64
    }
}
