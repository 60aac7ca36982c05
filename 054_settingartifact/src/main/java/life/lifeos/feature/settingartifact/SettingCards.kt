package life.lifeos.feature.settingartifact

import kotlinx.coroutines.cancelChildren

/**
 * The cache of served setting cards: one model per artifact id.
 * Dropping the cache cancels its in-flight work.
 */
class SettingCards(private val services: SettingServices) {
    private val models = mutableMapOf<String, SettingCardModel>()

    /** The model for an artifact id, built on first request. */
    fun model(roomId: String, artifactId: String): SettingCardModel = synchronized(models) {
        // Keyed by artifact id alone, so a later call with another room id gets the model built
        // with the first.
        models.getOrPut(artifactId) { SettingCardModel(roomId, artifactId, services) }
    }

    /** Drop every model and cancel the running work. */
    fun forget() {
        synchronized(models) { models.clear() }
        // Only the children are cancelled, so the work scope stays usable for models built
        // afterwards.
        services.work.coroutineContext.cancelChildren()
    }
}
