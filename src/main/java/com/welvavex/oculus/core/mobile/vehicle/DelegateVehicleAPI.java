/*
 * Queues vehicle operations for background execution: each public method packs its arguments into
 * a Bundle under keys from BackgroundMethods and passes the bundle with a task number to the
 * inherited RunMethod. The base constructor receives VehicleBGService's class name.
 * VehicleBGService.RunTask switches on the same task numbers, reads the same keys and writes its
 * results or an ERROR_KEY back into the bundle it is given. None of the public methods returns a
 * result itself; each returns null.
 */
package com.welvavex.oculus.core.mobile.vehicle;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.mobile.vehicle.to.VehicleSearchParameters;

/**
 * Core Vehicle api methods
 */
public class DelegateVehicleAPI extends ServiceHelperBase {
    ServerVehicleAPI authorisationAPI = null;

    long staleTime = -1;

    /**
     * The uuid goes to the base class unchanged. A failure while building the ServerVehicleAPI is
     * only printed, which leaves the field null.
     */
    private DelegateVehicleAPI(String uuid) {
        super(ApplicationContextProvider.getContext(), VehicleBGService.class.getName(), uuid);
        try {
            authorisationAPI = new ServerVehicleAPI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private DelegateVehicleAPI() {
        this(null);
    }

    /**
     * Each call builds a fresh instance rather than sharing one. This no-argument form ends up
     * passing a null uuid to the base constructor.
     */
    public static DelegateVehicleAPI getInstance() {
        return new DelegateVehicleAPI();
    }

    /**
     * The executor string becomes the uuid given to the base constructor.
     */
    public static DelegateVehicleAPI getInstance(final String executor) {
        return new DelegateVehicleAPI(executor);
    }

    /**
     * Runs the vehicle list search in the background.
     *
     * @param parameter search parameters
     * @return null
     */
    public String getVehicle(final VehicleSearchParameters parameter) {
        // A null parameter is stored as is, and ServerVehicleAPI.getVehicleList then queries the
        // base vehicle URL with no query string at all.
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                DelegateVehicleAPI.BackgroundMethods.VEHICLE_SEARCH_PARAMETERS,
                parameter);
        RunMethod(BackgroundMethods.GET_VEHICLE, bundle);
        return null;
    }

    /**
     * Runs the vehicle lookup by tId in the background.
     *
     * @param tId vehicle tId
     * @return null
     */
    public String getVehicleInfoByTId(final String tId) {
        // VehicleBGService.getVehicleByTId reads this value back with the same TID key and stores
        // its answer under VEHICLE_RESPONSE_OBJECT.
        Bundle bundle = new Bundle();
        bundle.putString(DelegateVehicleAPI.BackgroundMethods.TID, tId);
        RunMethod(BackgroundMethods.GET_VEHICLE_TID, bundle);
        return null;
    }

    /**
     * Runs the vehicle lookup by VIN in the background.
     *
     * @param vin vehicle VIN
     * @return null
     */
    public String getVehicleInfoByVin(final String vin) {
        Bundle bundle = new Bundle();
        bundle.putString(DelegateVehicleAPI.BackgroundMethods.VIN, vin);
        RunMethod(BackgroundMethods.GET_VEHICLE_VIN, bundle);
        return null;
    }

    /**
     * Runs the vehicle creation in the background.
     *
     * @param accountTId     accountTId of the vehicle
     * @param vehicleDetails vehicle to create
     * @return null
     */
    public String createVehicle(final String accountTId,
                                final Vehicle vehicleDetails) {
        // The account tId and the vehicle travel together in one bundle, and
        // VehicleBGService.createVehicle reads them back with the same two keys.
        Bundle bundle = new Bundle();
        bundle.putString(DelegateVehicleAPI.BackgroundMethods.ACCOUNTTID,
                accountTId);
        bundle.putParcelable(
                DelegateVehicleAPI.BackgroundMethods.VEHICLE,
                vehicleDetails);
        RunMethod(BackgroundMethods.CREATE_VEHICLE, bundle);
        return null;
    }

    /**
     * Method for updating the vehicle by tId.
     *
     * @return null
     */
    public String updateVehicle(final String vehicleTId,
                                final Vehicle vehicle) {
        // Reuses the TID key that the lookup also uses; only task number 604 tells
        // VehicleBGService to treat this bundle as an update rather than a fetch.
        Bundle bundle = new Bundle();
        bundle.putString(DelegateVehicleAPI.BackgroundMethods.TID,
                vehicleTId);
        bundle.putParcelable(
                DelegateVehicleAPI.BackgroundMethods.VEHICLE,
                vehicle);
        RunMethod(BackgroundMethods.UPDATE_VEHICLE_TID, bundle);
        return null;
    }

    /**
     * Bundle keys and task numbers shared by this class and VehicleBGService. Response keys such
     * as VEHICLE_RESPONSE_OBJECT and VEHICLE_CREATION_STATUS are written by the background side,
     * not here.
     */
    public static class BackgroundMethods {
        public static final String VEHICLE_RESPONSE_OBJECT = "VEHICLE_RESPONSE_OBJECT";
        public static final String VEHICLE_CREATION_STATUS = "VEHICLE_CREATION_STATUS";
        public static final String VEHICLE_RESPONSE_AS_LIST = "ASSOCIATION_RESPONSE_AS_LIST";
        public static final String VEHICLE_SEARCH_PARAMETERS = "VEHICLE_SEARCH_PARAMETERS";
        public static final String VEHICLE_UPDATION_STATUS = "VEHICLE_UPDATION_STATUS";
        public static final String CLS = "CLS";
        public static final String LIC = "LIC";
        public static final String NAME = "NAME";
        public static final String TYPE = "TYPE";
        public static final String MDLYR = "MDLYR";
        public static final String DESCR = "DESCR";
        public static final String MDL = "MDL";
        public static final String MNF = "MNF";
        public static final String SNO = "SNO";
        public static final String ACCOUNTTID = "ACCOUNTTID";
        public static final String TID = "TID";
        public static final String VIN = "VIN";
        public static final String LIFESTATE = "LIFESTATE";
        /**
         * Task numbers 601 to 605 each map to exactly one case in VehicleBGService.RunTask. Both
         * sides use these constants, so giving two tasks the same value would fail to compile as
         * duplicate case labels.
         */
        public static final int GET_VEHICLE = 605;
        public static final int CREATE_VEHICLE = 602;
        public static final String VEHICLE = "VEHICLE";
        public static final int GET_VEHICLE_TID = 601;
        public static final int UPDATE_VEHICLE_TID = 604;
        public static final int GET_VEHICLE_VIN = 603;
    }
}
