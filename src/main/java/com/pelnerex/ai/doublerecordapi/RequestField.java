/*
 * JSON key names and command strings used to build and parse socket and request messages. The
 * MSXF_ group holds the fields QueueManager reads from queue status messages: code, message,
 * messageType, data, and inside data the index, agent name, serial number and channel id. Some
 * constants share a text, so either name reads the same field.
 */
package com.pelnerex.ai.doublerecordapi;

public class RequestField {

    public static final String CMD = "cmd";
    public static final String CONTENT = "content";
    public static final String USER_ID = "userId";
    /**
     * USERNAME below holds the same "userName" text.
     */
    public static final String USER_NAME = "userName";

    public static final String CURRENT_POSITION = "currentPos";
    public static final String CMD_STREAM_PLAY_MP4 = "CMD_Stream_Play_MP4";
    public static final String CMD_STREAM_PLAY_PPT = "CMD_Stream_Play_PPT";
    public static final String CMD_SHARE_MY_DESKTOP = "CMD_Share_My_Desktop";
    public static final String ROOM_ID = "roomId";
    public static final String STATUS = "status";

    public static final String IDCARDNUM = "idcardNum";
    public static final String USERNAME = "userName";
    public static final String TITLE = "title";

    public static final String BUSINESS_CODE = "businessCode";
    public static final String INTEGRATOR_CODE = "integratorCode";
    public static final String RESERVATION_NO = "reservationNo";
    public static final String USER_NUM_INQUEUE = "userNumInQueue";
    public static final String PRODUCT_NUMBER = "productNumber";
    public static final String PRODUCT_NAME = "productName";
    public static final String BUSINESS_HALLID = "businessHallId";
    public static final String QUEUE_ID = "queueId";
    public static final String QUERY_ROUTE_INFO = "queryRouteInfo";
    public static final String AGENTID = "agentId";
    public static final String TYPE = "type";
    /**
     * MSXF_DATA below holds the same "data" text. QueueManager reads the queue payload through
     * this constant.
     */
    public static final String DATA = "data";
    public static final String MSG = "msg";

    /**
     * A value of 200 here is the only one QueueManager treats as success.
     */
    public static final String MSXF_CODE = "code";
    public static final String MSXF_DATA = "data";
    public static final String MSXF_MESSAGE = "message";
    public static final String MSXF_QUEUE_INDEX = "index";
    public static final String MSXF_SERIAL_NUMBER = "customerSerialNumber";
    public static final String MSXF_AGENT_USER_ID = "agentUserId";
    public static final String MSXF_AGENT_USER_NAME = "agentUserName";
    /**
     * Holds the key "channelId", which QueueManager requires, together with customerSerialNumber,
     * before reporting a completed agent call.
     */
    public static final String MSXF_CHANNE_LD = "channelId";
    public static final String MSXF_MESSAGE_TYPE = "messageType";



    /**
     * Command names are sent as the value of the "cmd" key, not as keys.
     */
    public static final String CMD_SIGN_RESULT = "CMD_Sign_Result";
    public static final String CMD_START_SIGN = "CMD_Start_Sign";
    public static final String SIGN_RESULT = "SignResult";
    public static final String ERROR_MSG = "errorMsg";
    public static final String ERROR_CODE = "errorCode";
    public static final String STREAM_INDEX = "mStreamIndex";

    public static final String EX_ADDRESS = "address";
    public static final String EX_IP_INFO = "ip";

}
