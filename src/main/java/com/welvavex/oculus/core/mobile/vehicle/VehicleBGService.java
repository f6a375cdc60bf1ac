/*
 * Executes the vehicle tasks posted through DelegateVehicleAPI. RunTask picks a handler by task
 * number; the handler reads its inputs from the bundle, calls ServerVehicleAPI and writes the
 * result back into that same bundle. Failures are never propagated: they are recorded as
 * ERROR_KEY, with TIMEOUT_ERROR for connect or socket timeouts and SYSTEM_ERROR for anything else.
 * Each handler returns null, so results travel only through the bundle.
 */
package com.welvavex.oculus.core.mobile.vehicle;

import android.os.Bundle;
import android.util.Log;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.vehicle.to.Vehicle;
import com.welvavex.oculus.core.mobile.vehicle.to.VehicleSearchParameters;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Vehicle background service
 */
public class VehicleBGService implements IServiceProvider {
    /**
     * Created on first use by getServerAPI and reused for later tasks on this service instance.
     */
    ServerVehicleAPI serverVehicleAPI = null;

    @Override
    public String RunTask(int taskNo, Bundle bundle) {
        Log.d("library", "RunTask insider VehicleBGService" + taskNo);
        // Cases use the BackgroundMethods constants, so for example task 605 runs the list search.
        // An unknown number returns null and leaves the bundle untouched.
        switch (taskNo) {
            case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE:
                return getVehicleList(bundle);
            case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE_TID:
                return getVehicleByTId(bundle);
            case DelegateVehicleAPI.BackgroundMethods.CREATE_VEHICLE:
                return createVehicle(bundle);
            case DelegateVehicleAPI.BackgroundMethods.GET_VEHICLE_VIN:
                return getVehicleByVin(bundle);
            case DelegateVehicleAPI.BackgroundMethods.UPDATE_VEHICLE_TID:
                return updateVehicle(bundle);
        }
        return null;
    }

    private String getVehicleByTId(Bundle bundle) {
        String vehicleTId = bundle.getString(DelegateVehicleAPI.BackgroundMethods.TID);
        try {
            // On failure no VEHICLE_RESPONSE_OBJECT is written, so a reader finds a null vehicle
            // alongside ERROR_KEY.
            bundle.putParcelable(DelegateVehicleAPI.BackgroundMethods.VEHICLE_RESPONSE_OBJECT,
                    getServerAPI().getVehicleByTId(vehicleTId));
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }
        return null;
    }


    private String getVehicleList(Bundle bundle) {
        VehicleSearchParameters parameter = bundle.getParcelable(DelegateVehicleAPI.BackgroundMethods.VEHICLE_SEARCH_PARAMETERS);
        ArrayList vehicleList = null;
        try {
            vehicleList = getServerAPI().getVehicleList(parameter);
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }

        // The list is written after the try, so the key is present even on error, holding null. It
        // is also null when the server returned no vehicles, and only ERROR_KEY tells these two
        // cases apart.
        bundle.putParcelableArrayList(
                DelegateVehicleAPI.BackgroundMethods.VEHICLE_RESPONSE_AS_LIST,
                vehicleList);
        return null;
    }

    private String getVehicleByVin(Bundle bundle) {
        String vin = bundle.getString(DelegateVehicleAPI.BackgroundMethods.VIN);
        try {
            // getVehicleByVin returns null when nothing matches, which is stored as a null
            // VEHICLE_RESPONSE_OBJECT with no ERROR_KEY.
            bundle.putParcelable(DelegateVehicleAPI.BackgroundMethods.VEHICLE_RESPONSE_OBJECT,
                    getServerAPI().getVehicleByVin(vin));
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }
        return null;
    }

    private String createVehicle(Bundle bundle) {
        String accountId = bundle
                .getString(DelegateVehicleAPI.BackgroundMethods.ACCOUNTTID);
        Vehicle vehicle = bundle.getParcelable(DelegateVehicleAPI.BackgroundMethods.VEHICLE);
        try {
            String vehicleTId = getServerAPI().createVehicle(accountId, vehicle);
            System.out.println("Vehicle Service created vehicle tId:" + vehicleTId);
            // VEHICLE_CREATION_STATUS holds the new tId, or null when the server did not answer
            // 201 with a non-empty details list.
            bundle.putString(
                    DelegateVehicleAPI.BackgroundMethods.VEHICLE_CREATION_STATUS,
                    vehicleTId);
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }
        return null;
    }

    /**
     * This method will trigger the server api to update the vehicle for the given tId.
     *
     * @param bundle Bundle
     * @return null
     */
    private String updateVehicle(Bundle bundle) {
        try {
            String vehicleTId = bundle.getString(DelegateVehicleAPI.BackgroundMethods.TID);
            Vehicle vehicle = bundle.getParcelable(DelegateVehicleAPI.BackgroundMethods.VEHICLE);
            String status = getServerAPI().updateVehicleByTId(vehicleTId, vehicle);
            System.out.println("Update vehicle result:" + status);
            // On success the status is always ServerVehicleAPI.SUCCESS; on failure this key is not
            // written.
            bundle.putString(
                    DelegateVehicleAPI.BackgroundMethods.VEHICLE_UPDATION_STATUS, status);
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        } catch (Exception e) {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }
        return null;
    }

    public ServerVehicleAPI getServerAPI() {

        // If construction throws, the error is printed and null is returned. The handler's call on
        // it then throws NullPointerException, which its catch records as SYSTEM_ERROR, and the
        // next task tries construction again.
        if (serverVehicleAPI == null) {
            try {
                serverVehicleAPI = new ServerVehicleAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverVehicleAPI;
    }
}
