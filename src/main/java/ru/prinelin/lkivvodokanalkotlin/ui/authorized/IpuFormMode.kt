/*
 * Enumerates two form modes, IPU_RECONCILIATION and IPU_ACCEPTANCE; declaration order fixes their
 * ordinals.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

enum class IpuFormMode {
    IPU_RECONCILIATION,
    IPU_ACCEPTANCE
}
