package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** One staged attachment as displayed: its plate [name]/[meta] label and upload [state]. */
@Immutable
public data class AttachmentPlateItem(
    public val name: String,
    public val meta: String?,
    public val state: AttachmentPlateState,
    public val photo: Boolean,
)
