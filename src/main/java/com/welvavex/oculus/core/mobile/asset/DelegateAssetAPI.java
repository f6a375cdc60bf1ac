/*
 * Gives callers one method per asset request: each packs its arguments into a new Bundle under the
 * input keys of BackgroundMethods and passes it with the matching code to RunMethod from
 * ServiceHelperBase. The base class is set up with the application context and the class name of
 * AssetBGService, whose RunTask switches on these same codes and reads these same keys.
 * BackgroundMethods is thus the shared contract of the two classes, so a code or key changed on
 * one side must change on the other.
 */
package com.welvavex.oculus.core.mobile.asset;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.oculus.core.mobile.asset.to.Asset;
import com.welvavex.oculus.core.mobile.asset.to.AssetSearchParameters;

public class DelegateAssetAPI extends ServiceHelperBase
{
    ServerAssetAPI authorisationAPI = null;
    long staleTime = -1;

    /**
     * Delegates with a null requester.
     */
    private DelegateAssetAPI()
    {
        this(null);
    }

    private DelegateAssetAPI(String requestedBy)
    {
        // Gives the base class the application context, the AssetBGService class name and the
        // requester.
        super(ApplicationContextProvider.getContext(), AssetBGService.class.getName(), requestedBy);

        try {
            // If construction throws, the trace is printed and the field stays null.
            authorisationAPI = new ServerAssetAPI();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new helper on every call; nothing is cached or shared between instances.
     */
    public static DelegateAssetAPI getInstance()
    {
        return (new DelegateAssetAPI());
    }

    public static DelegateAssetAPI getInstance(String requestedBy)
    {
        return new DelegateAssetAPI(requestedBy);
    }

    /**
     * Request codes and bundle keys read by AssetBGService.RunTask and its handlers; RunTask picks
     * a handler by code value alone, so the codes must stay distinct.
     */
    public static class BackgroundMethods {
        public static final int GET_ASSET_BY_TID = 651;
        public static final int GET_ASSET_BY_SN = 653;
        public static final int CREATE_ASSET = 652;
        public static final int UPDATE_ASSET_TID = 654;
        public static final int GET_ASSET_BY_NAME = 655;
        public static final int GET_ASSET_MODEL_TYPE = 656;
        public static final int GET_VEHICLE_MODEL = 657;

        /*Input Keys*/
        public static final String TID = "TID";
        public static final String SNO = "SNO";
        public static final String ASSET_SEARCH_PARAMETERS = "ASSET_SEARCH_PARAMETERS";
        public static final String ASSET = "ASSET";
        public static final String NAME = "NAME";
        public static final String MNF = "MNF";
        public static final String MDL = "MDL";
        public static final String MDLYR = "MDLYR";
        public static final String DESCR = "DESCR";
        public static final String TYPE = "TYPE";
        public static final String LIFESTATE = "LIFESTATE";
        public static final String ACCOUNTTID = "ACCOUNTTID";

        /*Output Keys*/
        public static final String ASSET_RESPONSE_OBJECT = "ASSET_RESPONSE_OBJECT";
        /**
         * Holds an ArrayList of Asset, written even when the search fails.
         */
        public static final String ASSET_RESPONSE_AS_LIST = "ASSET_RESPONSE_AS_LIST";
        public static final String ASSET_CREATION_STATUS = "ASSET_CREATION_STATUS";
        public static final String ASSET_UPDATION_STATUS = "ASSET_UPDATION_STATUS";
        /**
         * Filled by both the model-and-type request and the vehicle-model request.
         */
        public static final String ASSET_RESPONSE_AS_MODEL_LIST = "ASSET_RESPONSE_AS_MODEL_LIST";
        public static final String ASSET_RESPONSE_AS_TYPE_LIST = "ASSET_RESPONSE_AS_TYPE_LIST";
    }

    public String getAssetsBySn(AssetSearchParameters searchAssetParameters)
    {
        String str = null;
        Bundle bundle = new Bundle();
        // The whole parameter object travels as a Parcelable; AssetBGService reads it back by this
        // key and casts it to AssetSearchParameters.
        bundle.putParcelable(BackgroundMethods.ASSET_SEARCH_PARAMETERS, searchAssetParameters);
        RunMethod(BackgroundMethods.GET_ASSET_BY_SN, bundle);

        // str is never assigned, so null is always returned; any result is left in the bundle
        // handed to RunMethod.
        return str;
    }

    public String getAssetInfoByTId(String tId)
    {
        String str = null;
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.TID, tId);
        RunMethod(BackgroundMethods.GET_ASSET_BY_TID, bundle);

        // Returns null as well, like every request method of this class.
        return str;
    }

    public String createAsset(String accountTId, Asset asset) {
        String str = null;
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.ACCOUNTTID, accountTId);
        // The service reads the asset back under the same ASSET key that updateAsset uses.
        bundle.putParcelable(BackgroundMethods.ASSET, asset);
        RunMethod(BackgroundMethods.CREATE_ASSET, bundle);

        return str;
    }

    public String updateAsset(String tId, Asset asset)
    {
        String str = null;
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.TID,tId);
        bundle.putParcelable(BackgroundMethods.ASSET,asset);
        // TID names the asset to change; the service sends it with the new data to
        // updateAssetByTId.
        RunMethod(BackgroundMethods.UPDATE_ASSET_TID,bundle);

        return str;
    }

    /** Requests the asset models and types of an account in the background. */
    public String getAssetModelsAndTypes(String accountTId)
    {
        String str = null;
        Bundle bundle = new Bundle();
        // Only the account id is sent; the service creates the model and type lists itself.
        bundle.putString(BackgroundMethods.ACCOUNTTID, accountTId);
        RunMethod(BackgroundMethods.GET_ASSET_MODEL_TYPE, bundle);
        return str;
    }

    /** Requests the vehicle models of an account in the background. */
    public String getVehicleModels(String accountTId)
    {
        String str = null;
        Bundle bundle = new Bundle();
        bundle.putString(BackgroundMethods.ACCOUNTTID, accountTId);
        // Its own code, 657, makes the service fill only a model list for this request.
        RunMethod(BackgroundMethods.GET_VEHICLE_MODEL, bundle);

        return str;
    }
}
