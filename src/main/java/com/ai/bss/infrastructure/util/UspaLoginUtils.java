/*
 * Calls a remote user-management service over HTTP. It logs in, keeps the session cookie and the
 * user's org and user codes in static fields, and sends that cookie on later menu, operator,
 * password and role requests. login must run before the other calls can send a valid cookie;
 * getUserMenuList does this itself when no cookie is stored yet. Each request parses the JSON
 * reply. When CODE is not "0" and MESSAGE is "NOLOGIN", the request logs in again and, except in
 * resetPassWord, repeats itself recursively. The login methods throw service errors as
 * BaseException, while the other methods catch them and return whatever they hold so far.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class UspaLoginUtils {
    private final static Logger log = LoggerFactory.getLogger(UspaLoginUtils.class);
    /**
     * Login state is static, so one login serves every caller in the JVM, and a new login by any
     * caller replaces it.
     */
    private static String loginUrl;
    private static String sessionId;
    private static String sign;
    private static String userCode;
    private static String userName;
    private static String orgCode;
    private static String cookie;

    /**
     * Posts the credentials as form fields and returns the raw reply. On success it also stores
     * the session id, sign, org code and user code that the other methods send.
     */
    public static String login(String uspaLoginUrl, String userName, String passWord, String uspaLoginVerCode) {
        loginUrl = uspaLoginUrl;
        String returnStr = "";
        Map<String, String> data = new HashMap<>();
        data.put("userCode", userName);
        data.put("passWord", passWord);
        data.put("vercode", uspaLoginVerCode);

        String userInfo = "";
        try {
            userInfo = HttpServiceUtil.sendPost(uspaLoginUrl, data, Charset.forName("UTF-8"));
            log.debug("############################ login   userInfo====" + userInfo);
            if (StringUtils.isEmpty(userInfo)) {
                throw new BaseException("10010", "服务异常");
            }

            JSONObject userJson = JSONObject.parseObject(userInfo);
            if (userJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            String code = userJson.getString("CODE");
            // A missing CODE counts as failure, and the service's MESSAGE becomes the exception
            // message.
            if (!"0".equals((code == null ? "" : code))) {
                throw new BaseException("10010", userJson.getString("MESSAGE"));
            }
            returnStr = userJson.getString("RESULT");
            // RESULT holds a JSON document encoded as a string, so it is parsed a second time.
            JSONObject uspaInfoJson = JSONObject.parseObject(returnStr);
            sessionId = uspaInfoJson.getString("GLOBAL_SESSION_ID");
            sign = uspaInfoJson.getString("GLOBAL_SIGN");
            orgCode = uspaInfoJson.getString("ORGANIZE_CODE");
            userName = uspaInfoJson.getString("NAME");
            userCode = uspaInfoJson.getString("CODE");
            // For example, session id abc and sign xyz give the header value session_id=abc;
            // sign=xyz.
            cookie = "session_id=" + sessionId + "; sign=" + sign;
            return userInfo;
        } catch (BaseException e) {
            throw new BaseException("10010", e.getMessage());
        }
    }

    /**
     * Logs in to a token-based endpoint, then fetches the user's profile with that token and
     * returns the profile JSON with the token added under data.accessToken. It sets loginUrl but
     * not the cookie or the user fields.
     */
    public static String loginIotSec(String uspaLoginUrl, String userInfoUrl, String userName, String passWord, String uspaLoginVerCode) {
        loginUrl = uspaLoginUrl;
        Map<String, String> data = new HashMap<>();
        data.put("userCode", userName);
        data.put("passWord", passWord);
        data.put("vercode", uspaLoginVerCode);
        data.put("username", userName);
        data.put("password", passWord);
        // The credentials are sent twice, once under each style of field name.
        data.put("code", uspaLoginVerCode);

        String userInfo = "";
        JSONObject userJsonObj = new JSONObject();
        try {
            String url = uspaLoginUrl + "?saveLogin:false";
            userInfo = HttpServiceUtil.sendPost(url, data, Charset.forName("UTF-8"));
            log.debug("############################ login   userInfo====" + userInfo);
            if (StringUtils.isEmpty(userInfo)) {
                throw new BaseException("10010", "服务异常");
            }

            JSONObject userJson = JSONObject.parseObject(userInfo);
            if (userJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            String code = userJson.getString("code");
            // Success here is a lowercase code equal to "200", unlike the "0" CODE that login
            // checks, and the token is read from result.
            if (!"200".equals((code == null ? "" : code))) {
                throw new BaseException("10010", userJson.getString("MESSAGE"));
            }
            String accessToken = userJson.getString("result");
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("accessToken", accessToken);
            // The profile request carries the token in an accessToken header and decodes the reply
            // with the platform default charset.
            String responseStr = HttpServiceUtil.sendGet(userInfoUrl, headerMap, Charset.defaultCharset());
            userJsonObj = JSONObject.parseObject(responseStr);
            // The profile reply must contain a data object, because the token is written into it.
            userJsonObj.getJSONObject("data").put("accessToken", accessToken);
        } catch (BaseException e) {
            throw new BaseException("10010", e.getMessage());
        }
        return userJsonObj.toString();
    }

    /**
     * Fetches the logged-in user's menu for the stored org code and returns the raw reply, logging
     * in first when no cookie is stored.
     */
    public static String getUserMenuList(String uspaLoginUrl, String userName, String passWord, String uspaLoginVerCode, String uspaProcessUrl) {

        // StringUtils.isEmpty treats null and "" alike, so the first call in the JVM logs in.
        if (StringUtils.isEmpty(cookie)) {
            login(uspaLoginUrl, userName, passWord, uspaLoginVerCode);
        }
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map<String, String> data = new HashMap<>();
        boolean resultValue = true;
        data.put("init_method", "com.wframe.usermanager.services.impl.QueryMenuByUser");
        data.put("root_module", orgCode);
        data.put("userCode", userCode);
        String userMenuInfo = "";
        try {
            userMenuInfo = HttpServiceUtil.sendPost(uspaProcessUrl, data, Charset.forName("UTF-8"), header);
            if (StringUtils.isEmpty(userMenuInfo)) {
                throw new BaseException("10010", "服务异常");
            }
            JSONObject userMenuJson = JSONObject.parseObject(userMenuInfo);
            if (userMenuJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            String code = userMenuJson.getString("CODE");
            // Only a NOLOGIN reply triggers a new login and a recursive retry, which builds a
            // fresh header from the refreshed cookie. Any other non-zero code is returned
            // unchanged in the reply.
            if (!"0".equals(code == null ? "" : code) && "NOLOGIN".equals(userMenuJson.getString("MESSAGE"))) {
                login(uspaLoginUrl, userName, passWord, uspaLoginVerCode);
                userMenuInfo = getUserMenuList(uspaLoginUrl, userName, passWord, uspaLoginVerCode, uspaProcessUrl);
            }
        } catch (BaseException e) {
            // If the reply is empty or the re-login fails, the error is swallowed here and the
            // caller gets "" or the last reply received.
            resultValue = false;
        }
        return userMenuInfo;
    }

    /**
     * Creates an operator from the JSON in userOperatorDto and returns the raw reply. Unlike
     * getUserMenuList, it sends whatever cookie is stored without logging in first.
     */
    public static String createOperator(String uspaLoginUrl, String userName, String passWord, String uspaLoginVerCode, String userOperatorDto, String uspaCreateOperatorUrl) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map data = new HashMap<>();
        String userInfo = "";
        try {
            data.put("validation_method", "com.wframe.usermanager.services.valid.OperatorCreateValidator");
            // The DTO is placed under ins_value as a parsed JSON object rather than as the
            // original string.
            data.put("ins_value", JSONObject.parseObject(userOperatorDto));
            userInfo = HttpServiceUtil.sendPost(uspaCreateOperatorUrl, data, Charset.forName("UTF-8"), header);
            if (StringUtils.isEmpty(userInfo)) {
                throw new BaseException("10010", "服务异常");
            }
            JSONObject userInfoJson = JSONObject.parseObject(userInfo);
            if (userInfoJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            String code = userInfoJson.getString("CODE");
            // Follows the same NOLOGIN rule as getUserMenuList: log in again and repeat the whole
            // call with the new cookie.
            if (!"0".equals(code == null ? "" : code) && "NOLOGIN".equals(userInfoJson.getString("MESSAGE"))) {
                login(uspaLoginUrl, userName, passWord, uspaLoginVerCode);
                userInfo = createOperator(uspaLoginUrl, userName, passWord, uspaLoginVerCode, userOperatorDto, uspaCreateOperatorUrl);
            }
        } catch (BaseException e) {
            log.error("创建uspa用户失败");
        }
        return userInfo;
    }

    /**
     * Changes a user's password and returns the service's CODE rather than the reply body. "0"
     * means success, and "" means the request failed before a code was read.
     */
    public static String changePassWord(String uspaLoginUrl, String userName, String passWord, String uspaLoginVerCode, String changeUserId, String oldPassWord, String newPassWord, String changePasswordUrl) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map data = new HashMap<>();
        String userInfo = "";
        String code = "";
        try {
            data.put("validation_method", "com.wframe.usermanager.services.valid.OperatorUpdatePasswordValidator");
            Map updValueMap = new HashMap<>();
            updValueMap.put("PASSWORD", newPassWord);
            updValueMap.put("RECENT_PASSWORD", oldPassWord);
            updValueMap.put("CHG_PASSWD_FLAG", "1");
            data.put("upd_value", updValueMap);
            // The id is inserted unquoted, so a changeUserId of 42 gives the condition text
            // {"ID":42}.
            data.put("condition", "{\"ID\":" + changeUserId + "}");
            userInfo = HttpServiceUtil.sendPost(changePasswordUrl, data, Charset.forName("UTF-8"), header);
            if (StringUtils.isEmpty(userInfo)) {
                throw new BaseException("10010", "服务异常");
            }

            JSONObject userInfoJson = JSONObject.parseObject(userInfo);
            if (userInfoJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            code = userInfoJson.getString("CODE");
            if (!"0".equals(code == null ? "" : code) && "NOLOGIN".equals(userInfoJson.getString("MESSAGE"))) {
                login(uspaLoginUrl, userName, passWord, uspaLoginVerCode);
                // On retry, the returned code comes from the repeated call.
                code = changePassWord(uspaLoginUrl, userName, passWord, uspaLoginVerCode, changeUserId, oldPassWord, newPassWord, changePasswordUrl);
            }
        } catch (BaseException e) {
            log.error("修改密码失败");
        }
        return code;
    }

    /**
     * Resets the password of the user whose id is resetUserId and returns the service's CODE, or
     * "" if the request failed before a code was read.
     */
    public static String resetPassWord(String uspaLoginUrl, String userName, String passWord, String uspaLoginVerCode, String resetUserId, String passwordResetUrl) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        Map data = new HashMap<>();
        String code = "";
        String userInfo = "";
        try {
            data.put("condition", "{\"ID\":" + resetUserId + "}");
            userInfo = HttpServiceUtil.sendPost(passwordResetUrl, data, Charset.forName("UTF-8"), header);
            if (StringUtils.isEmpty(userInfo)) {
                throw new BaseException("10010", "服务异常");
            }

            JSONObject userInfoJson = JSONObject.parseObject(userInfo);
            if (userInfoJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            code = userInfoJson.getString("CODE");
            // On NOLOGIN it logs in again without repeating the reset, so the failing code is
            // returned and the caller must call again to reset with the new cookie.
            if (!"0".equals(code == null ? "" : code) && "NOLOGIN".equals(userInfoJson.getString("MESSAGE"))) {
                login(uspaLoginUrl, userName, passWord, uspaLoginVerCode);
            }
        } catch (BaseException e) {
            log.error("重置密码失败");
        }
        return code;
    }

    /**
     * Binds roles to an operator. The DTO JSON is parsed and sent as the whole request data, and
     * the raw reply is returned with the same NOLOGIN retry as createOperator.
     */
    public static String bindRule(String uspaLoginUrl, String userName, String passWord, String uspaLoginVerCode, String userOperatorBindRuleDto, String uspaBindOperatorRoleUrl) {
        Map<String, String> header = new HashMap<>();
        header.put("Cookie", cookie);
        String bindRuleInfo = "";
        try {
            bindRuleInfo = HttpServiceUtil.sendPost(uspaBindOperatorRoleUrl, JSONObject.parseObject(userOperatorBindRuleDto), Charset.forName("UTF-8"), header);
            if (StringUtils.isEmpty(bindRuleInfo)) {
                throw new BaseException("10010", "服务异常");
            }

            JSONObject userInfoJson = JSONObject.parseObject(bindRuleInfo);
            if (userInfoJson == null) {
                throw new BaseException("10010", "服务异常");
            }
            String code = userInfoJson.getString("CODE");
            if (!"0".equals(code == null ? "" : code) && "NOLOGIN".equals(userInfoJson.getString("MESSAGE"))) {
                login(uspaLoginUrl, userName, passWord, uspaLoginVerCode);
                bindRuleInfo = bindRule(uspaLoginUrl, userName, passWord, uspaLoginVerCode, userOperatorBindRuleDto, uspaBindOperatorRoleUrl);
            }
        } catch (BaseException e) {
            log.error("绑定角色失败");
        }
        return bindRuleInfo;
    }
}
