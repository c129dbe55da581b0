/*
 * Drives UspaLoginUtils over HTTP against a UspaServerStub on a free loopback port, started once
 * for the class. Most calls take the login URL and credentials along with the target URL, and
 * those tests sign in first. Replies are JSON with CODE "0" on success.
 */
package com.ai.bss.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.abc.exception.BaseException;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uspa.UspaServerStub;

/** against the USPA stand-in on a free loopback port */
class UspaLoginUtilsTest {
    private static UspaServerStub server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back.
        server = new UspaServerStub(0);
        url = "http://127.0.0.1:" + server.getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static void signIn() {
        UspaLoginUtils.login(url + "/login", "admin", "pw", "1234");
    }

    @Test
    void loginAndItsFailure() {
        JSONObject answer = JSONObject.parseObject(UspaLoginUtils.login(url + "/login", "admin", "pw", "1234"));
        assertEquals("0", answer.getString("CODE"));
        assertEquals("admin", answer.getJSONObject("RESULT").getString("CODE"));

        // A blank password is refused with a BaseException instead of a reply.
        BaseException failure = assertThrows(BaseException.class,
                () -> UspaLoginUtils.login(url + "/login", "admin", "", "1234"));
        assertEquals("用户名或密码为空", failure.getMessage());
    }

    @Test
    void loginIotSec() {
        JSONObject user = JSONObject.parseObject(
                UspaLoginUtils.loginIotSec(url + "/iotsec/login", url + "/iotsec/user", "ops+iot@example.com", "p&w=1#", "1234"));
        assertEquals("ops+iot@example.com", user.getJSONObject("data").getString("userName"));
        assertFalse(user.getJSONObject("data").getString("accessToken").isEmpty());
    }

    @Test
    void getUserMenuList() {
        signIn();
        JSONObject answer = JSONObject.parseObject(
                UspaLoginUtils.getUserMenuList(url + "/login", "admin", "pw", "1234", url + "/menu"));
        assertEquals("0", answer.getString("CODE"));
        JSONObject menu = answer.getJSONObject("RESULT").getJSONArray("MENUS").getJSONObject(0);
        assertEquals("ORG_admin", menu.getString("MODULE"));
        assertEquals("admin", menu.getString("USER_CODE"));

        // a service that keeps refusing with a code other than NOLOGIN: the login path, the form has no passWord
        String refused = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> UspaLoginUtils.getUserMenuList(url + "/login", "admin", "pw", "1234", url + "/login"));
        assertEquals("1", JSONObject.parseObject(refused).getString("CODE"));
    }

    @Test
    void createOperatorLogsInAgainWhenTheCookieIsUnknown() throws Exception {
        signIn();
        // A second server that has seen no sign-in; the call against it must still end with CODE
        // "0" and an ID.
        UspaServerStub fresh = new UspaServerStub(0);
        try {
            String freshUrl = "http://127.0.0.1:" + fresh.getPort();
            JSONObject answer = JSONObject.parseObject(UspaLoginUtils.createOperator(freshUrl + "/login", "admin",
                    "pw", "1234", "{\"CODE\":\"op1\",\"NAME\":\"张三\"}", freshUrl + "/operator/create"));
            assertEquals("0", answer.getString("CODE"));
            assertEquals("张三", answer.getJSONObject("RESULT").getString("NAME"));
            assertNotNull(answer.getJSONObject("RESULT").getLong("ID"));
        } finally {
            fresh.stop();
        }
    }

    @Test
    void changeAndResetPassWord() {
        signIn();
        // These two return the reply's CODE directly rather than the whole JSON.
        assertEquals("0", UspaLoginUtils.changePassWord(url + "/login", "admin", "pw", "1234", "1001", "old", "new",
                url + "/operator/password"));
        assertEquals("0", UspaLoginUtils.resetPassWord(url + "/login", "admin", "pw", "1234", "1001",
                url + "/operator/reset"));
    }

    @Test
    void bindRule() {
        signIn();
        JSONObject answer = JSONObject.parseObject(UspaLoginUtils.bindRule(url + "/login", "admin", "pw", "1234",
                "{\"OPERATOR_ID\":\"1001\",\"ROLE_ID\":\"7\"}", url + "/operator/role"));
        assertEquals("0", answer.getString("CODE"));
        // The reply carries the bound role in RESULT.
        assertEquals("7", answer.getJSONObject("RESULT").getString("ROLE_ID"));
    }
}
