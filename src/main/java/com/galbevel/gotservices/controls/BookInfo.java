/*
 * Serializable holder for one bus booking in progress: origin and destination, travel date, chosen
 * service and concession, selected seats, boarding and dropping point ids, and a saved text form.
 * It only stores what the setters give it. No field is checked or defaulted, so any getter returns
 * null until its setter has run.
 */
package com.galbevel.gotservices.controls;

import com.galbevel.gotservices.dto.BusSeat;

import java.io.Serializable;
import java.util.ArrayList;

public class BookInfo implements Serializable {

    /**
     * Explicit serial version id; Java serialization compares it when reading instances back, so
     * field changes need it considered.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Origin and destination have setters but no getters; here they are read only by toString.
     */
    private String fromPlace;
    private String toPlace;
    private String dateOfJourney;
    private String selectedService;
    private String selectedConcessionId;
    /**
     * The setter stores the caller's list reference, so later changes to that list show up here.
     */
    private ArrayList<BusSeat> totalSelectedSeats;
    private String savedBookInfo;
    /**
     * Boxed Integers stay null until set, unlike int fields, which would start at 0.
     */
    private Integer boardingPointId, droppingPointId;

    public Integer getBoardingPointId() {
        return boardingPointId;
    }

    public String getDateOfJourney() {
        return dateOfJourney;
    }

    public Integer getDroppingPointId() {
        return droppingPointId;
    }

    public String getSavedBookInfo() {
        return savedBookInfo;
    }

    public String getSelectedConcessionId() {
        return selectedConcessionId;
    }

    public String getSelectedService() {
        return selectedService;
    }

    public ArrayList<BusSeat> getTotalSelectedSeats() {
        return totalSelectedSeats;
    }


    public void setBoardingPointId(Integer boardingPointId) {
        this.boardingPointId = boardingPointId;
    }

    public void setDateOfJourney(String dateOfJourney) {
        this.dateOfJourney = dateOfJourney;
    }

    public void setDroppingPointId(Integer droppingPointId) {
        this.droppingPointId = droppingPointId;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public void setSavedBookInfo(String savedBookInfo) {
        this.savedBookInfo = savedBookInfo;
    }

    public void setSelectedConcessionId(String selectedConcessionId) {
        this.selectedConcessionId = selectedConcessionId;
    }


    public void setSelectedService(String selectedService) {
        this.selectedService = selectedService;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public void setTotalSelectedSeats(ArrayList<BusSeat> totalSelectedSeats) {
        this.totalSelectedSeats = totalSelectedSeats;
    }

    /**
     * Quotes only the date and the concession id, and leaves out the boarding and dropping point
     * ids.
     */
    @Override
    public String toString() {
        return "BookInfo{" +
                "fromPlace=" + fromPlace +
                ", toPlace=" + toPlace +
                ", dateOfJourney='" + dateOfJourney + '\'' +
                ", selectedService=" + selectedService +
                ", selectedConcessionId='" + selectedConcessionId + '\'' +
                ", totalSelectedSeats=" + totalSelectedSeats +
                ", savedBookInfo=" + savedBookInfo +
                '}';
    }
}
