package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** Контакт: [avatar] + [name] (+ [nick]) + признак онлайна [online]. */
@Immutable
data class ContactRowContent(
    val avatar: AvatarContent,
    val name: String,
    val nick: String? = null,
    val online: Boolean = false,
)
