/*
 * Exposes one shared client for a gift service, through which an app sends presents, counts and
 * lists the gifts a user holds, reads one gift's details and accepts a gift. createInstance builds
 * the single instance with the app id, country code and language that go into every request
 * header. initPresentCore gives the communicator its server address and timeout, and
 * setPresentCoreListener registers the object that receives every result. Callers are expected to
 * follow that order, then obtain the instance through getInstance. Each of the five request
 * methods checks its input, builds headers and, where needed, a JSON body or paging parameters,
 * and hands them to ServerCommunicator with a callback. That callback turns the HTTP code and
 * parsed response into exactly one listener call.
 */
package com.linecorp.game.present.android.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.commons.extra.JsonBody;
import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.present.android.domain.ReqAcceptPresent;
import com.linecorp.game.present.android.domain.ReqSendPresent;
import com.linecorp.game.present.android.domain.ResAcceptPresent;
import com.linecorp.game.present.android.domain.ResPendingCount;
import com.linecorp.game.present.android.domain.ResPendingList;
import com.linecorp.game.present.android.domain.ResPresentMetaData;
import com.linecorp.game.present.android.domain.ResSendPresent;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.present.android.service.ServerCommunicator;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Present Android SDK Core 클래스.
 * </pre>
 */
public final class PresentCore {

    /**
     * Log tag is the fully qualified class name, shared by direct android.util.Log calls and by
     * the wrapper Log class used everywhere else.
     */
    private static final String TAG = PresentCore.class.getName();

    /**
     * singleton instance
     */
    private static PresentCore sInstance = null;
    /**
     * Monitor for the singleton field; a zero-length array works because any object can be locked.
     * The success branches of the request callbacks also synchronize on this same object.
     */
    private static final Object sInstanceLock = new Object[0];

    /**
     * variables
     */
    private ServerCommunicator serverCommunicator = null;
    /**
     * Receiver for every result. Each request method reads it on entry and again inside its
     * callback, and the callbacks call it without a null check, so it has to stay set until each
     * pending callback has run.
     */
    private PresentCoreListener presentCoreListener = null;
    /**
     * One Gson shared by all requests, both to build request entities and to parse responses. With
     * HTML escaping off, characters such as <, >, & and = are written into the JSON as they are
     * rather than as Unicode escape sequences.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * countryCode, acceptLanguage and appId are fixed when the instance is built and copied into
     * the headers of every request; none of the shown methods changes them afterwards.
     */
    private String countryCode = "";
    private String acceptLanguage = "";
    private String appId = "";
    /**
     * Set by the first successful initPresentCore call, so the server address and timeout are
     * applied once per instance. No request method checks this flag before sending.
     */
    private boolean initPresentCoreCalled = false;


    /**
     * Private, so instances come only from createInstance. It stores the header values and creates
     * the communicator, which gets no server address until initPresentCore runs.
     */
    private PresentCore(Context context, String appId, String countryCode, String acceptLanguage) {

        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
        serverCommunicator = new ServerCommunicator();
    }

    /**
     * Returns the singleton instance of the PresentCore.
     *
     * @return singleton instance
     */
    public static PresentCore getInstance() {

        // Read under the same lock that createInstance writes under. It returns null until a
        // createInstance call has stored an instance.
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * <pre>
     * 생성자 호출 이전에 생성된 객체를 얻고자 할 때 사용한다.
     * </pre>
     *
     * @return true: PresenCore 객체를 사용할 준비가 되었을 때, false: 그렇지 않을 때
     */
    public static boolean isInitialized() {

        // True once createInstance has stored an instance; nothing in this class sets the field
        // back to null, so it then stays true.
        return (sInstance != null);
    }

    /**
     * <pre>
     *      PresentCore 싱글톤 객체를 생성한다.
     *      </pre>
     *
     * @param context     Context를 위한 인자.
     * @param countryCode HTTP Header CountryCode를 설정하기 위한 인자.
     * @param appId       PresentCore를 비롯한 App의 App Id.
     * @return true: PresentCore 객체가 새롭게 생성 되었을 때, false: 그렇지 않을 때
     */
    public static boolean createInstance(Context context, String debugLevel, String appId,
                                         String countryCode, String acceptLanguage) {

        // This log line and the setDebugLevel call run on every call, before the singleton check.
        // A second createInstance therefore still changes the logging level, even though it
        // returns false and keeps the first instance's appId, countryCode and acceptLanguage.
        android.util.Log.i(TAG, "[createInstance] is called. version:" + PresentConstants.getVersion());

        /** 설정된 로깅 옵션 값에 따른 로깅 Level 적용 */
        setDebugLevel(debugLevel);

        boolean ret = false;
        // The null check and the assignment share one lock, so two threads calling at once cannot
        // both build an instance. Only the caller that actually stores the instance gets true.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new PresentCore(context, appId, countryCode, acceptLanguage);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * LogCat에 로깅하는 수준을 변경한다.
     * @param debugLevel: 로깅 수준 - HIGH, MIDDLE, LOW, NONE
     */
    private static void setDebugLevel(String debugLevel) {
        // Matching ignores case, so "high" acts like HIGH. A null or unrecognized value matches no
        // branch and leaves the current logging level unchanged; equalsIgnoreCase on a constant
        // returns false for null rather than throwing.
        android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);

        // HIGH maps to android.util.Log.DEBUG, MIDDLE to INFO and LOW to ERROR. Which messages
        // then get through is decided inside the Log wrapper.
        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(android.util.Log.DEBUG);
        }
        else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(android.util.Log.INFO);
        }
        else if ("LOW".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(android.util.Log.ERROR);
        }
        else if ("NONE".equalsIgnoreCase(debugLevel)) {
            // NONE only writes this informational line and never calls Log.setLoggingLevel, so a
            // level set by an earlier call stays in force.
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        }
    }

    /**
     * <pre>
     * 	PresentCore 초기화를 한다.
     * 	</pre>
     *
     * @param serverUrl         요청을 보낼 서버의 Url
     * @param connectionTimeout Socket 및 Connection Refuse되는 시간.
     */
    public void initPresentCore(String serverUrl, int connectionTimeout) {

        // Must run after createInstance on the instance from getInstance. Requests sent before it
        // reach a communicator whose server info has not been set.
        Log.d(TAG, "is called. serverUrl:" + serverUrl
                + ", connectionTimeout:" + connectionTimeout);

        if (serverCommunicator == null) {
            Log.e(TAG, "serverCommunicator is null.");
            return;
        }

        // Only the first call applies its URL and timeout. Later calls, even with different
        // values, only log that initialization already happened; the instance has to be created
        // anew to change them, and nothing here does that.
        if (initPresentCoreCalled == false) {
            serverCommunicator.setServerInfo(serverUrl, connectionTimeout);
            initPresentCoreCalled = true;
        }
        else {
            Log.d(TAG, "PresentCore is already initialized.");
        }

        Log.d(TAG, " is ended.");
    }

    /**
     * <pre>
     * Async 매소드 f를 결과를 받기위해 사용될 리스너를 등록한다.
     * </pre>
     *
     * @param presentCoreListener Listener로 붙일 객체
     */
    public void setPresentCoreListener(PresentCoreListener presentCoreListener) {

        Log.d(TAG, " is called. ");
        // Replaces any earlier listener. Passing null makes every request method return at its
        // first check without sending anything and without any callback.
        this.presentCoreListener = presentCoreListener;
        Log.d(TAG, " is ended.");
    }

    /**
     * <pre>
     *      Present 선물 보내기를 수행한다.
     * </pre>
     *
     * @param requestId         요청 ID
     * @param gameToken         참여 중인 유저의 게임 토큰.
     * @param contentId         해당 선물에 대한 contentId. (리소스와 연결되어 있음)
     * @param toUser            선물을 받기 원하는 유저의 Id
     */
    public void sendPresent(String requestId, String gameToken, String contentId,
                                        String toUser) {

        Log.d(TAG, "is called.");
        // With no listener there is nowhere to report, so the request is dropped silently: no
        // network call and no callback.
        if (presentCoreListener == null) {
            Log.d(TAG, "You should register Listener!");
            return;
        }

        /** 1. input parameter 체크 */
        if (requestId == null || requestId.length() <= 0
                || gameToken == null || gameToken.length() <= 0
                || contentId == null || contentId.length() <= 0
                || toUser == null || toUser.length() <= 0) {
            // A null or empty requestId, gameToken, contentId or toUser fails the check. The token
            // appears in the log only when it is null or empty; any other value is written as
            // ****.
            Log.d(TAG, "You should check your input parameter! txid:" + requestId
                    + ", gameToken:" + (gameToken == null || gameToken.isEmpty() ? gameToken : "****")
                    + "contentId:" + contentId
                    + ", toUser:" + toUser);
            // The rejection is delivered right away on the caller's thread with status 131088, a
            // null result and the caller's own requestId as the transaction id.
            presentCoreListener.onSendPresentListener(
                    131088L, "Invalid parameter.", null, requestId);
            return;
        }

        /** 2. HTTP Request 객체 생성 및 정보 세팅 */
        HttpReqParams reqParams = new HttpReqParams();

        /** HTTP Header setting */
        Map<String, String> headers = new HashMap<String, String>();
        // All five requests send the same six headers. requestId fills the request ID header, and
        // appId, countryCode and acceptLanguage come from createInstance.
        headers.put("X-LGServer-RequestID", requestId);
        headers.put("X-LGServer-AppId", appId);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-LGServer-CountryCode", countryCode);
        headers.put("X-LGServer-AcceptLanguage", acceptLanguage);
        headers.put("Content-Type", "application/json");
        reqParams.setHeaders(headers);

        /** HTTP params - entity setting */
        ReqSendPresent reqPresent = new ReqSendPresent();
        reqPresent.setContentId(contentId);
        reqPresent.setTo(toUser);
        // The ReqSendPresent holding contentId and toUser is serialized with the shared gson, so
        // the entity is the JSON that the Content-Type header announces.
        reqParams.setEntity(gson.toJson(reqPresent));
        Log.d(TAG, "Entity:" + reqParams.getEntity());

        /** 3. 입력받은 parameter로 Server Communicator에 요청 */
        serverCommunicator.sendPresent(false, requestId, reqParams, new ServerCommunicator.Listener() {

            // Called by the communicator with the transaction id, response, HTTP code and any
            // exception. Every path through it makes exactly one listener call and then ends.
            @Override
            public void onResultServer(String txid, HttpResData resData, int code, Exception e) {

                Log.d(TAG, "txid:" + txid + ", code:" + code + ", e:" + e);

                // Only HTTP 200 leads to parsing. Any other code, including other 2xx codes, goes
                // to the error branch, where the HTTP code itself becomes the status.
                if (HttpURLConnection.HTTP_OK == code) {
                    if (resData != null) {
                        Log.d(TAG, "received body:" + resData.getResBody());

                        /** 응답 Body에 대한 핸들링 */
                        if (resData.getResBody() == null) {
                            Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is :"
                                            + resData.getResBody());
                            // 131089 marks a response the client could not use; here it is a 200
                            // whose body is null.
                            presentCoreListener.onSendPresentListener(
                                    131089L, "Received an empty response ResBody(is null).",
                                    null, txid);
                            return;
                        }

                        /** 응답 Object에 json response string 매핑 */
                        ResSendPresent resSendPresent = JsonBody.parse(gson, TAG, resData.getResBody(), ResSendPresent.class);
                        // A null from JsonBody.parse is reported as 131089 with a message separate
                        // from the null-body case, and the callback stops there instead of
                        // throwing.
                        if (resSendPresent == null) {
                            presentCoreListener.onSendPresentListener(131089L, "Received an invalid response ResBody.", null, txid);
                            return;
                        }

                        /** txid확인 (Http 실패로 인해 txid가 없는 게 아닌 이상 txid가 없으면 안댐.) */
                        if (txid != null) {
                            // The txid comparison only writes a log line. A mismatch, or a null
                            // txid, does not stop the parsed result from being delivered.
                            if (txid.equals(resSendPresent.getTxid())) {
                                Log.d(TAG, "txid is same. txid:" + txid);
                            }
                            else {
                                Log.d(TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                        + resSendPresent.getTxid());
                            }
                        }
                        else {
                            Log.d(TAG, "txid is null. txid:" + txid);
                        }

                        /** 최종 reponse의 statusCode가 OK라면 정상적으로 성공 */
                        if (resSendPresent.getStatusCode() == 0L) {
                            // Status 0 counts as success here even when getData() is null. The
                            // other four requests turn status 0 with null data into 131089, but
                            // sendPresent passes the null data through.
                            Log.d(TAG, "sendPresent is successed. txid:" + txid);

                            // The success call is made while holding sInstanceLock, so it cannot
                            // overlap createInstance, getInstance or another request's success
                            // call. The error calls in this callback take no lock.
                            synchronized (sInstanceLock) {
                                presentCoreListener.onSendPresentListener(
                                        resSendPresent.getStatusCode(),
                                        resSendPresent.getStatusMessage(), resSendPresent.getData(), txid);
                            }
                        }
                        else {
                            // A nonzero server status is forwarded unchanged, with the server's
                            // message and whatever data came in the response.
                            Log.d(TAG, "sendPresent server error. resSendPresent.getStatusCode():"
                                    + resSendPresent.getStatusCode());
                            presentCoreListener.onSendPresentListener(
                                    resSendPresent.getStatusCode(),
                                    resSendPresent.getStatusMessage(), resSendPresent.getData(), txid);
                        }
                    } else { /** Received HTTP_OK and no resposne data */
                        // HTTP 200 with no response object at all is reported as 131089 with a
                        // null result.
                        Log.d(TAG, "HTTP_OK, but received httpResData:" + resData);
                        presentCoreListener.onSendPresentListener(
                                131089L, "Received an empty response data.",
                                null, txid);
                    }

                }
                else { /** res is not OK */
                    // On this path the listener's status is the HTTP code, for example 404 arrives
                    // as 404 rather than a server statusCode, and the result object is always
                    // null.
                    if (resData != null) {
                        Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"
                                + resData.getResBody());

                        // The message starts as the raw response body. For example, a body of
                        // {"statusCode":1} with an exception becomes that body, a newline, then
                        // the exception's toString.
                        String body = resData.getResBody();

                        if (e != null) {
                            Log.d(TAG, "HTTP_NOT_OK, received e:" + e.toString());
                            // If the body is null, string concatenation produces "null" and a
                            // newline followed by the exception text.
                            body += "\n" + e.toString();
                        }

                        presentCoreListener.onSendPresentListener(code, body,
                                null, txid);
                    }
                    else { /** HTTP_OK도 아닌데 응답도 없을 때 */
                        // When the response is missing, the message is the exception text if there
                        // is one, otherwise the empty string, so the listener gets a non-null
                        // message on both paths.
                        if (e != null) {
                            /** excpetion을 갖고 있는 경우 */
                            presentCoreListener.onSendPresentListener(code,
                                    e.toString(), null, txid);
                        }
                        else {
                            /** Responsed data도 없고 exception도 없을 때 */
                            presentCoreListener.onSendPresentListener(code, "",
                                    null, txid);
                        }
                    }
                }
            }
        });

        // Written once the request has been handed to the communicator. It does not mean the
        // listener has been called; that happens whenever the communicator invokes the callback.
        Log.d(TAG, "is finished.");
    }

    /**
     * <pre>
     *      유저의 보유중인 선물 수를 조회.
     *      </pre>
     *
     * @param requestId 요청 ID
     * @param gameToken 참여 중인 유저의 게임 토큰.
     */
    public void getPendingCount(String requestId, String gameToken) {

        Log.d(TAG, "is called.");
        // Same early exit as sendPresent: without a listener, nothing is sent and nothing is
        // reported.
        if (presentCoreListener == null) {
            Log.d(TAG, "You should register Listener!");
            return;
        }

        /** 1. input parameter 체크 */
        if (requestId == null || requestId.length() <= 0
                || gameToken == null || gameToken.length() <= 0) {
            // Only requestId and gameToken are required here. A null or empty value gives 131088
            // with a null result; this listener takes no transaction id, so requestId is not
            // echoed back.
            Log.d(TAG, "You should check your input parameter! txid:" + requestId
                    + ", gameToken:" + (gameToken == null || gameToken.isEmpty() ? gameToken : "****"));
            presentCoreListener.onGetPendingCountListener(
                    131088L, "Invalid parameter.", null);
            return;
        }

        /** 2. HTTP Request 객체 생성 및 정보 세팅 */
        HttpReqParams reqParams = new HttpReqParams();

        /** HTTP Header setting */
        Map<String, String> headers = new HashMap<String, String>();
        // No entity is set for this request, so only headers are sent, even though the
        // Content-Type header still names JSON.
        headers.put("X-LGServer-RequestID", requestId);
        headers.put("X-LGServer-AppId", appId);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-LGServer-CountryCode", countryCode);
        headers.put("X-LGServer-AcceptLanguage", acceptLanguage);
        headers.put("Content-Type", "application/json");
        reqParams.setHeaders(headers);

        /** 3. 입력받은 parameter로 Server Communicator에 요청 */
        serverCommunicator.getPendingCount(false, requestId, reqParams, new ServerCommunicator.Listener() {

            // Follows the sendPresent callback step by step, except that the listener receives no
            // txid and a success also needs non-null data.
            @Override
            public void onResultServer(String txid, HttpResData resData, int code, Exception e) {

                Log.d(TAG, "txid:" + txid + ", code:" + code + ", e:" + e);

                // As in sendPresent, only HTTP 200 is parsed; every other code goes straight to
                // the error branch at the bottom.
                if (HttpURLConnection.HTTP_OK == code) {
                    if (resData != null) {
                        Log.d(TAG, "received body:" + resData.getResBody());

                        /** 응답 Body에 대한 핸들링 */
                        if (resData.getResBody() == null) {
                            Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is :"
                                            + resData.getResBody());
                            presentCoreListener.onGetPendingCountListener(
                                    131089L,
                                    "Received an empty response ResBody(is null).", null);
                            return;
                        }

                        /** 응답 Object에 json response string 매핑 */
                        ResPendingCount resPendingCount = JsonBody.parse(gson, TAG, resData.getResBody(), ResPendingCount.class);
                        // A body that JsonBody.parse cannot turn into a ResPendingCount gives
                        // 131089 and ends the callback.
                        if (resPendingCount == null) {
                            presentCoreListener.onGetPendingCountListener(131089L, "Received an invalid response ResBody.", null);
                            return;
                        }

                        /** txid확인 (Http 실패로 인해 txid가 없는 게 아닌 이상 txid가 없으면 안댐.) */
                        if (txid != null) {
                            // The comparison is only logged; delivery goes on whatever
                            // resPendingCount.getTxid() holds.
                            if (txid.equals(resPendingCount.getTxid())) {
                                Log.d(TAG, "txid is same. txid:" + txid);
                            }
                            else {
                                Log.d(TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                        + resPendingCount.getTxid());
                            }
                        }
                        else {
                            Log.d(TAG, "txid is null. txid:" + txid);
                        }

                        /** 최종 reponse의 statusCode가 OK라면 정상적으로 성공 */
                        if (resPendingCount.getStatusCode() == 0L
                                && resPendingCount.getData() != null) {
                            // Reached only when status is 0 and data is present; that result is
                            // delivered while holding sInstanceLock.
                            Log.d(TAG, "sendPresent is successed. txid:" + txid);

                            synchronized (sInstanceLock) {
                                presentCoreListener.onGetPendingCountListener(
                                        resPendingCount.getStatusCode(),
                                        resPendingCount.getStatusMessage(), resPendingCount.getData());
                            }
                        }
                        else if(resPendingCount.getStatusCode() == 0L
                                && resPendingCount.getData() == null) { /** Response 성공이지만 data가 널인 경우. */
                            // Status 0 with null data is replaced by a client-side 131089, so a
                            // listener never receives status 0 together with a null count.
                            Log.d(TAG, "resGetSortedScoresWithId data is null. txid:" + txid);
                            presentCoreListener.onGetPendingCountListener(
                                    131089L, "Received an empty present data.", null);
                        }
                        else { /** 에러 statusCode를 받은 경우 */
                            // Any nonzero status is forwarded with the server's message and data,
                            // whether or not data is null.
                            Log.d(TAG, "sendPresent server error. resSendPresent.getStatusCode():"
                                    + resPendingCount.getStatusCode());
                            presentCoreListener.onGetPendingCountListener(
                                    resPendingCount.getStatusCode(),
                                    resPendingCount.getStatusMessage(), resPendingCount.getData());
                        }
                    } else { /** Received HTTP_OK and no response data */
                        // A 200 with no response object becomes 131089 with a null result.
                        Log.d(TAG, "HTTP_OK, but received httpResData:" + resData);
                        presentCoreListener.onGetPendingCountListener(
                                131089L, "Received an empty response data.", null);
                    }

                }
                else { /** res is not OK */
                    if (resData != null) {
                        Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"
                                + resData.getResBody());

                        String body = resData.getResBody();

                        if (e != null) {
                            Log.d(TAG, "HTTP_NOT_OK, received e:" + e.toString());
                            body += "\n" + e.toString();
                        }

                        // The HTTP code is the status and the result is always null. The message
                        // is the body, with the exception text added after a newline when an
                        // exception came too.
                        presentCoreListener.onGetPendingCountListener(code, body, null);
                    }
                    else { /** HTTP_OK도 아닌데 응답도 없을 때 */
                        // With no response, the message is the exception text, or an empty string
                        // when there is no exception either.
                        if (e != null) {
                            /** excpetion을 갖고 있는 경우 */
                            presentCoreListener.onGetPendingCountListener(code, e.toString(), null);
                        }
                        else {
                            /** Responsed data도 없고 exception도 없을 때 */
                            presentCoreListener.onGetPendingCountListener(code, "", null);
                        }
                    }
                }
            }
        });

        // The callback may run before or after this line, depending on when the communicator calls
        // it.
        Log.d(TAG, "is finished.");
    }

    /**
     * <pre>
     *      개별 선물에 대한 선물 정보 조회
     *      </pre>
     *
     * @param requestId 요청 ID
     * @param gameToken 참여 중인 유저의 게임 토큰.
     * @param presentId (수신한) 선물의 presentId
     */
    public void getPresentMetadata(String requestId, String gameToken, String presentId) {

        Log.d(TAG, "is called.");
        // Without a listener the request is neither sent nor reported.
        if (presentCoreListener == null) {
            Log.d(TAG, "You should register Listener!");
            return;
        }

        /** 1. input parameter 체크 */
        if (requestId == null || requestId.length() <= 0
                || gameToken == null || gameToken.length() <= 0
                || presentId == null || presentId.length() <= 0) {
            // presentId must also be non-empty, but this log line shows only requestId and the
            // masked token. The rejection reaches the listener as 131088 with a null result.
            Log.d(TAG, "You should check your input parameter! txid:" + requestId
                    + ", gameToken:" + (gameToken == null || gameToken.isEmpty() ? gameToken : "****"));
            presentCoreListener.onGetPresentMetaData(
                    131088L, "Invalid parameter.", null);
            return;
        }

        /** 2. HTTP Request 객체 생성 및 정보 세팅 */
        HttpReqParams reqParams = new HttpReqParams();

        /** HTTP Header setting */
        Map<String, String> headers = new HashMap<String, String>();
        // Same six headers as the other requests; presentId is not among them.
        headers.put("X-LGServer-RequestID", requestId);
        headers.put("X-LGServer-AppId", appId);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-LGServer-CountryCode", countryCode);
        headers.put("X-LGServer-AcceptLanguage", acceptLanguage);
        headers.put("Content-Type", "application/json");
        reqParams.setHeaders(headers);

        /** 3. 입력받은 parameter로 Server Communicator에 요청 */
        serverCommunicator.getPresentMetaData(false, requestId, presentId, reqParams,
                new ServerCommunicator.Listener() {

                    // presentId goes to the communicator as its own argument, not in the headers
                    // or an entity, so where it lands in the request is decided inside
                    // ServerCommunicator. The callback follows the getPendingCount flow with
                    // ResPresentMetaData.
                    @Override
                    public void onResultServer(String txid, HttpResData resData,
                            int code, Exception e) {

                        Log.d(TAG, "txid:" + txid + ", code:" + code + ", e:"
                                + e);

                        // Codes other than 200 skip parsing and go to the error branch, with the
                        // HTTP code as the status.
                        if (HttpURLConnection.HTTP_OK == code) {
                            if (resData != null) {
                                Log.d(TAG, "received body:" + resData.getResBody());

                                /** 응답 Body에 대한 핸들링 */
                                if (resData.getResBody() == null) {
                                    Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is :"
                                                    + resData.getResBody());
                                    presentCoreListener.onGetPresentMetaData(
                                            131089L,
                                            "Received an empty response ResBody(is null).", null);
                                    return;
                                }

                                /** 응답 Object에 json response string 매핑 */
                                ResPresentMetaData resPresentMetaData = JsonBody.parse(gson, TAG, resData.getResBody(), ResPresentMetaData.class);
                                // An unparseable body gives 131089 and ends the callback before
                                // any status check.
                                if (resPresentMetaData == null) {
                                    presentCoreListener.onGetPresentMetaData(131089L, "Received an invalid response ResBody.", null);
                                    return;
                                }

                                /** txid확인 (Http 실패로 인해 txid가 없는 게 아닌 이상 txid가 없으면 안댐.) */
                                if (txid != null) {
                                    // Only logged; a mismatched or null txid still lets the result
                                    // through.
                                    if (txid.equals(resPresentMetaData.getTxid())) {
                                        Log.d(TAG, "txid is same. txid:" + txid);
                                    } else {
                                        Log.d(TAG, "txid is NOT same. txid:" + txid
                                                        + ", resTxid:"
                                                        + resPresentMetaData.getTxid());
                                    }
                                } else {
                                    Log.d(TAG, "txid is null. txid:" + txid);
                                }

                                /** 최종 reponse의 statusCode가 OK라면 정상적으로 성공 */
                                if (resPresentMetaData.getStatusCode() == 0L
                                        && resPresentMetaData.getData() != null) {
                                    // Status 0 with non-null data is the only success path; it is
                                    // delivered while holding sInstanceLock.
                                    Log.d(TAG, "sendPresent is successed. txid:" + txid);

                                    synchronized (sInstanceLock) {
                                        presentCoreListener.onGetPresentMetaData(resPresentMetaData.getStatusCode(),
                                                resPresentMetaData.getStatusMessage(), resPresentMetaData.getData());
                                    }
                                }
                                else if(resPresentMetaData.getStatusCode() == 0L
                                        && resPresentMetaData.getData() == null) { /** Response 성공이지만 data가 널인 경우. */
                                            // Status 0 without data is reported as 131089, so
                                            // callers can treat status 0 as a guarantee that
                                            // metadata is present.
                                            Log.d(TAG, "resGetSortedScoresWithId data is null. txid:" + txid);
                                            presentCoreListener.onGetPresentMetaData(
                                                    131089L, "Received an empty present data.", null);
                                }
                                else { /** 에러 statusCode를 받은 경우 */
                                            // A nonzero server status is forwarded unchanged with
                                            // its message and data.
                                            Log.d(TAG, "sendPresent server error. resSendPresent.getStatusCode():"
                                                    + resPresentMetaData.getStatusCode());
                                            presentCoreListener.onGetPresentMetaData(resPresentMetaData.getStatusCode(),
                                                    resPresentMetaData.getStatusMessage(), resPresentMetaData.getData());
                                }
                            } else { /** Received HTTP_OK and no response data */
                                Log.d(TAG, "HTTP_OK, but received httpResData:"
                                        + resData);
                                presentCoreListener.onGetPresentMetaData(
                                        131089L, "Received an empty response data.",
                                        null);
                            }

                        } else { /** res is not OK */
                            // The result is null on every non-200 path; the message is the body,
                            // plus a newline and the exception text when there is one.
                            if (resData != null) {
                                Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"
                                                + resData.getResBody());

                                String body = resData.getResBody();

                                if (e != null) {
                                    Log.d(TAG, "HTTP_NOT_OK, received e:" + e.toString());
                                    body += "\n" + e.toString();
                                }

                                presentCoreListener.onGetPresentMetaData(code, body, null);
                            } else { /** HTTP_OK도 아닌데 응답도 없을 때 */
                                // With no response, the message is the exception text, or the
                                // empty string when there is no exception.
                                if (e != null) {
                                    /** excpetion을 갖고 있는 경우 */
                                    presentCoreListener.onGetPresentMetaData(code, e.toString(), null);
                                } else {
                                    /** Responsed data도 없고 exception도 없을 때 */
                                    presentCoreListener.onGetPresentMetaData(code, "", null);
                                }
                            }
                        }
                    }
                });

        // Written after the hand-off; the listener result comes only through the callback above.
        Log.d(TAG, "is finished.");
    }

    /**
     * <pre>
     *      유저의 선물 보유중인 선물 정보 리스트 조회
     *      </pre>
     *
     * @param requestId 요청 ID
     * @param gameToken 참여 중인 유저의 게임 토큰.
     * @param start     선물 정보를 얻고자하는 시작 방의 index
     * @param count     선물 정보를 얻고자하는 시작 index로부터의 메시지의 수
     */
    public void getPendingList(String requestId, String gameToken, int start, int count) {

        Log.d(TAG, "is called.");
        // Without a listener the request is neither sent nor reported.
        if (presentCoreListener == null) {
            Log.d(TAG, "You should register Listener!");
            return;
        }

        /** 1. input parameter 체크 */
        if (requestId == null || requestId.length() <= 0 || gameToken == null
                || gameToken.length() <= 0) {
            // Only requestId and gameToken are checked. start and count are never rejected here;
            // they only decide below whether paging parameters are sent.
            Log.d(TAG, "You should check your input parameter! txid:" + requestId
                    + ", gameToken:" + (gameToken == null || gameToken.isEmpty() ? gameToken : "****")
                    + "startIdx:" + start + ", count:"
                    + count);
            presentCoreListener.onGetPendingList(
                    131088L, "Invalid parameter.", null);
            return;
        }

        /** 2. HTTP Request 객체 생성 및 정보 세팅 */
        HttpReqParams reqParams = new HttpReqParams();

        /** HTTP Header setting */
        Map<String, String> headers = new HashMap<String, String>();
        // Same six headers as the other requests; the paging values, when used, go in request
        // parameters instead.
        headers.put("X-LGServer-RequestID", requestId);
        headers.put("X-LGServer-AppId", appId);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-LGServer-CountryCode", countryCode);
        headers.put("X-LGServer-AcceptLanguage", acceptLanguage);
        headers.put("Content-Type", "application/json");
        reqParams.setHeaders(headers);

        /** HTTP Params setting */
        if (start < 0 || count <= 0) {
            // A negative start, or a count of zero or less, sends no paging parameters, which this
            // log line calls getting the whole list. For example, start -1 with count 10, or start
            // 5 with count 0, sends neither value.
            Log.d(TAG, "get All PendingList! startIdx:" + start + ", count:" + count);
        }
        else {
            // Both values are sent as decimal strings, for example start 0 and count 20 become "0"
            // and "20". Only a pair that passed the check reaches here, so one is never sent
            // without the other.
            Map<String, String> params = new HashMap<String, String>();
            params.put("start", Integer.toString(start));
            params.put("count", Integer.toString(count));
            reqParams.setParams(params);
        }

        /** 3. 입력받은 parameter로 Server Communicator에 요청 */
        serverCommunicator.getPendingList(false, requestId, reqParams, new ServerCommunicator.Listener() {

            // Same flow as the getPendingCount callback, mapping the body to ResPendingList and
            // again requiring non-null data for a success.
            @Override
            public void onResultServer(String txid, HttpResData resData, int code, Exception e) {

                Log.d(TAG, "txid:" + txid + ", code:" + code + ", e:" + e);

                if (HttpURLConnection.HTTP_OK == code) {
                    if (resData != null) {
                        Log.d(TAG, "received body:" + resData.getResBody());

                        /** 응답 Body에 대한 핸들링 */
                        if (resData.getResBody() == null) {
                            Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is :"
                                            + resData.getResBody());
                            presentCoreListener.onGetPendingList(
                                    131089L,
                                    "Received an empty response ResBody(is null).", null);
                            return;
                        }

                        /** 응답 Object에 json response string 매핑 */
                        ResPendingList resPendingList = JsonBody.parse(gson, TAG, resData.getResBody(), ResPendingList.class);
                        // A body that cannot be mapped gives 131089 and ends the callback.
                        if (resPendingList == null) {
                            presentCoreListener.onGetPendingList(131089L, "Received an invalid response ResBody.", null);
                            return;
                        }

                        /** txid확인 (Http 실패로 인해 txid가 없는 게 아닌 이상 txid가 없으면 안댐.) */
                        if (txid != null) {
                            // Only logged; delivery does not depend on the txid matching.
                            if (txid.equals(resPendingList.getTxid())) {
                                Log.d(TAG, "txid is same. txid:" + txid);
                            }
                            else {
                                Log.d(TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                        + resPendingList.getTxid());
                            }
                        }
                        else {
                            Log.d(TAG, "txid is null. txid:" + txid);
                        }

                        /** 최종 reponse의 statusCode가 OK라면 정상적으로 성공 */
                        if (resPendingList.getStatusCode() == 0L
                                && resPendingList.getData() != null) {
                            // Status 0 with a non-null list is the success path, delivered while
                            // holding sInstanceLock.
                            Log.d(TAG, "sendPresent is successed. txid:" + txid);

                            synchronized (sInstanceLock) {
                                presentCoreListener.onGetPendingList(
                                        resPendingList.getStatusCode(),
                                        resPendingList.getStatusMessage(), resPendingList.getData());
                            }
                        }
                        else if(resPendingList.getStatusCode() == 0L
                                && resPendingList.getData() == null) { /** Response 성공이지만 data가 널인 경우. */
                            // Status 0 with no list becomes 131089, so a listener never sees
                            // status 0 with a null list.
                            Log.d(TAG, "resGetSortedScoresWithId data is null. txid:" + txid);
                            presentCoreListener.onGetPendingList(
                                    131089L, "Received an empty present data.", null);
                        }
                        else { /** 에러 statusCode를 받은 경우 */
                            // Any nonzero status is forwarded with the server's message and data.
                            Log.d(TAG, "sendPresent server error. resSendPresent.getStatusCode():"
                                    + resPendingList.getStatusCode());
                            presentCoreListener.onGetPendingList(
                                    resPendingList.getStatusCode(),
                                    resPendingList.getStatusMessage(), resPendingList.getData());
                        }
                    } else { /** Received HTTP_OK and no response data */
                        Log.d(TAG, "HTTP_OK, but received httpResData:" + resData);
                        presentCoreListener.onGetPendingList(
                                131089L, "Received an empty response data.", null);
                    }

                }
                else { /** res is not OK */
                    // Non-200 with a response: the HTTP code becomes the status and the result is
                    // null.
                    if (resData != null) {
                        Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"
                                + resData.getResBody());

                        String body = resData.getResBody();

                        if (e != null) {
                            Log.d(TAG, "HTTP_NOT_OK, received e:" + e.toString());
                            body += "\n" + e.toString();
                        }

                        // The message is the body, plus a newline and the exception text when an
                        // exception was reported as well.
                        presentCoreListener.onGetPendingList(code, body, null);
                    }
                    else { /** HTTP_OK도 아닌데 응답도 없을 때 */
                        // With no response, the message is the exception text, or the empty string
                        // when there is none.
                        if (e != null) {
                            /** excpetion을 갖고 있는 경우 */
                            presentCoreListener.onGetPendingList(code, e.toString(), null);
                        }
                        else {
                            /** Responsed data도 없고 exception도 없을 때 */
                            presentCoreListener.onGetPendingList(code, "", null);
                        }
                    }
                }
            }
        });

        // Written after the hand-off to the communicator, not after the result arrives.
        Log.d(TAG, "is finished.");
    }

    /**
     * <pre>
     *      (보유중인) 선물을 수락 및 받기
     *      </pre>
     *
     * @param requestId 요청 ID
     * @param gameToken 참여 중인 유저의 게임 토큰.
     * @param receivedPresentId      (수신한) 선물 id
     */
    public void acceptPresent(String requestId, String gameToken, String receivedPresentId) {

        Log.d(TAG, "is called.");
        // Without a listener the request is neither sent nor reported.
        if (presentCoreListener == null) {
            Log.d(TAG, "You should register Listener!");
            return;
        }

        /** 1. input parameter 체크 */
        if (requestId == null || requestId.length() <= 0
                || gameToken == null || gameToken.length() <= 0
                || receivedPresentId == null || receivedPresentId.length() <= 0) {
            // receivedPresentId is checked along with requestId and gameToken. The rejection
            // callback echoes the caller's requestId in the txid position, as sendPresent does.
            Log.d(TAG, "You should check your input parameter! txid:" + requestId
                    + ", gameToken:" + (gameToken == null || gameToken.isEmpty() ? gameToken : "****")
                    + "receivedPresentId:" + receivedPresentId);
            presentCoreListener.onAcceptPresentListener(
                    131088L, "Invalid parameter.", null, requestId);
            return;
        }

        /** 2. HTTP Request 객체 생성 및 정보 세팅 */
        HttpReqParams reqParams = new HttpReqParams();

        /** HTTP Header setting */
        Map<String, String> headers = new HashMap<String, String>();
        // Same six headers as every other request.
        headers.put("X-LGServer-RequestID", requestId);
        headers.put("X-LGServer-AppId", appId);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("X-LGServer-CountryCode", countryCode);
        headers.put("X-LGServer-AcceptLanguage", acceptLanguage);
        headers.put("Content-Type", "application/json");
        reqParams.setHeaders(headers);

        /** HTTP params - entity setting */
        ReqAcceptPresent reqAccept = new ReqAcceptPresent();
        // The gift's id travels only inside the ReqAcceptPresent JSON entity, serialized with the
        // shared gson.
        reqAccept.setId(receivedPresentId);
        reqParams.setEntity(gson.toJson(reqAccept));
        Log.d(TAG, "Entity:" + reqParams.getEntity());

        /** 3. 입력받은 parameter로 Server Communicator에 요청 */
        serverCommunicator.acceptPresent(false, requestId, reqParams, new ServerCommunicator.Listener() {

            // Follows the getPresentMetadata flow with ResAcceptPresent, except that txid is
            // passed back as the last listener argument on every path.
            @Override
            public void onResultServer(String txid, HttpResData resData, int code, Exception e) {

                Log.d(TAG, "txid:" + txid + ", code:" + code + ", e:" + e);

                // Only HTTP 200 is parsed; any other code is reported in the error branch with the
                // HTTP code as the status.
                if (HttpURLConnection.HTTP_OK == code) {
                    if (resData != null) {
                        Log.d(TAG, "received body:" + resData.getResBody());

                        /** 응답 Body에 대한 핸들링 */
                        if (resData.getResBody() == null) {
                            Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is :"
                                            + resData.getResBody());
                            presentCoreListener.onAcceptPresentListener(
                                    131089L,
                                    "Received an empty response ResBody(is null).", null, txid);
                            return;
                        }

                        /** 응답 Object에 json response string 매핑 */
                        ResAcceptPresent resAcceptPresent = JsonBody.parse(gson, TAG, resData.getResBody(), ResAcceptPresent.class);
                        // An unparseable body gives 131089, with the callback's txid, and ends the
                        // callback.
                        if (resAcceptPresent == null) {
                            presentCoreListener.onAcceptPresentListener(131089L, "Received an invalid response ResBody.", null, txid);
                            return;
                        }

                        /** txid확인 (Http 실패로 인해 txid가 없는 게 아닌 이상 txid가 없으면 안댐.) */
                        if (txid != null) {
                            // Only logged; a mismatch does not stop delivery.
                            if (txid.equals(resAcceptPresent.getTxid())) {
                                Log.d(TAG, "txid is same. txid:" + txid);
                            }
                            else {
                                Log.d(TAG, "txid is NOT same. txid:" + txid + ", resTxid:"
                                        + resAcceptPresent.getTxid());
                            }
                        }
                        else {
                            Log.d(TAG, "txid is null. txid:" + txid);
                        }

                        /** 최종 reponse의 statusCode가 OK라면 정상적으로 성공 */
                        if (resAcceptPresent.getStatusCode() == 0L
                            && resAcceptPresent.getData() != null) {
                            // Status 0 with non-null data is the only success path for accepting a
                            // gift.
                            Log.d(TAG, "sendPresent is successed. txid:" + txid);

                            // The success call holds sInstanceLock, like the other requests'
                            // success calls; error calls are made without it.
                            synchronized (sInstanceLock) {
                                presentCoreListener.onAcceptPresentListener(
                                        resAcceptPresent.getStatusCode(),
                                        resAcceptPresent.getStatusMessage(), resAcceptPresent.getData(), txid);
                            }
                        }
                        else if(resAcceptPresent.getStatusCode() == 0L
                            && resAcceptPresent.getData() == null) { /** Response 성공이지만 data가 널인 경우. */
                            // Status 0 with null data is replaced by 131089 and a null result.
                            Log.d(TAG, "resGetSortedScoresWithId data is null. txid:" + txid);
                            presentCoreListener.onAcceptPresentListener(
                                    131089L, "Received an empty present data.", null, txid);
                        }
                        else { /** 에러 statusCode를 받은 경우 */
                            // A nonzero server status is forwarded unchanged with the server's
                            // message, data and txid.
                            Log.d(TAG, "sendPresent server error. resSendPresent.getStatusCode():"
                                    + resAcceptPresent.getStatusCode());
                            presentCoreListener.onAcceptPresentListener(
                                    resAcceptPresent.getStatusCode(),
                                    resAcceptPresent.getStatusMessage(), resAcceptPresent.getData(), txid);
                        }
                    } else { /** Received HTTP_OK and no response data */
                        Log.d(TAG, "HTTP_OK, but received httpResData:" + resData);
                        presentCoreListener.onAcceptPresentListener(
                                131089L, "Received an empty response data.", null, txid);
                    }

                }
                else { /** res is not OK */
                    // Non-200 with a response: the HTTP code is the status, and the result passed
                    // to the listener is null.
                    if (resData != null) {
                        Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:"
                                + resData.getResBody());

                        String body = resData.getResBody();

                        if (e != null) {
                            Log.d(TAG, "HTTP_NOT_OK, received e:" + e.toString());
                            body += "\n" + e.toString();
                        }

                        // The message is the raw body, extended with a newline and the exception
                        // text when an exception came with it.
                        presentCoreListener.onAcceptPresentListener(code, body, null, txid);
                    }
                    else { /** HTTP_OK도 아닌데 응답도 없을 때 */
                        // With no response, the message is the exception text, or an empty string
                        // when there is no exception.
                        if (e != null) {
                            /** excpetion을 갖고 있는 경우 */
                            presentCoreListener.onAcceptPresentListener(code, e.toString(), null, txid);
                        }
                        else {
                            /** Responsed data도 없고 exception도 없을 때 */
                            presentCoreListener.onAcceptPresentListener(code, "", null, txid);
                        }
                    }
                }
            }
        });

        // The method returns once the request is handed off; its outcome reaches the caller only
        // through onAcceptPresentListener.
        Log.d(TAG, "is finished.");
    }
}
