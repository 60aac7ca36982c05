package life.lifeos.feature.roomlist

import androidx.compose.runtime.Immutable

/** One page of the room list. */
@Immutable
internal data class RegisterPageSpec(val folderId: String, val regular: Boolean, val preview: Boolean = false)
