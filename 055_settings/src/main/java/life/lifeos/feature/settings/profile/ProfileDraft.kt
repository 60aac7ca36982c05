package life.lifeos.feature.settings.profile

import java.util.Locale
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.UpdateMessengerProfile
import life.lifeos.core.format.HandleCheck
import life.lifeos.core.format.HandleRule
import life.lifeos.core.strings.StringKeys

/**
 * The editable slice of a `MessengerProfile` the owner manages here: display name, handle and
 * group invitability. Availability of the handle is decided by the server; [handleTaken]
 * carries its verdict.
 */
data class ProfileDraft(
    val displayName: String = "",
    val handle: String = "",
    val groupInvitable: Boolean = true,
    /** Whether the server reported the handle as taken. */
    val handleTaken: Boolean = false,
) {
    /** The name the save sends (trimmed of whitespace). */
    val trimmedName: String get() = displayName.trim()

    /** The shape verdict for the draft handle. */
    val handleCheck: HandleCheck get() = HandleRule.check(handle)

    /** The inline handle error to show, or null. */
    val handleError get() = when {
        // The server's taken verdict wins over the local shape check, so only one handle error
        // shows at a time.
        handleTaken -> StringKeys.navigationProfileHandleTaken
        handleCheck == HandleCheck.Invalid -> StringKeys.nativeProfileHandleInvalid
        else -> null
    }

    /** The handle the save sends: the shape-valid handle, or null when the draft handle isn't valid. */
    val savedHandle: String? get() =
        (handleCheck as? HandleCheck.Valid)?.handle

    /** Record an edit to the name field. */
    fun editingName(value: String): ProfileDraft =
        copy(displayName = value.take(NAME_LIMIT))

    /**
     * Record an edit to the handle field: lowercases it, drops whitespace and `@`, and bounds
     * the length to the handle rule's maximum.
     */
    fun editingHandle(value: String): ProfileDraft {
        // Locale.ROOT keeps lowercasing independent of the device locale, so the same input always
        // yields the same handle. Cleaning runs before the cap, so "@Ann Lee" becomes "annlee" and
        // only kept characters count toward the limit.
        val cleaned = value.lowercase(Locale.ROOT)
            .filterNot { it.isWhitespace() || it == '@' }
        return copy(handle = cleaned.take(HandleRule.lengths.last))
    }

    /** A save is allowed with a non-blank name, no handle error, and unsent changes. */
    fun canSave(
        profile: MessengerProfile?,
        saving: Boolean,
    ): Boolean {
        // With no loaded profile there is nothing to compare against, so saving stays off.
        val current = profile ?: return false
        if (saving || trimmedName.isEmpty() || handleError != null) return false
        // Compares the trimmed name, so adding only surrounding spaces, e.g. " Ann " against
        // "Ann", doesn't count as a change.
        return trimmedName != current.displayName ||
            savedHandle != current.handle ||
            groupInvitable != current.groupInvitable
    }

    /** The edits translated to an `UpdateMessengerProfile` command. */
    fun update(): UpdateMessengerProfile =
        UpdateMessengerProfile(
            displayName = trimmedName,
            groupInvitable = groupInvitable,
            handle = savedHandle,
        )

    companion object {
        /** Maximum length of the display name. */
        const val NAME_LIMIT: Int = 80

        /** A fresh draft from the loaded profile. */
        fun of(profile: MessengerProfile): ProfileDraft =
            ProfileDraft(
                displayName = profile.displayName,
                handle = profile.handle.orEmpty(),
                groupInvitable = profile.groupInvitable,
            )
    }
}
