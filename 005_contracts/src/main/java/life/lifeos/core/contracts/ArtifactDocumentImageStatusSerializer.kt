/*
 * Gives OpenEnumSerializer the status name, the of lookup (unmatched strings become Unknown) and
 * the raw getter.
 */
package life.lifeos.core.contracts

object ArtifactDocumentImageStatusSerializer :
    OpenEnumSerializer<ArtifactDocumentImageStatus>("ArtifactDocumentImageStatus", ArtifactDocumentImageStatus::of, ArtifactDocumentImageStatus::raw)
