/*
 * Represents one seat in a bus layout, built from a JSON object by parse; only the seat number has
 * a getter.
 */
package com.galbevel.gotservices.dto;

import com.galbevel.gotservices.utils.Utils;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class BusSeat implements Serializable{
	private static final long serialVersionUID = 1L;

	private String seatNumber;
	private boolean availSeat;
	private int sequenceNumber;
	private int seatLocType;

	public static BusSeat parse(JSONObject jo) {
		BusSeat busSeat = new BusSeat();
		busSeat.seatNumber = Utils.getString(jo, "seatNumber");
		// Availability is true only for the text "true" in any letter case; a missing key or any
		// other value gives false.
		busSeat.setAvailSeat("true".equalsIgnoreCase(Utils.getString(jo, "availSeat")));
		// Order and location type are stored as ints; neither has a getter, so they appear only in
		// toString.
		busSeat.sequenceNumber = Utils.getInteger(jo, "sequenceNumber");
		busSeat.seatLocType = Utils.getInteger(jo, "seatLocType");

		return busSeat;
	}

	public String getSeatNumber() {
		return seatNumber;
	}

	public void setAvailSeat(boolean availSeat) {
		this.availSeat = availSeat;
	}

	@Override
	@NotNull
	public String toString() {
		return "BusSeat{" +
				"seatNumber='" + seatNumber + '\'' +
				", availSeat=" + availSeat +
				", sequenceNumber=" + sequenceNumber +
				", seatLocType=" + seatLocType +
				'}';
	}
}
