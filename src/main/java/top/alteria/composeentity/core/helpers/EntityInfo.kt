/*
 * Bundles the metadata for one entity and its table, including a generator type from a fixed enum
 * and an optional BaseUI subclass.
 */
package top.alteria.composeentity.core.helpers

import kotlin.reflect.KClass
import top.alteria.composeentity.daemons.BaseUI

data class EntityInfo(
    val label: String,
    val generatorType: GeneratorType,
    val entityTableName: String,
    val relatedFields: List<RelatedField> = arrayListOf(),
    val tableEntityDescriber: MutableList<CeCoreTableEntityFieldDescriber> = arrayListOf(),
    val uiClass:KClass<out BaseUI>? = null
) {
    enum class GeneratorType { Reference, Document, Details, AccumulationRegister, InformationRegister,Report,ReportCursor,Free, Default }
}
