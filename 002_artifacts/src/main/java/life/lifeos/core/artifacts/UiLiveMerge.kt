package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonElement

/**
 * The result of merging polled values under the placed program.
 *
 * @property filled the merged values per slot.
 * @property tree the re-evaluated tree, or `null` when there is none.
 * @property refused whether any slot was refused.
 */
public class UiLiveMerge(
    public val filled: Map<String, Map<String, JsonElement>>,
    public val tree: CheckedUiTree?,
    public val refused: Boolean,
)
