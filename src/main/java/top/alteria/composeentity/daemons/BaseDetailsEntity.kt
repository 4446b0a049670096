/*
 * Entity that belongs to a parent record identified by parentId.
 */
package top.alteria.composeentity.daemons

interface BaseDetailsEntity : BaseEntity {
    var parentId: Long
}
