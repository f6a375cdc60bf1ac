package com.welvavex.oculus.core.mobile.make;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.oculus.core.mobile.make.to.Make;

import java.util.ArrayList;

/**
 * Thin front for make lookups. Unlike the person delegate, the lookup runs on the caller's thread
 * instead of being sent to MakeBGService.
 */
public class DelegateMakeAPI extends ServiceHelperBase {
	ServerMakeAPI makeAPI = null;
	long staleTime = -1;

    /**
     * @param act return action passed to the service helper
     */
    private DelegateMakeAPI(String act) {
        super(ApplicationContextProvider.getContext(), MakeBGService.class.getName(), act);
        // If ServerMakeAPI cannot be built, makeAPI stays null, and every lookup then ends in the
        // catch below and returns null.
        try {
			makeAPI = new ServerMakeAPI();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private DelegateMakeAPI() {
    	this(null);
    }

    /**
     * Method to return new instance of the Make API class
     */
    public static DelegateMakeAPI getInstance() {
        return(new DelegateMakeAPI());
    }

    /**
     * Method to return new instance of the Make API class
     */
    public static DelegateMakeAPI getInstance(String act) {
        return(new DelegateMakeAPI(act));
    }

    
    /**
     * Returns null on any failure, including a null makeAPI, or when no MAKE URL is configured. An
     * empty list means the call worked but nothing was returned.
     */
    public ArrayList<Make> lookupMakeByName(String filter)
    {
        ArrayList<Make> responseList = null;

        try
        {
            responseList = makeAPI.lookupMakeByName(filter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return responseList;
    }
    

    /***********************************************************************************************
     * Methods to be run in the background via service.
     **********************************************************************************************/
    public static class BackgroundMethods {

    }

}
