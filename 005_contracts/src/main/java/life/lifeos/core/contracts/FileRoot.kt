/*
 * Serializable root with id, title, actions and a collection, where the actions and the collection
 * use custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileRoot(
    val actions: List<@Serializable(with = FileActionSerializer::class) FileAction>,
    @Serializable(with = FileCollectionSerializer::class)
    val collection: FileCollection,
    val id: String,
    val title: String
)
