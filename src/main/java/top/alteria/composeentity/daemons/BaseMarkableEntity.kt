package top.alteria.composeentity.daemons

interface BaseMarkableEntity: BaseEntity {
    /**
     * Setting this flag does not delete anything; delete is a separate call on the view model.
     */
    var isMarkedForDeletion: Boolean
}
