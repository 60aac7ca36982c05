package life.lifeos.feature.tasks.board

// Unbound reference to the model's close, used when the screen's model is released.
private object TasksScreenModelCloseFunction : (TasksModel) -> Unit {
    /**
     * One stateless instance serves every model, because the model is passed in.
     */
    override fun invoke(model: TasksModel) {
        model.close()
    }
}
