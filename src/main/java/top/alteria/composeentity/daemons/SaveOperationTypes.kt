/*
 * Lists eight kinds of operation that a save action can carry out.
 */
package top.alteria.composeentity.daemons

enum class SaveOperationTypes {
    SAVE,
    POST,
    POSTPONE,
    MARK_FOR_DELETION,
    UNMARK_FOR_DELETION,
    COPY,
    DELETE,
    EDIT
}
