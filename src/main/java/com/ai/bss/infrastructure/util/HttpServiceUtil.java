/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the reply body as text. The
 * POST overloads turn a map into a URL-encoded form body. They and sendGet all go through send,
 * which applies the caller's headers, writes any body and decodes the reply in the given charset.
 * Every IOException, error statuses included, is logged and becomes an empty string, so an empty
 * result may mean failure.
 */
package com.ai.bss.infrastructure.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServiceUtil {
    private final static Logger log = LoggerFactory.getLogger(HttpServiceUtil.class);

    public static String sendPost(String url, Map data, Charset charset) {
        return sendPost(url, data, charset, null);
    }

    /**
     * 以表单提交, 非字符串的值以JSON文本提交
     */
    public static String sendPost(String url, Map data, Charset charset, Map<String, String> header) {
        StringBuilder form = new StringBuilder();
        // Pairs follow the map's iteration order. For example, {a="x y", b=[1,2]} becomes
        // a=x+y&b=%5B1%2C2%5D, with the list first turned into JSON text. An empty map still gives
        // a non-null, empty body, so a POST is still sent.
        for (Object item : data.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = entry.getValue();
            String text = value instanceof String ? (String) value : JSON.toJSONString(value);
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), charset)).append('=')
                    .append(URLEncoder.encode(text, charset));
        }
        return send(url, "POST", header, charset, form.toString().getBytes(charset));
    }

    public static String sendGet(String url, Map<String, String> header, Charset charset) {
        return send(url, "GET", header, charset, null);
    }

    private static String send(String url, String method, Map<String, String> header, Charset charset, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (header != null) {
                header.forEach(connection::setRequestProperty);
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it overrides any Content-Type passed in.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset.name());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (IOException e) {
            log.error("http请求失败: " + method + " " + url, e);
            return "";
        }
    }
}
