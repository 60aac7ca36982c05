/*
 * Holds a field's options as a data class, so two instances are equal when all their values match;
 * prefix and content type may be null.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.autofill.ContentType

internal data class FieldOptions(
    val prefix: String?,
    val clearable: Boolean,
    val revealable: Boolean,
    val contentType: ContentType?,
)
