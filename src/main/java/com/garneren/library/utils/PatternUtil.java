/*
 * Validates user input strings. The static helpers match a mobile number, Chinese characters and a
 * login name against fixed regular expressions through pattern. isUserId wraps a private IdCard
 * checker, whose isCorrect runs empty, length, character, date and check-character tests in that
 * order and records the first failure for getErrMsg. PassWord and UserName check their value once,
 * in the constructor, and keep the outcome in isvalid and errMsg; UserName also reuses
 * checkUserName.
 */
package com.garneren.library.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式验证工具包
 * 
 *
 */
public class PatternUtil {

    /** 得到用户数据的常量定义 */
    public static final String USER_ID = "";
    /** 移动电话号码为11位 **/
    public static final String MOBILE_PATTERN = "^(1[0-9])\\d{9}$";
    /** 只能输入中文且限制20个字符 */
    public static final String CHINESE = "^[\\u4e00-\\u9fa5]{1,20}$";
    /** 登录名格式模板 */
    public static final String LOGIN_USERNAME = "^[a-zA-Z][a-zA-Z0-9_]{1,10}$";

    /**
     * 正则表达式验证
     * 
     * @param regex
     *           正则表达式
     * @param text
     *           验证字符串
     * @return 验证结果
     */
    public static boolean pattern(String regex, String text) {
        // The regex is compiled anew on every call; a null text makes matcher throw
        // NullPointerException.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        // matches() requires the whole text to fit the regex, not just a part of it.
        return m.matches();
    }

    /**
     * 验证是否为移动电话
     * 
     * @param mobile
     *           手机号码
     * @return 验证结果
     */
    public static boolean isMobile(String mobile) {
        // True only for exactly 11 digits beginning with 1, since MOBILE_PATTERN is a 1, one digit
        // and nine more digits, anchored at both ends.
        return pattern(MOBILE_PATTERN, mobile);
    }

    /**
     * 逐个字符匹配 CHINESE 模板, 任一字符不匹配即返回 false
     * 
     * @param string
     *           验证字符串
     * @return 验证结果
     */
    public static boolean isChinese(String string) {
        // Each character is matched on its own, so the {1,20} limit in CHINESE never caps the
        // length of the whole string, and an empty string skips the loop and returns true.
        // Example: "中a" fails at its second character.
        for (int i = 0; i < string.length(); i++) {
            boolean isMatched = pattern(CHINESE, String.valueOf(string.charAt(i)));
            if (!isMatched) {
                return isMatched;
            }
        }
        return true;
    }

    /**
     * 验证登录名是否合格
     * 
     * @param userName
     *           登录名
     * @return 验证结果
     */
    public static boolean checkUserName(String userName) {
        // LOGIN_USERNAME needs a letter followed by 1 to 10 letters, digits or underscores, so a
        // match is 2 to 11 characters long; "a_1" passes and "1ab" fails.
        if (pattern(LOGIN_USERNAME, userName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证身份证是否合格
     * @param userId
     * @return
     */
    public static Map<String, String> isUserId(String userId){
        // The map holds one entry: key "t" with the success message when isCorrect returns 0,
        // otherwise key "f" with the message for the first failed check.
        Map<String, String> map = new HashMap<String, String>();
        // The constructor trims its argument, so a null userId throws NullPointerException here.
        IdCard idc = new IdCard(userId);
        // isCorrect must run before getErrMsg, because it sets the error index that the message is
        // read from.
        switch(idc.isCorrect()){
            case 0:
                map.put("t", idc.getErrMsg());
                break;
            default:
                map.put("f", idc.getErrMsg());
                break;
        }

        return map;
    }

    /**
     * 身份证验证
     *
     */
    private static class IdCard {

        /**
         * Error codes that isCorrect returns and stores; each one is also the index of its message
         * in errMsg, and 0 means no error.
         */
        private static int IS_EMPTY = 1;
        private static int LEN_ERROR = 2;
        private static int CHAR_ERROR = 3;
        private static int DATE_ERROR = 4;
        private static int CHECK_BIT_ERROR = 5;

        private String idCardNum = null;
        /**
         * Index 0 is the success message; indexes 1 to 5 match the error codes above.
         */
        private String[] errMsg = { "身份证完全正确！", "身份证为空！", "身份证长度不正确！", "身份证有非法字符！", "身份证中出生日期不合法！", "身份证校验位错误！" };
        /**
         * Starts at 0 and is changed only by isCorrect, when a check fails.
         */
        private int error = 0;

        public IdCard(String idcardnum) {
            // Surrounding whitespace is removed here, so all later lengths and offsets apply to
            // the trimmed number.
            this.idCardNum = idcardnum.trim();
        }

        public String getIdCardNum() {
            return idCardNum;
        }

        /**
         * Stores the value as given, without the trimming the constructor applies.
         */
        public void setIdCardNum(String idCardNum) {
            this.idCardNum = idCardNum;
        }

        public String getErrMsg() {
            // Returns the message for the error that isCorrect stored last; before any call to
            // isCorrect, this is the success message.
            return errMsg[this.error];
        }

        public boolean isEmpty() {
            if (idCardNum == null || idCardNum.trim().length() <= 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns 0 for a null or blank number, so the length tests never call length() on null.
         */
        public int getLength() {
            if (isEmpty()) {
                return 0;
            } else {
                return idCardNum.length();
            }
        }

        /**
         * 输入身份证号, 得到返回的长度, 0为空
         *
         * @param idCard
         *           验证字符串
         * @return 长度
         */
        @SuppressWarnings("unused")
        public int getLength(String idCard) {
            if (isEmpty()) {
                return 0;
            } else {
                return idCard.length();
            }
        }

        public boolean is15() {
            return getLength() == 15;
        }

        public boolean is18() {
            return getLength() == 18;
        }

        /**
         * Province, city and country are the first six characters split into pairs (0-2, 2-4,
         * 4-6). Each getter reruns isCorrect and returns an empty string if the number fails any
         * check.
         */
        public String getProvince() {
            if (isCorrect() == 0) {
                return idCardNum.substring(0, 2);
            }
            return "";
        }

        public String getCity() {
            if (isCorrect() == 0) {
                return idCardNum.substring(2, 4);
            }
            return "";
        }

        public String getCountry() {
            if (isCorrect() == 0) {
                return idCardNum.substring(4, 6);
            }
            return "";
        }

        public String getYear() {
            if (isCorrect() != 0) {
                return "";
            }

            // A 15-digit number stores a two-digit year at 6-8, which gets a "19" prefix; an
            // 18-digit number stores four digits at 6-10. Example: "85" becomes "1985".
            return getLength() == 15 ? "19" + idCardNum.substring(6, 8) : idCardNum.substring(6, 10);
        }

        public String getMonth() {
            if (isCorrect() != 0) {
                return "";
            }

            // Month sits at 8-10 in a 15-digit number and at 10-12 in an 18-digit one, two places
            // later because of the four-digit year; the day follows the same shift.
            return getLength() == 15 ? idCardNum.substring(8, 10) : idCardNum.substring(10, 12);
        }

        public String getDay() {
            if (isCorrect() != 0) {
                return "";
            }

            return getLength() == 15 ? idCardNum.substring(10, 12) : idCardNum.substring(12, 14);
        }

        public String getBirthday() {
            if (isCorrect() != 0) {
                return "";
            }

            // Yields eight characters (year, month, day) for both lengths: a 15-digit number gets
            // "19" in front of its six date digits at 6-12.
            return getLength() == 15 ? "19" + idCardNum.substring(6, 12) : idCardNum.substring(6, 14);
        }

        public String getBirthMonth() {
            // Takes the year and month. For an invalid number getBirthday returns an empty string,
            // and substring(0, 6) then throws StringIndexOutOfBoundsException.
            return getBirthday().substring(0, 6);
        }

        public String getOrder() {
            if (isCorrect() != 0) {
                return "";
            }

            // The three digits after the birth date: 12-15 for 15 digits and 14-17 for 18 digits,
            // which leaves the last character of an 18-digit number as its check character.
            return getLength() == 15 ? idCardNum.substring(12, 15) : idCardNum.substring(14, 17);
        }

        public String getSex() {
            if (isCorrect() != 0) {
                return "";
            }

            // An odd order gives male (男) and an even one gives female (女). Example: order "123"
            // is odd, so the result is male.
            int sexNum = Integer.parseInt(getOrder());
            String sex = null;
            if (sexNum % 2 == 1) {
                sex = "男";
            } else {
                sex = "女";
            }
            return sex;
        }

        /**
         * 得到用户性别（用于注册保存用户的性别）
         * @return
         */
        public String getSexValue() {
            if (isCorrect() != 0) {
                return "";
            }

            // Same parity rule as getSex, coded as "1" for odd and "2" for even.
            int sexNum = Integer.parseInt(getOrder());
            String sexValue = null;
            if (sexNum % 2 == 1) {
                sexValue = "1";
            } else {
                sexValue = "2";
            }

            return sexValue;
        }

        public String getCheck() {
            boolean isLength = isLenCorrect();
            if (!isLength) {
                return "";
            }

            // An 18-digit number returns its own last character; a 15-digit number carries none,
            // so the expected one is computed instead.
            return getLength() == 18 ? idCardNum.substring(17) : getCheckBit();
        }

        public String to15() {
            if (isCorrect() != 0) {
                return "";
            }

            if (is15()) {
                return idCardNum;
            } else {
                // Drops the two century digits at 6-8 and the check character: 6 + 9 = 15
                // characters.
                return idCardNum.substring(0, 6) + idCardNum.substring(8, 17);
            }
        }

        public String to18() {
            if (isCorrect() != 0) {
                return "";
            }

            if (is18()) {
                return idCardNum;
            } else {
                // Inserts "19" before the two-digit year and appends the computed check character:
                // 6 + 2 + 9 + 1 = 18 characters.
                return idCardNum.substring(0, 6) + "19" + idCardNum.substring(6) + getCheckBit();
            }
        }

        /**
         * Converts in either direction without running isCorrect first and chooses by length. 18
         * characters shorten to 15; any other length is treated as 15-digit and lengthened, so
         * input with non-digits makes getCheckBit(String) throw NumberFormatException.
         */
        public String toNewIdCard(String tempStr) {
            if (tempStr.length() == 18) {
                return tempStr.substring(0, 6) + tempStr.substring(8, 17);
            } else {
                return tempStr.substring(0, 6) + "19" + tempStr.substring(6) + getCheckBit(tempStr);
            }
        }

        /**
         * 返回值  0 为正确,其他的数值为错误
         *
         * @return
         */
        public int isCorrect() {
            // The checks run in this order because each later one relies on the earlier ones:
            // isDateCorrect and getCheckBit parse fixed substrings with Integer.parseInt, which
            // throws on a wrong length or a non-digit. The check-character test applies only to
            // 18-digit numbers, since 15-digit ones carry none.
            int result = 0;
            if (isEmpty()) {
                this.error = IS_EMPTY;
                result = this.error;
            } else if (!isLenCorrect()) {
                this.error = LEN_ERROR;
                result = this.error;
            } else if (!isCharCorrect()) {
                this.error = CHAR_ERROR;
                result = this.error;
            } else if (!isDateCorrect()) {
                this.error = DATE_ERROR;
                result = this.error;
            } else if (is18() && !getCheck().equals(getCheckBit())) {
                this.error = CHECK_BIT_ERROR;
                result = this.error;
            } else {
                result = 0;
            }

            return result;
        }

        private boolean isLenCorrect() {
            // Only lengths 15 and 18 pass.
            return is15() || is18() ? true : false;
        }

        private boolean isDateCorrect() {
            boolean iRet = false;
            int month = 0;
            int day = 0;
            // Days per month in a common year and in a leap year, indexed by month minus 1.
            int[] monthD = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
            int[] monthLD = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

            if (is15()) {
                month = Integer.parseInt(idCardNum.substring(8, 10));
            } else {
                month = Integer.parseInt(idCardNum.substring(10, 12));
            }

            if (is15()) {
                day = Integer.parseInt(idCardNum.substring(10, 12));
            } else {
                day = Integer.parseInt(idCardNum.substring(12, 14));
            }

            // Months outside 1-12 are rejected before they can be used as array indexes.
            if (month > 12 || month <= 0) {
                return iRet;
            }

            // Example: month 02 with day 29 passes only when isLeapyear is true, so it passes for
            // year 2000 but not for 1900.
            if (isLeapyear()) {
                if (day > monthLD[month - 1] || day <= 0) {
                    return iRet;
                }
            } else {
                if (day > monthD[month - 1] || day <= 0) {
                    return iRet;
                }
            }

            // Reached only when both month and day fit; this flips false to true.
            return iRet = !iRet;
        }

        private String getCheckBit() {
            String checkbit = "";
            String temp = "";
            boolean islencorrect = isLenCorrect();
            if (!islencorrect) {
                return checkbit;
            } else {
                // For 15 digits, the 17-digit body is built by inserting "19" as the century, and
                // the check character is then computed the same way as for 18 digits.
                if (is18()) {
                    temp = idCardNum;
                } else {
                    temp = idCardNum.substring(0, 6) + "19" + idCardNum.substring(6);
                }
            }

            String checktable[] = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
            String idcard_array[] = new String[18];
            // Weights for the body digits; the loop stops before index 17, so only the first 17
            // weights are used.
            int wi[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };

            int sum = 0;
            for (int i = 0; i < 17; i++) {
                String tempStr = temp.substring(i, i + 1);
                idcard_array[i] = tempStr;

                sum = sum + Integer.parseInt(idcard_array[i]) * wi[i];
            }

            // sum % 11 falls in 0 to 10 and indexes the 11-entry table; for example, a remainder
            // of 2 gives "X" and a remainder of 0 gives "1".
            int y = sum % 11;
            checkbit = checktable[y];

            return checkbit;
        }

        /**
         * Same computation as getCheckBit() but on the given string and with no length check. Any
         * length other than 18 is treated as 15-digit, and the converted string needs at least 17
         * digits.
         */
        private String getCheckBit(String idcardnum) {
            String checkbit = "";
            String temp = "";

            if (idcardnum.length() == 18) {
                temp = idcardnum;
            } else {
                temp = idcardnum.substring(0, 6) + "19" + idcardnum.substring(6);
            }

            String checktable[] = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
            String idcardArray[] = new String[18];
            int wi[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };

            int sum = 0;
            for (int i = 0; i < 17; i++) {
                String tempStr = temp.substring(i, i + 1);
                idcardArray[i] = tempStr;

                sum = sum + Integer.parseInt(idcardArray[i]) * wi[i];
            }

            int y = sum % 11;
            checkbit = checktable[y];

            return checkbit;
        }

        private boolean isCharCorrect() {
            boolean iRet = true;
            if (!isLenCorrect()) {
                // iRet starts true and each branch flips it at most once before leaving, so a flip
                // always means false.
                iRet = !iRet;
            } else {
                // The bytes come from the platform default charset; 0x30 to 0x39 are the ASCII
                // digits '0' to '9', and 0x58 is 'X'.
                byte[] temp = idCardNum.getBytes();

                if (is15()) {
                    // 是否都是数字
                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i] < 0x30 || temp[i] > 0x39) {
                            iRet = !iRet;
                            break;
                        }
                    }
                }

                if (is18()) {
                    // 判断是否都是数字
                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i] < 0x30 || temp[i] > 0x39) {
                            // Only index 17, the last character of an 18-digit number, may be a
                            // non-digit, and then only as an uppercase X; a lowercase x fails.
                            if (i != 17) {
                                iRet = !iRet;
                                break;
                            } else {
                                // 最后一位允许为'X'
                                if (temp[i] != 0x58) {
                                    iRet = !iRet;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            return iRet;
        }

        private boolean isLeapyear() {
            String temp = "";

            if (is15()) {
                temp = "19" + idCardNum.substring(6, 8);
            } else {
                temp = idCardNum.substring(6, 10);
            }

            int year = Integer.parseInt(temp);
            // Gregorian rule: divisible by 4 but not by 100, or divisible by 400. For 15-digit
            // numbers the year is read as 19xx.
            if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static class PassWord {
        private String password = null;
        private boolean isvalid;
        private String errMsg = null;

        public PassWord(String password) {
            // Validation happens only here, and the setters below change fields without
            // rechecking. Length is counted after trimming and must be 6 to 16. Example: "  abc12
            // " trims to 5 characters and fails. A null password throws NullPointerException at
            // trim.
            this.password = password.trim();
            if (this.password.length() < 6) {
                errMsg = "密码为6-16位";
                this.isvalid = false;
            } else if (this.password.length() > 16) {
                errMsg = "密码为6-16位";
                this.isvalid = false;
            } else {
                errMsg = "";
                this.isvalid = true;
            }
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isvalid() {
            return isvalid;
        }

        public void setIsvalid(boolean isvalid) {
            this.isvalid = isvalid;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }

    public static class UserName {
        private String userName = null;
        private boolean isvalid;
        private String errMsg = null;

        public UserName(String userName) {
            // The checks run in order: length 2 to 11 after trimming, then the login-name pattern,
            // so the character-rule message appears only for names of allowed length. Example:
            // "1abc" passes the length check but fails the pattern, because it must start with a
            // letter.
            this.userName = userName.trim();
            if (this.userName.length() < 2) {
                errMsg = "用户名为2-11位";
                this.isvalid = false;
            } else if (this.userName.length() > 11) {
                errMsg = "用户名为2-11位";
                this.isvalid = false;
            } else if (!PatternUtil.checkUserName(this.userName)) {
                errMsg = "用户名必须是字母、数字、英文下划线,首个必须为字母";
                this.isvalid = false;
            } else {
                errMsg = "";
                this.isvalid = true;
            }
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public boolean isvalid() {
            return isvalid;
        }

        public void setIsvalid(boolean isvalid) {
            this.isvalid = isvalid;
        }
    }
}
