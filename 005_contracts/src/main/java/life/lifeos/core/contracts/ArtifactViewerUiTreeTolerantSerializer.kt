/*
 * Serializes the nullable tree field by delegating to TolerantValueSerializer wrapping UiTree's
 * serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer

object ArtifactViewerUiTreeTolerantSerializer : KSerializer<UiTree?> by TolerantValueSerializer(UiTree.serializer())
