/*
 * Builds a desktop contact picker for Compose. Launching it opens a file dialog for one contact
 * card, reads at most one mebibyte, decodes it as strict UTF-8 and parses it into contacts. A
 * non-empty result goes to onPicked, while an empty result or a read or decode failure is logged
 * and goes to onRefused.
 */
package life.lifeos.core.featurekit.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import java.io.IOException
import life.lifeos.core.observability.Logger

// A picked value card exposing no email is refused rather than delivered.
private const val MAX_BYTES = 1 shl 20

@Composable
fun rememberContactPicker(
    logger: Logger,
    onPicked: (List<DeviceContact>) -> Unit,
    onRefused: () -> Unit,
): PickerLaunch {
    // rememberUpdatedState lets the remembered launcher, rebuilt only when logger changes, call
    // the latest callbacks.
    val deliver by rememberUpdatedState(onPicked)
    val refuse by rememberUpdatedState(onRefused)

    return remember(logger) {
        PickerLaunch {
            // Null means there is no desktop, so the launch reports false. A cancelled dialog
            // gives an empty list and returns true without calling either callback.
            val file = FileChooser.choose(FileChooser.Kind.Contacts, multiple = false) ?: return@PickerLaunch false
            file.firstOrNull()?.let { chosen ->
                // A card we cannot read or decode is refused.
                try {
                    // Reading one byte past the limit tells an oversized file apart from one of
                    // exactly 1,048,576 bytes: 1,048,577 bytes read means too large.
                    val text = (chosen.open.invoke() ?: throw IOException("contact_stream_missing"))
                        .use { it.readNBytes(MAX_BYTES + 1) }
                        .also { if (it.size > MAX_BYTES) throw IOException("contact_too_large") }
                        .decodeToString(throwOnInvalidSequence = true)

                    val imported = VCardContacts.parse(text)
                    if (imported.isEmpty()) {
                        logger.warning("contact_picker_content_invalid", mapOf("reason" to "email_missing"))
                        refuse()
                    } else {
                        deliver(imported)
                    }
                } catch (error: IOException) {
                    logger.warning("contact_picker_read_failed", mapOf("reason" to error.javaClass.simpleName))
                    refuse()
                } catch (error: IllegalArgumentException) {
                    logger.warning("contact_picker_parse_failed", mapOf("reason" to error.javaClass.simpleName))
                    refuse()
                }
            }
            true
        }
    }
}
