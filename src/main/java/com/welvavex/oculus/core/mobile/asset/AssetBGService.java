/*
 * Runs asset requests on the background side: RunTask gets an int code and a Bundle and picks a
 * handler, which reads its inputs from the bundle, calls ServerAssetAPI and writes results back
 * into that same bundle. Every handler returns null, so callers learn the outcome only from the
 * bundle, under the output keys of DelegateAssetAPI.BackgroundMethods or under "ERROR_KEY".
 * Connect and socket timeouts are reported as "TIMEOUT_ERROR" and any other exception as
 * "SYSTEM_ERROR". One ServerAssetAPI is created lazily and reused by all handlers of this
 * instance.
 */
package com.welvavex.oculus.core.mobile.asset;

import android.os.Bundle;
import android.util.Log;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetModel;
import com.welvavex.oculus.core.mobile.asset.to.AssetSearchParameters;
import com.welvavex.oculus.core.mobile.asset.to.AssetType;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class AssetBGService implements IServiceProvider
{
    /**
     * Built on first use by getServerAPI and kept for later calls.
     */
    ServerAssetAPI serverAssetAPI = null;

    @Override
    public String RunTask(int i, Bundle bundle)
    {
        Log.d("library","RunTask insider AssetBGService"+ i);
        // Codes with no case here fall through to return null and leave the bundle unchanged.
        switch (i)
        {
            case DelegateAssetAPI.BackgroundMethods.GET_ASSET_BY_TID:
                return getAssetByTId(bundle);
            // The code named for serial numbers is served by a general search with
            // AssetSearchParameters, not by the SNO key.
            case DelegateAssetAPI.BackgroundMethods.GET_ASSET_BY_SN:
                return getAssetList(bundle);
            case DelegateAssetAPI.BackgroundMethods.CREATE_ASSET:
                return createAsset(bundle);
            case DelegateAssetAPI.BackgroundMethods.UPDATE_ASSET_TID:
                return updateAsset(bundle);
            case DelegateAssetAPI.BackgroundMethods.GET_ASSET_MODEL_TYPE:
                return getAssetModelsAndTypesList(bundle);
            case DelegateAssetAPI.BackgroundMethods.GET_VEHICLE_MODEL:
                return getVehicleModelsList(bundle);
        }

        return null;
    }

    private String getAssetByTId(Bundle bundle)
    {
        Asset obj;
        // A missing key gives null, which is passed on to the server call as it is.
        String tId = bundle.getString(DelegateAssetAPI.BackgroundMethods.TID);

        try
        {
            obj = getServerAPI().getAssetByTId(tId);
            // The asset is stored only on success; after an error this key is absent and ERROR_KEY
            // is set instead.
            bundle.putParcelable(DelegateAssetAPI.BackgroundMethods.ASSET_RESPONSE_OBJECT, obj);
        }
        catch (ConnectTimeoutException connectTimeoutException)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (SocketTimeoutException socketTimeout)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (Exception exxx)
        {
            // Also reached when getServerAPI returned null and the call above threw a
            // NullPointerException.
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }

        return null;
    }

    private String getAssetList(Bundle bundle)
    {
        ArrayList<Asset> assets = null;
        AssetSearchParameters assetSearchParameters = (AssetSearchParameters) bundle.getParcelable(DelegateAssetAPI.BackgroundMethods.ASSET_SEARCH_PARAMETERS);

        try
        {
            assets = getServerAPI().getAssetList(assetSearchParameters);
        }
        catch (ConnectTimeoutException connectTimeoutException) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (SocketTimeoutException socketTimeout)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (Exception exxx)
        {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");

        }

        // Written even after a failure, in which case the list under this key is null.
        bundle.putParcelableArrayList(DelegateAssetAPI.BackgroundMethods.ASSET_RESPONSE_AS_LIST, assets);

        return null;
    }

    private String createAsset(Bundle bundle)
    {
        String str = null;
        String accountTId = bundle.getString(DelegateAssetAPI.BackgroundMethods.ACCOUNTTID);
        // These reads sit outside the try, so a value of the wrong type under ASSET throws a
        // ClassCastException out of RunTask rather than setting ERROR_KEY.
        Asset asset = (Asset) bundle.getParcelable(DelegateAssetAPI.BackgroundMethods.ASSET);

        try
        {
            str = getServerAPI().createAsset(accountTId, asset);
            System.out.println("Vehicle Service created asset tId:" + str);
            // The key text matches BackgroundMethods.ASSET_CREATION_STATUS, so readers can use
            // that constant.
            bundle.putString("ASSET_CREATION_STATUS", str);
        }
        catch (ConnectTimeoutException connectTimeoutException) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (SocketTimeoutException socketTimeout)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (Exception exxx)
        {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");

        }

        return null;

    }

    private String updateAsset(Bundle bundle)
    {
        String responseCode = null;
        try
        {
            // Here the inputs are read inside the try, so a wrong type under ASSET is reported as
            // SYSTEM_ERROR.
            String tId = bundle.getString(DelegateAssetAPI.BackgroundMethods.TID);
            Asset asset = (Asset) bundle.getParcelable(DelegateAssetAPI.BackgroundMethods.ASSET);
            responseCode = getServerAPI().updateAssetByTId(tId, asset);
            System.out.println("Update asset result:" + responseCode);
            // The key text matches BackgroundMethods.ASSET_UPDATION_STATUS.
            bundle.putString("ASSET_UPDATION_STATUS", responseCode);
        }catch (ConnectTimeoutException connectTimeoutException) {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (SocketTimeoutException socketTimeout)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (Exception exxx)
        {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");

        }

        return null;
    }

    private String getAssetModelsAndTypesList(Bundle bundle)
    {
        String accountTId = bundle.getString(DelegateAssetAPI.BackgroundMethods.ACCOUNTTID);
        ArrayList<AssetModel> assetModelList = new ArrayList<AssetModel>();
        ArrayList<AssetType> assetTypeList = new ArrayList<AssetType>();

        try
        {
            // The server call fills the two lists passed in rather than returning them.
            getServerAPI().getAssetModelList(accountTId,assetModelList,assetTypeList);
        }catch (SocketTimeoutException socketTimeout)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (ConnectTimeoutException connectTimeoutException)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (Exception exxx)
        {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }

        // Both lists are written even after an error; they then hold whatever was added before the
        // exception, which may be nothing.
        bundle.putParcelableArrayList(DelegateAssetAPI.BackgroundMethods.ASSET_RESPONSE_AS_MODEL_LIST,assetModelList);
        bundle.putParcelableArrayList(DelegateAssetAPI.BackgroundMethods.ASSET_RESPONSE_AS_TYPE_LIST,assetTypeList);
        return null;
    }

    private String getVehicleModelsList(Bundle bundle)
    {
        String accountTId = bundle.getString(DelegateAssetAPI.BackgroundMethods.ACCOUNTTID);
        ArrayList<AssetModel> assetModelList = new ArrayList<AssetModel>();

        try
        {
            // Fills assetModelList in place; it goes under the same model-list key as
            // getAssetModelsAndTypesList uses, with no type list.
            getServerAPI().getVehicleModelList(accountTId,assetModelList);
        }catch (SocketTimeoutException socketTimeout)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (ConnectTimeoutException connectTimeoutException)
        {
            bundle.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch (Exception exxx)
        {
            bundle.putString("ERROR_KEY", "SYSTEM_ERROR");
        }

        bundle.putParcelableArrayList(DelegateAssetAPI.BackgroundMethods.ASSET_RESPONSE_AS_MODEL_LIST,assetModelList);
        return null;
    }

    /**
     * Creates the server API once and keeps it; if its constructor throws, the trace is printed,
     * the field stays null and the next call tries again. A null result makes the handlers throw a
     * NullPointerException, which they report as SYSTEM_ERROR.
     */
    public ServerAssetAPI getServerAPI()
    {
        if (null == serverAssetAPI)
        {
            try {
                serverAssetAPI = new ServerAssetAPI();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return serverAssetAPI;
    }
}
