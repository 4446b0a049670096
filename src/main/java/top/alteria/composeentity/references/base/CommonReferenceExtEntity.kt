/*
 * Wraps a markable entity as the link of a BaseEntityExt and adds nothing else.
 */
package top.alteria.composeentity.references.base

import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseMarkableEntity

open class CommonReferenceExtEntity<T_EXT : BaseMarkableEntity> (
    override var link: T_EXT,


    ) : BaseEntityExt<T_EXT>
