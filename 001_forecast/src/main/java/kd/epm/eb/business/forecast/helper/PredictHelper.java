/*
 * Stateless static helpers for the forecast feature: a hash that identifies a cell by its
 * non-period members, JSON-to-map parsing for views and unit settings, conversion between period
 * numbers, frequency codes and calendar times, and resolution of data units per metric. The period
 * routines share one convention for period type codes: 1 is year, 2 is half year, 3 is quarter and
 * any other code is month. getUnitSetting, getDataUnitMap and getMetricUnit form a chain: parsed
 * settings become a metric-to-unit map with a default entry, which is then queried per metric with
 * fallback to that default.
 */
package kd.epm.eb.business.forecast.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.hash.Hashing;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.forecast.ForecastConstants;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.period.BgPeriodHelper;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 预测结果帮助类
 */
public class PredictHelper {

    /** 计算维度成员hash值 */
    public static Long calcDimHashId(List<Dimension> dimensionList, Map<String, String> cellDimMap) {
        return genDimMemHash(dimensionList, cellDimMap).getLeft();
    }

    /** 计算维度成员hash值，dimHashId与各维度成员key连接字符串 */
    public static Pair<Long, String> genDimMemHash(List<Dimension> dimensionList, Map<String, String> cellDimMap) {
        // Members are joined in dimension-list order; the period dimension and dimensions with no
        // or empty member are left out, so cells differing only in period get the same hash.
        // Example: members E1 and A1 join to "E1,A1".
        String cellMembers = dimensionList.stream().filter(dim -> !SysDimensionEnum.BudgetPeriod.getNumber().equals(dim.getNumber()))
                .map(dim -> cellDimMap.get(dim.getNumber())).filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining(","));
        // The SHA-256 digest is folded to a long via padToLong; the joined string is returned too
        // so callers can keep the readable key.
        Long dimHashId = Hashing.sha256().hashString(cellMembers, StandardCharsets.UTF_8).padToLong();
        return Pair.of(dimHashId, cellMembers);
    }

    public static <E> Map<String, E> json2Map(String json) {
        JSONObject jsonObj = JSON.parseObject(json);
        // Duplicate keys keep the later value; the element type E is not checked, so a wrong E
        // surfaces only where values are used.
        return (Map) jsonObj.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, v-> v.getValue(), (o1, o2) -> o2));
    }

    public static Map<String, Long> getViewMap(String dimViewStr) {
        JSONObject dimView = JSON.parseObject(dimViewStr);
        // Dimensions listed in View.NoViewDimNums are dropped, and each remaining value is turned
        // into a long view id.
        return dimView.entrySet().stream().filter(k-> !View.NoViewDimNums.contains(k.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, v-> IDUtils.toLong(v.getValue())));
    }

    /**
     * @param unitStr 单位字符串，为空时按 0 处理
     * @return 单位对应的数值
     */
    public static BigDecimal getDataUnit(String unitStr) {
        // Blank input is treated as "0" so the lookup key is always "unit" plus a suffix, e.g. "3"
        // becomes "unit3".
        if(StringUtils.isBlank(unitStr)){
            unitStr = "0";
        }
        return MetricUtils.unitStr2BigDecimal("unit" + unitStr);
    }

    public static String getFreq(String periodNumber){
        BgPeriodHelper.PeriodType periodType =  BgPeriodHelper.parse(periodNumber);
        // Unparsable period numbers fall back to the monthly code, the same as type 0 and unknown
        // types.
        if(periodType==null){
            return "MS";
        }
        switch (periodType.getType()){
            case 0:
                return "MS";
            case 1:
                return "AS";
            case 2:
                return "6MS";
            case 3:
                return "QS";
            default:
                return "MS";
        }
    }

    public static List<String> transTime2PeriodNumber(List<Long> predIndex, BgPeriodHelper.PeriodType reqPeriodType){
        // One Calendar in the default time zone is reused for every element, which relies on the
        // stream being sequential.
        Calendar c = Calendar.getInstance();
        return predIndex.stream().map(v->{
            c.setTimeInMillis(v);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int period = 0;
            BgPeriodHelper.PeriodType periodType;
            switch (reqPeriodType.getType()){
                case 1:
                    periodType = BgPeriodHelper.PeriodType.of(reqPeriodType.getType(), year, period);
                    break;
                case 2:
                    // Half years split at month 6: months 1 to 6 are period 1, months 7 to 12
                    // period 2; e.g. month 8 gives period 2, and as a quarter it gives period 3.
                    period = (month<=6 ? 1 : 2);
                    periodType = BgPeriodHelper.PeriodType.of(reqPeriodType.getType(), year, period);
                    break;
                case 3:
                    period = month<=3 ?  1 : (month<=6? 2 : (month <= 9 ? 3 : 4));
                    periodType = BgPeriodHelper.PeriodType.of(reqPeriodType.getType(), year, period);
                    break;
                default:
                    // For monthly types the 1-based month itself is the period.
                    periodType = BgPeriodHelper.PeriodType.of(reqPeriodType.getType(), year, month);
                    break;
            }
            return BgPeriodHelper.toPeriodNumber(periodType);
        }).collect(Collectors.toList());
    }

    /**
     * 组装预测日期值
     * @param startPoint 起始时间
     * @param length 组装的个数
     * @return 各期的时间毫秒值
     */
    public static List<Long> buildTimeList(Long startPoint, int length, BgPeriodHelper.PeriodType reqPeriodType){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startPoint);
        List<Long> timeList = new ArrayList<>(length);
        // The calendar is advanced before each add, so the first time is one step after
        // startPoint. Example: quarterly from month 1 with length 3 gives months 4, 7 and 10;
        // month overflow rolls into the next year.
        for(int i = 0;i < length; i++){
            switch (reqPeriodType.getType()){
                case 1:
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
                    break;
                case 2:
                    c.set(Calendar.MONTH, c.get(Calendar.MONTH)+6);
                    break;
                case 3:
                    c.set(Calendar.MONTH, c.get(Calendar.MONTH)+3);
                    break;
                default:
                    c.set(Calendar.MONTH, c.get(Calendar.MONTH)+1);
                    break;
            }
            timeList.add(c.getTimeInMillis());
        }
        return timeList;
    }

    public static String getDataUnitStr(String dataUnit){
        // Only the four listed multipliers get a localized label; any other value gives an empty
        // string, and null input throws from the string switch.
        switch (dataUnit) {
            case "1000":
                return ResManager.loadKDString("千", "ForecastService_2", "epm-eb-business");
            case "10000":
                return ResManager.loadKDString("万", "ForecastService_3", "epm-eb-business");
            case "1000000":
                return ResManager.loadKDString("百万", "ForecastService_4", "epm-eb-business");
            case "100000000":
                return ResManager.loadKDString("亿", "ForecastService_5", "epm-eb-business");
            default:
                return "";
        }
    }

    public static int getDataUnitInt(String dataUnit){
        // Returns the power of ten of the multiplier, e.g. "10000" gives 4; other values give 0.
        switch (dataUnit) {
            case "1000":
                return 3;
            case "10000":
                return 4;
            case "1000000":
                return 6;
            case "100000000":
                return 8;
            default:
                return 0;
        }
    }

    public static Map<String, Pair<Boolean, String>> getUnitSetting(JSONObject unitSettingObj){
        // Each value must be a JSON object whose first entry holds the flag as its key ("true" in
        // any case, anything else false) and a unit string as its value; an empty inner object
        // makes next() throw. Duplicate keys keep the later entry.
        return unitSettingObj.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, v->{
            JSONObject valueObj = (JSONObject)v.getValue();
            Map.Entry<String, Object> valueEntry = valueObj.entrySet().iterator().next();
            return Pair.of(Boolean.parseBoolean(valueEntry.getKey()), valueEntry.getValue().toString());
        }, (o1, o2)-> o2));
    }

    public static Map<String, String> getDataUnitMap(Map<String, Pair<Boolean, String>> unitSetting, String dataUnitStr){
        Map<String, String> unitMap = new HashMap<>(16);
        unitMap.put(ForecastConstants.DEFAULT_UNIT, dataUnitStr);
        if(MapUtils.isEmpty(unitSetting)){
            return unitMap;
        }
        // The metrics' units are added beside the _Default_Unit entry put above.
        unitMap.putAll(unitSetting.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, v-> {
            // A true flag means the metric uses the passed data unit string; otherwise its unit
            // multiplier is turned into an exponent string, e.g. (false, "10000") gives "4".
            if(v.getValue().getLeft()){
                return dataUnitStr;
            }else{
                return String.valueOf(getDataUnitInt(v.getValue().getRight()));
            }
        }, (o1, o2)-> o2)));
        return unitMap;
    }

    public static String getMetricUnit(String metric, Map<String, String> dataUnitMap){
        String unit = dataUnitMap.get(metric);
        // Metrics without their own entry use the default entry, which getDataUnitMap always puts.
        if(unit==null){
            unit = dataUnitMap.get(ForecastConstants.DEFAULT_UNIT);
        }
        return unit;
    }
}
