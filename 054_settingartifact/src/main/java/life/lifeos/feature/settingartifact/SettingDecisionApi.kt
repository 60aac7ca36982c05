package life.lifeos.feature.settingartifact

import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingChoiceRequest

/**
 * What the Setting app decides with: contracts-typed abilities.
 */
public interface SettingDecisionApi {
    /** The refreshed state of one setting artifact. */
    public suspend fun view(roomId: String, artifactId: String): SettingArtifactView

    /** Apply a contracts-built choice request. */
    public suspend fun decide(
        roomId: String,
        artifactId: String,
        request: SettingChoiceRequest,
    ): SettingArtifactView
}
