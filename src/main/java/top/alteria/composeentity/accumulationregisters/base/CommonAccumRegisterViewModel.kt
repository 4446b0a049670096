/*
 * View model for accumulation registers that adds the six standard register fields to
 * fieldDescriptions, or removes them, keyed by property name. showStandartFields describes each
 * one, with localized text for all but id. It marks period through registratorType for list
 * display and keeps every one of them out of the add/edit form. hideStandartFields removes the
 * same keys, and filterFieldsToConditions delegates to the shared filterFieldsToJson helper.
 */
package top.alteria.composeentity.accumulationregisters.base

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.CommonRegisterViewModel
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.filterFieldsToJson
import top.alteria.composeentity.daemons.localization.LocalizationManager

// Базовая модель представления для регистров движений
open class CommonAccumRegisterViewModel<
        T : CommonAccumRegisterEntity,
        T_EXT : CommonAccumuRegisterEntityExt<T>,
        DAO : CeSuperTopDAO<T, T_EXT>,
        R : CommonAccumRegisterRepository<T, T_EXT,DAO>
        >( repository: R) : CommonRegisterViewModel<T, T_EXT, DAO, R>( repository ) {

    /**
     * Every standard field is described but is never rendered in the add/edit form.
     */
    override fun showStandartFields() {

        // Assigning to the key replaces any earlier entry, so calling this again resets changes
        // made to these six descriptions; id alone uses fixed text instead of LocalizationManager
        // lookups.
        fieldDescriptions["id"] = CommonDescribeField(
            fieldName ="id",
            fieldType = FieldType.NUMBER,
            label = "ID",
            placeholder = "ID",
        )
        // The entry was stored just above, so the safe call always reaches it and the flag takes
        // effect.
        fieldDescriptions["id"]?.renderInAddEdit = false
        fieldDescriptions["period"] = CommonDescribeField(
            fieldName ="period",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("period"),
            placeholder = LocalizationManager.getTranslation("period_placeholder"),
            renderInList = true,
        )
        fieldDescriptions["period"]?.renderInAddEdit = false
        fieldDescriptions["registratorID"] = CommonDescribeField(
            fieldName ="registratorID",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("registrator_id"),
            placeholder = LocalizationManager.getTranslation("registrator_id_placeholder"),
            renderInList = true,
        )
        fieldDescriptions["registratorID"]?.renderInAddEdit = false
        fieldDescriptions["stringID"] = CommonDescribeField(
            fieldName ="stringID",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("string_id"),
            placeholder = LocalizationManager.getTranslation("string_id_placeholder"),
            renderInList = true,
        )
        fieldDescriptions["stringID"]?.renderInAddEdit = false
        fieldDescriptions["registratorType"] = CommonDescribeField(
            fieldName ="registratorType",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("registrator_type"),
            placeholder = LocalizationManager.getTranslation("registrator_type_placeholder"),
            renderInList = true,
        )
        fieldDescriptions["registratorType"]?.renderInAddEdit = false
        // Unlike the four fields before it, transactionType is not given renderInList here, so
        // that flag keeps CommonDescribeField's default.
        fieldDescriptions["transactionType"] = CommonDescribeField(
            fieldName ="transactionType",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("transaction_type"),
            placeholder = LocalizationManager.getTranslation("transaction_type_placeholder"),
        )
        fieldDescriptions["transactionType"]?.renderInAddEdit = false
    }

    /**
     * Removes exactly the keys showStandartFields adds; removing an absent key has no effect, so
     * calling this twice or first does not fail.
     */
    override fun hideStandartFields() {

        fieldDescriptions.remove("id")
        fieldDescriptions.remove("period")
        fieldDescriptions.remove("registratorID")
        fieldDescriptions.remove("stringID")
        fieldDescriptions.remove("registratorType")
        fieldDescriptions.remove("transactionType")

    }

    /**
     * The unchecked cast views this model with base generic arguments so the helper accepts it,
     * and the getter recomputes the string on every read.
     */
    @Suppress("UNCHECKED_CAST")
    override val filterFieldsToConditions: String
        get() = filterFieldsToJson(this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)

}
