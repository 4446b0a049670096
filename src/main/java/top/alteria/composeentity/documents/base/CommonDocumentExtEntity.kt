/*
 * Pairs an extended document view with its base entity through the mutable link.
 */
package top.alteria.composeentity.documents.base

import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt

open class CommonDocumentExtEntity<T_EXT: BaseEntity>(
    override var link: T_EXT
) : BaseEntityExt<T_EXT> {
}
