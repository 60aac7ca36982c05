package life.lifeos.feature.tasks.board

// Bound reference to the model's show, handed to the page as its view-switch callback.
internal class TasksPageShowFunction(
    private val receiver: TasksModel,
) : (TasksView) -> Unit {
    /**
     * Forwards each view selection straight to the model; holds no state itself.
     */
    override fun invoke(view: TasksView) {
        receiver.show(view)
    }
}
