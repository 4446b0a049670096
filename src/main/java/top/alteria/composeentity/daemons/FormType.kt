/*
 * Two form kinds: LIST and ENTITY_VIEW.
 */
package top.alteria.composeentity.daemons

enum class FormType {
    LIST,
    ENTITY_VIEW
}
