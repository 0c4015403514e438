/*
 * Read-only holder that carries SyncOrgAction's four downloaded lists from the network fetch to
 * the state update.
 */
package drataren.workmates.kotlin.organization.model

class OrganizationData(val positions:List<Organization>,
                       val locations:List<Organization>,
                       val divisions:List<Organization>,
                       val departments:List<Organization>)
