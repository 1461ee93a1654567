/*
 * Describes one SIM by id, slot, number and carrier. Gson maps the first three from snake_case
 * keys, while carrier uses its field name as the key.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class WebSimModel {

    @SerializedName("sim_id")
    public int simId;

    @SerializedName("sim_slot")
    public int simSlot;

    @SerializedName("sim_number")
    public String simNumber;

    public String carrier;


    public WebSimModel(int simId, int simSlot, String simNumber, String carrier) {
        this.simId = simId;
        this.simSlot = simSlot;
        this.simNumber = simNumber;
        this.carrier = carrier;
    }
}
