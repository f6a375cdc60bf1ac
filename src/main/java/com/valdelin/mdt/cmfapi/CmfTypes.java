package com.valdelin.mdt.cmfapi;

import java.util.HashMap;
import java.util.Map;

/**
 * CMF API defines the list of Intents available for communication with the CmfService.
 * This is the CMF API, invoke the Intents from the list below to talk to service
 *
 */
public class CmfTypes {
  /**
   * Every action string is this prefix plus a suffix; for example, ACTION_SEND_MSG is
   * "com.valdelin.mdt.cmf.action.SEND_MSG". Senders and receivers match on the exact text, so
   * changing the prefix or a suffix breaks every party that uses the old value.
   */
  private static final String CMF_ACTION = "com.valdelin.mdt.cmf.action";
  /**
   * Extra keys follow the same rule; for example, EXTRA_LAT is "com.valdelin.mdt.cmf.extra.LAT".
   */
  private static final String CMF_EXTRA = "com.valdelin.mdt.cmf.extra";

  /** Application intends to send message through the CmfService. */
  public static final String ACTION_SEND_MSG = CMF_ACTION + ".SEND_MSG";

  /** CmfService or Application can broadcast to share the message received from other end */
  public static final String ACTION_RECEIVED_MSG = CMF_ACTION + ".ACTION_RECEIVED_MSG";

  /** Intent send an navigation request reaches service. To initiate divertion intent using this */
  public static final String ACTION_NAVIGATE = CMF_ACTION + ".NAVIGATE";

  /** Application can ask CMF for new configuration  while going to CMF_CONFIG_UPDATE state */
  public static final String ACTION_CONFIG_REQUEST = CMF_ACTION + ".CONFIG_REQUEST";

  /** Application gets updated config  while comes to CMF_CONFIG_UPDATE state */
  public static final String ACTION_CONFIG_DATA = CMF_ACTION + ".CONFIG_DATA";

  /** To Send PEG message from application */
  public static final String ACTION_SEND_PEG_ACTION = CMF_ACTION + ".SEND_PEG_ACTION";

  /** To Send PEG message from application for triggering messages */
  public static final String ACTION_GENERATE_PEG_TRIGGER = CMF_ACTION + ".GENERATE_PEG_TRIGGER";

  /** To inform service about ACK request for locate received from LMU */
  public static final String ACTION_ACK_REQUEST_LMU_LOCATE = CMF_ACTION + ".ACK_REQUEST_LMU_LOCATE";

  /** To inform service about unACK request for locate received from LMU */
  public static final String ACTION_UNACK_REQUEST_LMU_LOCATE = CMF_ACTION + ".UNACK_REQUEST_LMU_LOCATE";

  /** To inform service about interest for subscription request for specified event id received from LMU */
  public static final String ACTION_REQUEST_LMU_SUBSCRIBE = CMF_ACTION + ".REQUEST_LMU_SUBSCRIBE";

  /** To inform service about connect status request received from LMU */
  public static final String ACTION_REQUEST_LMU_CONNECT_STATUS = CMF_ACTION + ".REQUEST_LMU_CONNECT_STATUS";

  /** To write LMU paramater */
  public static final String ACTION_WRITE_LMU_PARAM = CMF_ACTION + ".WRITE_LMU_PARAM";

  /** To request LMU parameter read */
  public static final String ACTION_REQUEST_LMU_PARAM = CMF_ACTION + ".REQUEST_LMU_PARAM";

  /** Service broadcast the locate message received */
  public static final String ACTION_RECEIVED_LMU_LOCATE = CMF_ACTION + ".RECEIVED_LMU_LOCATE";

  /** Service broadcast the event message received */
  public static final String ACTION_RECEIVED_LMU_EVENT = CMF_ACTION + ".RECEIVED_LMU_EVENT";

  /** Service broadcast the connect status response message received */
  public static final String ACTION_RECEIVED_LMU_CONNECT_STATUS = CMF_ACTION + ".RECEIVED_LMU_CONNECT_STATUS";

  /** Service broadcast the LMU response to read LMU parameter  */
  public static final String ACTION_RECEIVED_LMU_PARAM = CMF_ACTION + ".RECEIVED_LMU_PARAM";

  /** To inform application about new PULS updates present in the file path */
  public static final String ACTION_PULS_FILE_UPDATED = CMF_ACTION + ".ACTION_PULS_FILE_UPDATED";


  /* At times along Intent additional information is passed as Extra, this describes the keys for those extra*/

  /** CMFChannelType of the message using as Intent.putExtra */
  public static final String EXTRA_CHANNEL = CMF_EXTRA + ".CHANNEL";

  /** Payload / message using as Intent.putExtra. This is part of SEND_MSG Intent as well as RECEIVED_MSG callback*/
  public static final String EXTRA_DATA_NAME = CMF_EXTRA + ".DATA_NAME";

  /** latitude for divertion, using as Intent.putExtra */
  public static final String EXTRA_LAT = CMF_EXTRA + ".LAT";

  /** Longitude for divertion, using as Intent.putExtra */
  public static final String EXTRA_LON = CMF_EXTRA + ".LON";

  /** Name of the requested data config file */
  public static final String EXTRA_CONFIG_NAME = CMF_EXTRA + ".CONFIG_NAME";

  /** Data config file contents */
  public static final String EXTRA_CONFIG_DATA = CMF_EXTRA + ".CONFIG_DATA";

  /**
   * Each channel carries one byte code. The codes must stay distinct, because the lookup map keeps
   * only the last constant for a repeated byte.
   */
  public enum commsChannel {
    LMU_CORE((byte) 0), LMU_HA((byte) 1), PULS((byte) 2), BES_CELL((byte) 3),
    /**
     * (byte) 0xFF is -1 as a signed Java byte, so ChannelByte() returns -1 for INVALID.
     */
    INVALID((byte) (0xFF)); //This Invalid value used by CMF API Java only.

    private final byte value;

    private commsChannel(byte val) {
      value = val;
    }
    public byte ChannelByte() {
      return value;
    }

    /**
     * This map is filled after all constants exist, because enum constants are initialised before
     * the other static fields and blocks.
     */
    private static final Map<Byte, commsChannel> BYTE_TO_CHANNEL = new HashMap<>();
    static {
      for (commsChannel c : commsChannel.values()) {
        BYTE_TO_CHANNEL.put(c.value, c);
      }
    }

    /**
     * Any byte with no matching channel gives INVALID rather than null. The byte 0xFF also maps to
     * INVALID.
     */
    public static commsChannel fromByte(byte byteVal) {
      commsChannel channel = BYTE_TO_CHANNEL.get(byteVal);
      return channel != null ? channel : INVALID;
    }
  }
}
