/*
 * Runs association requests against the server for a background-task framework. RunTask picks a
 * handler by task id. Each handler reads its inputs from the given Bundle, calls the shared
 * ServerAssociationAPI, and writes its result back into that same Bundle, so the Bundle serves as
 * both request and reply. Most handlers map connect and socket timeouts to ERROR_KEY TIMEOUT_ERROR
 * and any other exception to SYSTEM_ERROR. createAssociation, terminateAssociation and
 * getSensorTIdByPersonTId catch nothing.
 */
package com.welvavex.oculus.core.mobile.association;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.association.to.Association;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class AssociationBGService implements IServiceProvider {

    /**
     * Created lazily by getServerAPI, then reused by every task run on this instance.
     */
    ServerAssociationAPI serverAssociationAPI=null;

    public AssociationBGService(){

    }

    /**
     * Dispatches by numeric task id from 101 to 114. An unknown id does nothing. Always returns
     * null, and the handlers' own return values are discarded.
     */
    @Override
    public String RunTask(int taskId, Bundle data) {
          // Each handler changes data in place, which is how results reach the caller even though
          // RunTask returns null.
          switch(taskId){
            case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_PRIMY_ID:
                getAssociationByPrimyId(data);
                break;
            case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_SECOND_ID:
                getAssociationBySecondyId(data);
                break;
            case DelegateAssociationAPI.BackgroundMethods.GET_SENSOR_TID_BY_PERSON_TID:
                getSensorTIdByPersonTId(data);
                  break;
            case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_SECOND_ID_TYPE:
                  getAssociationBySecondyIdAndType(data);
                  break;
            case DelegateAssociationAPI.BackgroundMethods.CREATE_ASSOCIATION:
                  createAssociation(data);
                  break;
            case DelegateAssociationAPI.BackgroundMethods.DELETE_ASSOCIATION:
                  deleteAssociation(data);
                  break;
            case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_PRIMARY_ID_TYPE:
                  getAssociationByPrimaryIdAndType(data);
                  break;
            case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_TERMINATE:
                  terminateAssociation(data);
                  break;
            case DelegateAssociationAPI.BackgroundMethods.UPDATE_ASSOCIATION:
                  updateAssociation(data);
                  break;
              case DelegateAssociationAPI.BackgroundMethods.GET_ASSOCIATION:
                  getAssociation(data);
                  break;
              case DelegateAssociationAPI.BackgroundMethods.GET_ASSOCIATION_BY_TID:
                  getAssociationByTId(data);
                  break;
              case DelegateAssociationAPI.BackgroundMethods.UPDATE_ASSOCIATION_PROP:
                  updateAssociationProp(data);
                  break;
              case DelegateAssociationAPI.BackgroundMethods.DELETE_AND_CREATE_ASSOCIATION:
                  deleteAndCreateNewAssociation(data);
                  break;
              case DelegateAssociationAPI.BackgroundMethods.ASSOCIATION_LIST__SECOND_ID_TYPE:
                  getAssociationListBySecondyIdAndType(data);
                  break;
              // An unmatched id leaves the Bundle untouched, so the caller sees neither a result
              // key nor ERROR_KEY.
              default:
                  break;
          }

          return null;
    }


    private String createAssociation(Bundle data){

        // Nothing is caught here, so a failure in the server call propagates out of RunTask
        // instead of setting ERROR_KEY.
        Association request=(Association)data.getParcelable("ASSOCIATION_REQUEST_OBJECT");
        String response=getServerAPI().createAssociation(request);
        data.putString("CREATE_ASSOCIATION_RESULT",response);

        return null;

    }

    private String updateAssociation(Bundle data){

        // A missing key yields null from getString, and that null is passed straight to the server
        // call.
        String tId=data.getString("TID");
        String name=data.getString("NAME");
        String desc=data.getString("DESC");
        String type=data.getString("TYPE");
        String pmryTId=data.getString("PMRYTID");
        String scdyTId=data.getString("SCDYTID");
        String startDate=data.getString("STARTDT");
        String endDate=data.getString("ENDDT");
        String lifeState=data.getString("LIFESTATE");
        try{

            String response=getServerAPI().updateAssociation(tId,name,desc,type,pmryTId,scdyTId,startDate,endDate,lifeState);
            // Written only on success. On failure the caller gets ERROR_KEY and no result key, so
            // it should check ERROR_KEY first.
            data.putString("UPDATE_ASSOCIATION_RESULT",response);


        }
        catch(SocketTimeoutException e){
            // Connect and socket timeouts give the same TIMEOUT_ERROR code. Java requires these
            // specific catches to come before catch(Exception), which would otherwise make them
            // unreachable.
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");

        }catch(ConnectTimeoutException e){
            data.putString("ERROR_KEY","TIMEOUT_ERROR");

        }
        catch(Exception e) {
            data.putString("ERROR_KEY","SYSTEM_ERROR");
        }

        return null;
    }

    private String updateAssociationProp(Bundle data){
        // Stores a boolean under the same UPDATE_ASSOCIATION_RESULT key that updateAssociation
        // fills with a String. The reader must know which task ran in order to use the matching
        // getter.
        Association request=(Association)data.getParcelable("UPDATE_REQUEST_OBJECT");
        try{
           boolean response=getServerAPI().updateAssociation(request);
            data.putBoolean("UPDATE_ASSOCIATION_RESULT",response);
            // The tId comes from the request, not the server reply, so the caller can match the
            // result to the record it sent.
            data.putString("UPDATE_ASSOCIATION_RESULT_TID",request.gettId());

        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");

        }catch(ConnectTimeoutException e){
            data.putString("ERROR_KEY","TIMEOUT_ERROR");

        }
        catch(Exception e) {
            data.putString("ERROR_KEY","SYSTEM_ERROR");
        }

        return null;
    }

    private String terminateAssociation(Bundle data){

        // No exception handling, as in createAssociation.
        String tid=data.getString("TID");
        String endDate=data.getString("ENDDT") ;
        String response=getServerAPI().terminateAssociation(tid,endDate);
       data.putString("ASSOCIATION_TERMINATE_RESPONSE_OBJECT",response);

        return null;

    }

    private String getAssociationByPrimyId(Bundle data){

        // The primary, secondary, type and sensor lookups all write to
        // ASSOCIATION_RESPONSE_OBJECT, so the task id decides what that parcelable means.
        String primaryId=data.getString("ASSOCIATION_PRIMARY_ID") ;
        try {
            Association response = getServerAPI().getAssociationByPrimyId(primaryId);
            data.putParcelable("ASSOCIATION_RESPONSE_OBJECT", response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }

        return null;

    }

    private String getAssociationBySecondyId(Bundle data){

        String secondaryId=data.getString("ASSOCIATION_SECONDARY_ID") ;
        try {
            Association response = getServerAPI().getAssociationBySecondyId(secondaryId);
            data.putParcelable("ASSOCIATION_RESPONSE_OBJECT", response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }
        return null;

    }

    private String getAssociationBySecondyIdAndType(Bundle data){

        String secondaryId=data.getString("ASSOCIATION_SECONDARY_ID") ;
        String type=data.getString("ASSOCIATION_TYPE") ;
        try {
            Association response = getServerAPI().getAssociationBySecondaryIdAndType(secondaryId, type);
            data.putParcelable("ASSOCIATION_RESPONSE_OBJECT", response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }
        return null;

    }

    private String getAssociationListBySecondyIdAndType(Bundle data){

        // Returns every match as a list under ASSOCIATION_RESPONSE_AS_LIST, the key getAssociation
        // also uses.
        String primaryId=data.getString("ASSOCIATION_SECONDARY_ID") ;
        String type=data.getString("ASSOCIATION_TYPE") ;
        try {
            ArrayList<Association> response = getServerAPI().getAssociationListBySecondaryIdAndType(primaryId, type);
            data.putParcelableArrayList("ASSOCIATION_RESPONSE_AS_LIST", response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }
        return null;

    }

    private String getAssociationByPrimaryIdAndType(Bundle data){

          String primaryId=data.getString("ASSOCIATION_PRIMARY_ID") ;
        String type=data.getString("ASSOCIATION_TYPE") ;
        try {
            Association response = getServerAPI().getAssociationByPrimaryIdAndType(primaryId, type);
            data.putParcelable("ASSOCIATION_RESPONSE_OBJECT", response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }
        return null;

    }

    private String deleteAssociation(Bundle data){

        // Reads the id from ASSOCIATION_TID, not from TID as the update and terminate handlers do.
        String tid=data.getString("ASSOCIATION_TID") ;
        try {
            boolean response = getServerAPI().deleteAssociationBytId(tid);
            // Left unset when the call throws, and Bundle.getBoolean then reads false by default.
            // Check ERROR_KEY to tell a failure from a false result.
            data.putBoolean("DELETE_ASSOCIATION_RESULT", response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }
        return null;

    }

    private String getSensorTIdByPersonTId(Bundle data){
        String personTid=data.getString("PERSON_TID");
        // Not wrapped in try/catch.
        Association response=getServerAPI().getSensorTIdByPersonTId(personTid);
        data.putParcelable("ASSOCIATION_RESPONSE_OBJECT",response);

        return null;
    }

    private void getAssociationByTId(Bundle data){
        String tId=data.getString("TID");
        Association response;
        try {
            // The catches set response to null so that it is definitely assigned for the put that
            // follows.
            response = getServerAPI().getAssociationByTId(tId);
        }
        catch (ConnectTimeoutException | SocketTimeoutException e){
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
            response = null;
        } catch (Exception e) {
            data.putString("ERROR_KEY","SYSTEM_ERROR");
            response = null;
        }
        // The result is written even on failure, as null
        data.putParcelable("ASSOCIATION_RESPONSE_OBJECT", response);
    }

    private void getAssociation(Bundle data){
        Association request=(Association)data.getParcelable("ASSOCIATION");
        String asofdate=data.getString("ASOFDT");
        ArrayList<Association> response;
        try {
            response = getServerAPI().getAssociation(request, asofdate);
        }
        catch (ConnectTimeoutException | SocketTimeoutException e){
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
            response = null;
        } catch (Exception e) {
            data.putString("ERROR_KEY","SYSTEM_ERROR");
            response = null;
        }
        // The result is written even on failure, as null
        data.putParcelableArrayList("ASSOCIATION_RESPONSE_AS_LIST", response);
    }

    /**
     * Public and declared to return Association, but it always returns null; it reports through
     * the Bundle as the private handlers do.
     */
    public Association deleteAndCreateNewAssociation(Bundle data){

        // This false is never stored on failure; UPDATE_ASSOCIATION_RESULT is written only after
        // the call returns.
        Boolean response=false;
        String tid=data.getString("TID");
        String pmryId=data.getString("ASSOCIATION_PRIMARY_ID");
        String scdyId=data.getString("ASSOCIATION_SECONDARY_ID");
        String accountTid=data.getString("ASSOCIATION_ACCOUNT_ID");
        String name=data.getString("NAME");
        String type=data.getString("TYPE");
        String startDate=data.getString("STARTDT");
        try {
            // The arguments go in the order tid, accountTid, pmryId, scdyId, name, type,
            // startDate, which is not the order the keys were read; the server method's parameters
            // must follow this order.
            response = getServerAPI().deleteAndCreateNewAssociation(tid,accountTid,pmryId, scdyId, name,type,startDate);
            data.putBoolean("UPDATE_ASSOCIATION_RESULT",response);
        }
        catch(ConnectTimeoutException e)
        {
            data.putString("ERROR_KEY","TIMEOUT_ERROR");
        }
        catch(SocketTimeoutException e){
            data.putString("ERROR_KEY", "TIMEOUT_ERROR");
        }
        catch(Exception e){
            data.putString("ERROR_KEY", "SYSTEM_ERROR");

        }
        return null;
    }

    /**
     * Builds ServerAssociationAPI on first use and caches it. If the constructor throws, the trace
     * is printed, null is returned, and the next call tries again. Inside the handlers' try
     * blocks, that null surfaces as a NullPointerException reported as SYSTEM_ERROR.
     */
    public ServerAssociationAPI getServerAPI(){
        if(serverAssociationAPI==null) {
            try {
                serverAssociationAPI= new ServerAssociationAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverAssociationAPI;
    }
}
