// Local stand-in for the program's server (which can't be had here): each account's own settings,
// kept in memory: its identity and messenger profile, the time zone, the preferences that follow
// the account across devices (written compare-and-swap on their revision) and the AI-data consent.
package life.lifeos.stubs.server

import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import life.lifeos.core.contracts.AccountPreferences
import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.contracts.UpdateAccountPreferences
import life.lifeos.core.contracts.UpdateAccountSettings

class Settings {
    private class Own {
        var settings = AccountSettings(revision = "1")
        var preferences = AccountPreferences(revision = "1")
        var consentAt: Instant? = null
        var consent = false
    }

    private val own = HashMap<String, Own>()

    fun identity(viewer: Account) = SelfAccountIdentity(email = viewer.email, hasPassword = viewer.password != null)

    fun profile(viewer: Account) = MessengerProfile(
        displayName = viewer.displayName, groupInvitable = true, id = viewer.id,
        messagePreviewVisible = true, presenceVisible = true, readReceiptsVisible = true,
    )

    fun settings(viewer: Account): AccountSettings = of(viewer).settings

    fun updateSettings(viewer: Account, update: UpdateAccountSettings): AccountSettings {
        val mine = of(viewer)
        if (update.expectedRevision != mine.settings.revision) throw Refusal(409, "revision_conflict")
        mine.settings = AccountSettings(revision = next(mine.settings.revision), timezone = update.timezone)
        return mine.settings
    }

    fun preferences(viewer: Account): AccountPreferences = of(viewer).preferences

    /** Applies the fields the update carries; with `fillOnly`, only to fields still unset. */
    fun updatePreferences(viewer: Account, update: UpdateAccountPreferences): AccountPreferences {
        val mine = of(viewer)
        val current = mine.preferences
        if (update.expectedRevision != current.revision) throw Refusal(409, "revision_conflict")
        val fill = update.fillOnly == true
        mine.preferences = AccountPreferences(
            locale = if (fill && current.locale != null) current.locale else update.locale ?: current.locale,
            notifications = if (fill && current.notifications != null) current.notifications else update.notifications ?: current.notifications,
            revision = next(current.revision),
        )
        return mine.preferences
    }

    fun consent(viewer: Account): JsonObject = of(viewer).let { consent(it) }

    fun decideConsent(viewer: Account, body: JsonObject): JsonObject {
        val granted = (body["granted"] as? JsonPrimitive)?.takeUnless { it.isString }?.content?.toBooleanStrictOrNull()
            ?: throw Refusal(400, "bad_request")
        val mine = of(viewer)
        mine.consent = granted
        mine.consentAt = Instant.now()
        return consent(mine)
    }

    private fun consent(mine: Own) = buildJsonObject {
        put("granted", JsonPrimitive(mine.consent))
        mine.consentAt?.let { put("decidedAt", JsonPrimitive(it.toString())) }
    }

    private fun of(viewer: Account) = own.getOrPut(viewer.id) { Own() }

    private fun next(revision: String) = (revision.toLong() + 1).toString()
}
