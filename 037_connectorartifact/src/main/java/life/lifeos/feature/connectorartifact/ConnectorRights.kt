/*
 * Turns a connector scope set into a three-line rights summary covering read, send and manage. The
 * scope is mapped to a level, each right is allowed when the level reaches its threshold, and all
 * texts are resolved through the given Localizer.
 */
package life.lifeos.feature.connectorartifact

import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.designsystem.SummaryPermission
import life.lifeos.core.designsystem.SummaryRights
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The rights summary derived from a connection's scope. An unknown or missing scope yields nothing.
 */
internal object ConnectorRights {

    fun of(scope: ConnectorScopeSet?, localizer: Localizer): SummaryRights? {
        // Levels are cumulative: ReadSend (2) allows send but not manage, ReadSendManage (3)
        // allows both, and Unknown or null returns no summary at all.
        val level = when (scope) {
            ConnectorScopeSet.Read -> 1
            ConnectorScopeSet.ReadSend -> 2
            ConnectorScopeSet.ReadSendManage -> 3
            is ConnectorScopeSet.Unknown, null -> return null
        }
        val canSend = level >= 2
        val canManage = level >= 3
        // Read is always allowed once a known scope is given, while send and manage each switch
        // between their allowed and denied texts.
        return SummaryRights(
            title = localizer.text(StringKeys.nativeArtifactsConnectorRightsTitle),
            permissions = listOf(
                SummaryPermission(
                    localizer.text(StringKeys.nativeArtifactsConnectorRightsRead),
                    allowed = true,
                ),
                SummaryPermission(
                    localizer.text(
                        if (canSend) StringKeys.nativeArtifactsConnectorRightsSend
                        else StringKeys.nativeArtifactsConnectorRightsNoSend,
                    ),
                    allowed = canSend,
                ),
                SummaryPermission(
                    localizer.text(
                        if (canManage) StringKeys.nativeArtifactsConnectorRightsManage
                        else StringKeys.nativeArtifactsConnectorRightsNoManage,
                    ),
                    allowed = canManage,
                ),
            ),
        )
    }
}
