/*
 * One organization entry: a String id, a nullable title, and active and built-in flags that
 * default to false.
 */
package drataren.workmates.kotlin.organization.model

import drataren.android.framework.database.store.EntityBase

class Organization : EntityBase<String>()
{
    var title : String? = null
    var isActive:Boolean = false
    var isBuiltIn:Boolean = false
}
