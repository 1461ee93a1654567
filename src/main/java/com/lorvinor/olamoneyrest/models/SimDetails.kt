/*
 * Holds nullable identifiers and carrier details describing one SIM slot.
 */
package com.lorvinor.olamoneyrest.models

data class SimDetails(val sim_id: String?, val sim_slot: String?, val simNumber: String?, val carrier: String?,
                      val imsi : String?, val iccid : String?
)
