/*
 * Holds shared constants: single-character separators and brackets, the epm and bcm database
 * routes, field-name suffixes, small string and number literals, a cache expiry and two color
 * names.
 */
package kd.epm.eb.common.constant;

import java.math.BigDecimal;

import kd.bos.db.DBRoute;

public class BgBaseConstant {

    // 被包含在最小粒度中的维度不能大于17
    public static final int MAX_DATASET_DIMS = 17;
    public static final char SEP_EXCLAMATION_MARK = '!';// 感叹
    public static final char SEP_DECIMAL_MARK = '.';// 小数点
    public static final char SEP_UNDERLINE_MARK = '_';// 下划线
    public static final char SEP_ABSTRACT_MARK = '-';
    public static final char SEP_COMMA_MARK = ',';
    /**
     * Full-width comma, a different char from the ASCII comma on the line above.
     */
    public static final char SEP_COMMA_MARK_CHS = '，';
    public static final char SEP_PERCENT_MARK = '%';// 百分号
    public static final char SEP_AT_MARK = '@';// at符号
    public static final char SEP_POUND_MARK = '#';// 井号#
    public static final char SEP_SINGLE_QUOTATION_MARK = '\'';// 单引号
    public static final char SEP_OLAP_MARK = '`';
    public static final char SEP_SPACE_MARK = ' ';// 空格
    public static final char SEP_SEMICOLON_MARK = ';';// 分号;
    public static final char LEFT_PARENTHESIS = '(';
    public static final char RIGHT_PARENTHESIS = ')';
    public static final char LEFT_BRACKET = '[';
    public static final char RIGHT_BRACKET = ']';
    public static final char LEFT_BRACE = '{';
    public static final char RIGHT_BRACE = '}';
    public static final char ENTER = '\r';
    public static final char LINE_FEED = '\n';

    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final DBRoute epm = DBRoute.of("epm");
    public static final DBRoute bcm = DBRoute.of("bcm");

    public static final String NULL_STR = "";
    /**
     * Suffixes appended to a property name, e.g. "org" + FIELD_NUMBER gives "org.number".
     */
    public static final String FIELD_ID = ".id";
    public static final String FIELD_NUMBER = ".number";
    public static final String FIELD_NAME = ".name";
    public static final String COMMA_STR = ",";
    /**
     * Built from a string, so it is exactly -1 with scale 0.
     */
    public static final BigDecimal NEG_ONE = new BigDecimal("-1");
    public static final String ZERO_STR = "0";
    public static final String ONE_STR = "1";
    /**
     * String form of the SEP_EXCLAMATION_MARK character.
     */
    public static final String LONGNUM_SPLIT_SIGN = "!";

    // 默认缓存失效时间12个小时
    public final static int TEMPLATE_FILE_EXPIRE_TIME = 43200;

    public static final String PREFIX_COSMIC = "._inv";
    public static final String RED_STR = "red";
    public static final String GREEN_STR = "green";
}
