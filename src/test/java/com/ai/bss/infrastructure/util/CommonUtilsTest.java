/*
 * Pins down CommonUtils case by case with plain JUnit assertions and no Spring context. It covers
 * empty checks, id-string parsing, regular expressions, formatting, checksums, random values, bean
 * copying, file-type checks and script evaluation.
 */
package com.ai.bss.infrastructure.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class CommonUtilsTest {

    @Test
    void emptyChecks() {
        assertTrue(CommonUtils.isEmptyList(null));
        assertTrue(CommonUtils.isEmptyList(Collections.emptyList()));
        assertTrue(CommonUtils.isNotEmptyList(List.of(1)));
        assertTrue(CommonUtils.isEmptyLong(null));
        // Zero counts as empty for Long and Integer, just as null does.
        assertTrue(CommonUtils.isEmptyLong(0L));
        assertFalse(CommonUtils.isNotEmptyLong(0L));
        assertTrue(CommonUtils.isNotEmptyLong(5L));
        assertTrue(CommonUtils.isEmptyInteger(null));
        assertTrue(CommonUtils.isEmptyInteger(0));
        assertFalse(CommonUtils.isNotEmptyInteger(null));
        assertTrue(CommonUtils.isNotEmptyInteger(5));
    }

    @Test
    void idStrings() {
        // The array form keeps the empty slot between commas as null, whereas stringToLongList
        // drops it. For missing input the array forms return null, but the list form returns an
        // empty list.
        assertArrayEquals(new Long[] {1L, 22L, null, 3L}, CommonUtils.stringToLongArr("1,22,,3"));
        assertNull(CommonUtils.stringToLongArr(""));
        assertArrayEquals(new String[] {"a", "b"}, CommonUtils.stringToStringList("a,b"));
        assertNull(CommonUtils.stringToStringList(null));
        assertEquals(Arrays.asList(1L, 3L), CommonUtils.stringToLongList("1,,3"));
        assertTrue(CommonUtils.stringToLongList(null).isEmpty());
    }

    @Test
    void patternChecks() {
        assertTrue(CommonUtils.isInteger("-123"));
        assertFalse(CommonUtils.isInteger("12a"));
        assertTrue(CommonUtils.isLetterOrDigit("abc123"));
        assertFalse(CommonUtils.isLetterOrDigit("abc_1"));
        assertTrue(CommonUtils.executeRegularExpression("\\d{3}", "123"));
        // A pattern must match the whole input: \d{3} rejects 1234 rather than finding three
        // digits inside it.
        assertFalse(CommonUtils.executeRegularExpression("\\d{3}", "1234"));
    }

    @Test
    void textAndTime() {
        // The fraction is scaled by 100 and printed with two decimals, so 0.5 becomes 50.00%.
        assertEquals("50.00%", CommonUtils.toPercentage(0.5));
        assertEquals("", CommonUtils.nullToEmpty((String) null));
        assertEquals("x", CommonUtils.nullToEmpty("x"));
        assertEquals("", CommonUtils.nullToEmpty((Long) null));
        assertEquals("7", CommonUtils.nullToEmpty(7L));
        assertEquals("'a'", CommonUtils.addQuotation("a"));
        assertEquals("******", CommonUtils.getSecretCode());
        assertTrue(CommonUtils.getNowTimeMinite().matches("\\d{12}"));
        assertTrue(CommonUtils.getNowTimeString(1).matches("\\d{2}\\.\\d{2}"));
    }

    @Test
    void sumCheck() {
        // The first two expectations fit adding hex byte pairs and keeping the low byte: 01+02 =
        // 03, and FF+01 = 0x100, which leaves 00. Empty input gives an empty string.
        assertEquals("03", CommonUtils.sumCheck("0102"));
        assertEquals("00", CommonUtils.sumCheck("FF01"));
        assertEquals("42", CommonUtils.sumCheck("123"));
        assertEquals("", CommonUtils.sumCheck(""));
    }

    @Test
    void randomAndIds() {
        for (int i = 0; i < 100; i++) {
            long number = CommonUtils.getRandomNumber();
            assertTrue(number >= 100000 && number <= 999999, "" + number);
            // getRandom(10, 5) is expected in 6..10: the first argument acts as an inclusive upper
            // bound and the second as an exclusive lower one. 100 draws make an out-of-range value
            // likely to show.
            int random = CommonUtils.getRandom(10, 5);
            assertTrue(random > 5 && random <= 10, "" + random);
        }
        // A UUID rendered as 32 lowercase hex digits, without hyphens.
        assertTrue(CommonUtils.getUUID().matches("[0-9a-f]{32}"));
    }

    @Test
    void copyEntityPropertiesAndBeanToMap() {
        IotSecSessionUser source = new IotSecSessionUser("u1", "o1");
        source.setIsAdmin(true);
        IotSecSessionUser target = new IotSecSessionUser("u2", "o2");
        target.setUserName("kept");
        // The source's userName is never set here, and the target keeps its own "kept".
        CommonUtils.copyEntityProperties(source, target);
        assertEquals("u1", target.getUserId());
        assertEquals("o1", target.getOrgId());
        assertTrue(target.getIsAdmin());
        assertEquals("kept", target.getUserName());

        Map<String, Object> map = CommonUtils.beanToMap(source);
        assertEquals("u1", map.get("userId"));
        assertEquals(true, map.get("isAdmin"));
        // accessToken is present as a key even though this test never sets one.
        assertTrue(map.containsKey("accessToken"));

        Counter counter = new Counter();
        counter.setTotal(10_000_000_000L);
        // Properties are matched by name across unrelated classes: Counter receives userId from
        // IotSecSessionUser.
        CommonUtils.copyEntityProperties(source, counter);
        assertEquals("u1", counter.getUserId());
        Counter kept = new Counter();
        kept.setCount(5);
        // The source's primitive count of 0 does not overwrite kept's 5. The total of ten billion
        // lies above Integer.MAX_VALUE (2147483647) and must arrive intact as a long.
        CommonUtils.copyEntityProperties(counter, kept);
        assertEquals(5, kept.getCount());
        assertEquals(10_000_000_000L, kept.getTotal());
        assertEquals("u1", kept.getUserId());
    }

    /** a bean of another class than IotSecSessionUser, with primitive numbers */
    static class Counter {
        private String userId;
        private int count;
        private long total;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public long getTotal() { return total; }
        public void setTotal(long total) { this.total = total; }
    }

    @Test
    void isApkFile() {
        // The extension check ignores case and accepts .apk and .ipk; an empty upload is rejected
        // even with the right name.
        assertTrue(CommonUtils.isApkFile(new MockMultipartFile("f", "app.apk", null, new byte[] {1})));
        assertTrue(CommonUtils.isApkFile(new MockMultipartFile("f", "app.IPK", null, new byte[] {1})));
        assertFalse(CommonUtils.isApkFile(new MockMultipartFile("f", "app.zip", null, new byte[] {1})));
        assertFalse(CommonUtils.isApkFile(new MockMultipartFile("f", "app.apk", null, new byte[0])));
    }

    @Test
    void executeJavaScript() {
        assertTrue(CommonUtils.executeJavaScript("check", "function check(s) { return s.indexOf('check') >= 0; }"));
        assertFalse(CommonUtils.executeJavaScript("check", "function check(s) { return s.length < 5; }"));
        // A script that fails to parse yields false rather than an exception. The last case
        // expects false even though its check function always returns true.
        assertFalse(CommonUtils.executeJavaScript("check", "function check(s) { return ; ( }"));
        assertFalse(CommonUtils.executeJavaScript("other", "function check(s) { return true; }"));
    }
}
