/*
 * Static helpers shared across the layer: null-or-zero checks for lists and boxed numbers,
 * current-date formatting, reflective property copying, comma-separated id parsing, regex and
 * random-number helpers, a hex byte checksum, bean-to-map conversion and calling a named
 * JavaScript function. The methods are independent of each other. The exceptions are the paired
 * checks, where each isNotEmpty variant is the exact negation of its isEmpty counterpart, and the
 * two compiled patterns used by isInteger and isLetterOrDigit. No mutable static state is kept,
 * and SimpleDateFormat and Random instances are created per call rather than shared.
 */
package com.ai.bss.infrastructure.util;

import com.ai.ipu.script.IScriptFuncEngine;
import com.ai.ipu.script.ScriptEngineFactory;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.web.multipart.MultipartFile;

public class CommonUtils {
    private CommonUtils()
    {
    }

    // 日志
    private static final Logger log = LoggerFactory
            .getLogger(CommonUtils.class);

    /** 编译匹配整型pattern */
    public static final Pattern INTEGER_PATTERN = Pattern
            .compile("^[-\\+]?[\\d]*$");
    /** 编译匹配字母或数字 pattern */
    public static final Pattern LETTER_PATTERN = Pattern
            .compile("^[\\da-zA-Z]+$");
    
    /**
     * 通用 list 是否为空
     * 不为空 true  是空 false
     * @param l
     * @return
     */
    public static boolean isNotEmptyList(List<?> l)
    {
        // Delegating keeps the two list checks from ever disagreeing.
        return !isEmptyList (l);
    }
    /**
     * 通用 List是否为空
     * 是空 true 不是空 false
     * @param l
     * @return
     */
    public static boolean isEmptyList(List<?> l) {
        if (null == l || l.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 通用long 是否为空
     * 是空true 不是空false
     * @param number
     * @return
     */
    public static boolean isEmptyLong(Long number) {
        // Zero is treated the same as null: both 0L and null report empty.
        if (null == number || 0L == number.longValue()) {
            return true;
        }
        return false;
    }

    /**
     * 通用long 是否不为空
     * 不为空true 为空false
     * @param number
     * @return
     */
    public static boolean isNotEmptyLong(Long number) {
        // True only for a non-null, non-zero value.
        if (null != number && 0L != number.longValue()) {
            return true;
        }
        return false;
    }

    /**
     * 通用Integer是否为空
     * 是空true  不是空false
     * @param number
     * @return
     */
    public static boolean isEmptyInteger(Integer number) {
        // As with Long, both 0 and null count as empty.
        if (null == number || 0 == number.intValue()) {
            return true;
        }
        return false;
    }

    /**
     * 通用Integer是否不为空
     * 不为空true  是空false
     * @param number
     * @return
     */
    public static boolean isNotEmptyInteger(Integer number) {
        if (null != number && 0 != number.intValue()) {
            return true;
        }
        return false;
    }

    public static String getNowTimeMinite() {
        // Formats the current time in the JVM default time zone as twelve digits from year down to
        // minute, so a time of 9:05 ends in "0905".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

        return formatter.format(new Date());
    }

    public static String getNowTimeString(int iDay) {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.add rolls the month and year over as needed, so iDay = 1 on the last day of a
        // month gives the first of the next month.
        calendar.add(Calendar.DATE, iDay);// 把日期往后增加n天.正数往后推,负数往前移动
        date = calendar.getTime();

        // Only month and day are printed, so the year is lost.
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");

        return formatter.format(date);
    }

    /**
     * For every public one-argument setXxx on the target, this looks up a public no-argument
     * getXxx on the source and passes its value to the setter when that value is non-null. A null
     * argument makes it a no-op.
     */
    public static void copyEntityProperties(Object srcObj, Object tarObj) {
        if (null == srcObj || tarObj == null) {
            return;
        }
        String name = null;
        String sufix = null;
        Class cls = tarObj.getClass();
        // getMethods covers public methods only, including inherited ones.
        Method[] methods = cls.getMethods();
        for (Method m : methods) {
            name = m.getName(); // get the method name
            if (null != name && name.startsWith("set")
                    && m.getParameterTypes().length == 1) {
                sufix = name.substring(3);
                try {
                    // getMethod throws NoSuchMethodException when the source has no matching
                    // getter; the catch below logs it and moves on to the next setter, so one
                    // missing property does not stop the copy.
                    Method getM = srcObj.getClass().getMethod("get" + sufix);
                    // Skips zero values bound for primitive int or long setters, so a source getId
                    // returning 0 leaves a target setId(long) untouched. The value is parsed from
                    // its toString, so a non-numeric value here throws and is logged.
                    boolean check = ((m.getParameterTypes()[0]
                            == int.class) && (null != getM
                            .invoke(srcObj))
                            && (0 == Integer
                                    .parseInt(getM.invoke(srcObj).toString())))
                            || ((m.getParameterTypes()[0]
                                    == long.class)
                                    && (null != getM.invoke(srcObj))
                                    && (0 == Long.parseLong(
                                            getM.invoke(srcObj).toString())));
                    if (!check) {
                        // Null source values are never copied, so they cannot overwrite target
                        // values.
                        if (null != getM && null != getM.invoke(srcObj)) {
                            m.invoke(tarObj, getM.invoke(srcObj));
                        }
                    }

                } catch (Exception ex) {
                    // Any failure, such as a setter type mismatch, is only logged; properties
                    // already copied stay copied.
                    log.error("copyEntityProperties Exception: " + ex);
                }
            }
        }
    }

    /**
     * 将页面传过来的id字符串转化成Long数组
     *
     * @param ids
     * @return
     */
    public static Long[] stringToLongArr(String ids) {
        // Returns null, not an empty array, for null or empty input.
        Long[] idArr = null;
        if (!StringUtils.isEmpty(ids)) {
            // split drops trailing empty strings, so "1,2," gives two entries. An inner gap, as in
            // "1,,3", keeps its slot and leaves null at index 1.
            String[] idsArr = ids.split(",");
            idArr = new Long[idsArr.length];
            for (int i = 0; i < idsArr.length; i++) {
                if (!StringUtils.isEmpty(idsArr[i])) {
                    // No trimming is done: " 2" or "a" throws NumberFormatException to the caller.
                    idArr[i] = Long.parseLong(idsArr[i]);
                }
            }
        }

        return idArr;
    }
    
    /**
    * 
    * 功 能: 
    *    str转成String[]
    * @param ids
    * @return    类型: String[] 
    * 异 常:
     */
    public static String[] stringToStringList(String ids) {
        // Same rules as stringToLongArr: null for empty input, and null slots for inner empty
        // segments, so "a,,b" yields {"a", null, "b"}.
        String[] idArr = null;
        if (!StringUtils.isEmpty(ids)) {
            String[] idsArr = ids.split(",");
            idArr = new String[idsArr.length];
            for (int i = 0; i < idsArr.length; i++) {
                if (!StringUtils.isEmpty(idsArr[i])) {
                    idArr[i] = idsArr[i];
                }
            }
        }

        return idArr;
    }

    public static List<Long> stringToLongList(String entries) {

        // Unlike the array variants, empty segments are skipped rather than left as null, and
        // empty input gives an empty list, never null; "1,,3" yields [1, 3].
        List<Long> list = new ArrayList<Long>();
        if (!StringUtils.isEmpty(entries)) {
            String[] entriesStr = entries.split(",");
            for (String entryStr : entriesStr) {
                if (!StringUtils.isEmpty(entryStr)) {
                    list.add(Long.parseLong(entryStr));
                }
            }
            return list;
        }
        return new ArrayList<Long>();
    }

    /**
     * 判断字符串是否为整数
     * @param str 传入的字符串
     * @return 是整数返回true,否则返回false
     */
    public static boolean isInteger(String str) {
        // Needs a non-null argument. There is no length limit, so a digit string beyond long range
        // still reports true.
        return INTEGER_PATTERN.matcher(str).matches();
    }

    /**
     * 获取6位的随机数
     * @return
     */
    public static long getRandomNumber()
    {
        // Math.random lies in [0,1), so the product lies in [100000, 1000000), and truncation
        // gives 100000 to 999999, always six digits.
        return (long) ((Math.random () * 9 + 1) * 100000);
    }
    
    /**
     * 将double转化成百分比
     * @param i
     * @return
     */
    public static String toPercentage(double i)
    {
        // "#.00" always prints two decimals but no forced leading zero: 0.1234 gives "12.34%",
        // while 0.005 gives ".50%".
        DecimalFormat df = new DecimalFormat("#.00");//格式化设置  
        return df.format(i*100) + "%";
    }
    

    /**
     * 将String中的null转换为空字符串
     * @param str
     * @return
     */
    public static String nullToEmpty(String str)
    {
        if (str == null)
        {
            return "";
        }
        return str;
    }
    
    /**
     * 判断字符串是否由字母或数字组成
     * @param str
     * @return
     */
    public static boolean isLetterOrDigit(String str) {
        // Needs a non-null argument; see LETTER_PATTERN for what matches.
        return LETTER_PATTERN.matcher(str).matches();
    }
    
    /**
     * 将Long中的null转换为空字符串
     * @param number
     * @return
     */
    public static String nullToEmpty(Long number)
    {
        if (number == null)
        {
            return "";
        }
        return String.valueOf(number);
    }
    
    /** 
     * 和校验(每两位按十六进制相加,结果取低8位)
     * @param data
     * @return
     */
    public static String sumCheck(String data) {
        // Null or empty data yields "", not "00".
        if (data == null || "".equals(data)) {
            return "";
        }
        int total = 0;
        int len = data.length();
        // Odd length is padded with a trailing "0", so "ABC" is summed as AB + C0.
        if (len % 2 == 1) {
            data += "0";
            len = data.length();
        }
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            log.debug(s);
            // Each two-character pair is read as one hex byte; any non-hex character throws
            // NumberFormatException.
            total = total + Integer.parseInt(s, 16);
            num = num + 2;
        }
        /**
         * 用256求余最大是255，即16进制的FF
         */

        int mod = total % 256;
        // Example: "0102FF" sums 1 + 2 + 255 = 258, and 258 % 256 = 2, giving "2", which padding
        // turns into "02".
        String hex = Integer.toHexString(mod);
        len = hex.length();
        // 如果不够校验位的长度，补0,这里用的是两位校验
        if (len < 2) {
            hex = "0" + hex;
        }
        return hex.toUpperCase();
    }
    
    public static String addQuotation(String str){
        // No escaping is done, and null becomes "'null'".
        return "'"+str+"'";
    }
    
    /**
     * 获取随机UUID
     *
     * @return
     */
    public static String getUUID() {
        // Yields the 32 hex characters of a random UUID without its dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }
    public static String getSecretCode() {
        return "******";
    }
    
    
    public static <T> Map<String, Object> beanToMap(T bean) {
        Map<String, Object> map = new HashMap<>();
        if (bean != null) {
            // cglib BeanMap exposes the bean's properties by name; each key is stored as a String.
            // A null bean gives an empty map.
            BeanMap beanMap = BeanMap.create(bean);
            for (Object key : beanMap.keySet()) {
                map.put(key+"", beanMap.get(key));
            }
        }
        return map;
    }
    
    public static int getRandom(int nMax, int nMin){ 
        Random random = new Random();
        int nRange=nMax-nMin;
        // nextInt(nRange) gives 0 to nRange-1, so the result lies in nMin+1 to nMax; nMax 10 and
        // nMin 5 give 6 to 10. nMax must exceed nMin, or nextInt throws IllegalArgumentException.
        int nRandomInt=random.nextInt(nRange);
        return nMax-nRandomInt;
    }
    
    
    /**
     * 
     * 功 能: 
     *    判断是否为apk包
     * @param file
     * @return    类型: boolean 
     * 异 常:
     */
    public static boolean isApkFile(MultipartFile file){
        if (file.isEmpty()) {
         return false;
        }
        String fileName = file.getOriginalFilename();
        // Without a dot, lastIndexOf returns -1, so start is 0 and the whole name is compared.
        int start = fileName.lastIndexOf(".")+1;
        String fileType = fileName.substring(start, fileName.length());
        // Both "apk" and "ipk" are accepted, case-insensitively, so "App.APK" passes.
        if(!fileType.equalsIgnoreCase("apk")&&!fileType.equalsIgnoreCase("ipk")){
            return false;
        }
        return true;
    }
    
    
    public static boolean executeJavaScript(String func ,String script) {
        try {
            // The engine is built from the script text, then the function named func is called
            // with that same script text as its only argument.
            IScriptFuncEngine engine = ScriptEngineFactory.createJsFuncScriptEngine(script);
            Object obj = engine.executeFunc(func, new Object[]{script});
            log.debug("obj="+obj);
            // The result is turned into a String and parsed by Boolean.valueOf, so only "true" in
            // any case gives true; a null result becomes "null" and so false.
            return Boolean.valueOf(String.valueOf(obj));
        } catch (Exception e) {
            log.error("执行脚本异常：" + e.getMessage());
            // Any failure creating or running the script is logged and reported as false.
            return false;
        } 
    }
    
    public static boolean executeRegularExpression(String regular ,String value) {
        // The pattern is compiled on every call, and matches() requires the whole value to match,
        // not just a part.
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
    
}
