package com.lanvelix.cbframework.common.util;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 数据融合方法集合
 * 
 */
public class CBDataMergeUtil {

    /** 映射配置中目标数据键的属性名 */
    public static final String ATTR_DESTKEY = "deskKey";

    /** 映射配置中源数据键的属性名 */
    public static final String ATTR_SRCKEY = "srcKey";

    /** 映射配置中默认值的属性名 */
    public static final String ATTR_VALUE = "value";

    /**
     * 默认值配置处理
     * 
     * @param data
     *            data
     * @param value
     *            value
     * @param force
     *            force
     * @return T
     */
    private static <T> T pickValue(T data, T value, boolean force) {
        // With force false, a missing source value falls back to the configured default. For
        // example, data null and value "0" give "0".
        if (data == null) {
            if (!force) {
                data = value;
            }
        } else {
            // With force true, a source value equal to the default is dropped. For example, data
            // "0" and value "0" give null, and callers then skip the key.
            if (force && data.equals(value)) {
                data = null;
            }
        }
        return data;
    }

    /**
     * XML到XML的属性融合（数据融合，且原数据的值为最终数据）
     * 
     * @param srcElement
     *            源数据节点
     * @param dstElement
     *            目标数据节点
     */
    public static void mergeAttribute(Element srcElement, Element dstElement) {
        mergeAttribute(srcElement, dstElement, true);
    }

    /**
     * XML到XML的属性融合
     * 
     * @param srcElement
     *            源数据节点
     * @param dstElement
     *            目标数据节点
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     */
    public static void mergeAttribute(Element srcElement, Element dstElement,
            boolean force) {
        List<Attribute> atts = srcElement.attributes();
        String key;
        for (Attribute att : atts) {
            key = att.getName();
            // In merge mode an existing destination attribute wins; in force mode the source value
            // overwrites it.
            if (!force && dstElement.attributeValue(key) != null) {
                continue;
            }
            dstElement.addAttribute(key, att.getValue());
        }
    }

    /**
     * XML到JSON的属性融合（数据融合，且原数据的值为最终数据）
     * 
     * @param srcElement
     *            源数据节点
     * @param dstVO
     *            目标数据节点
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(Element srcElement, JSONObject dstVO)
            throws JSONException {
        mergeAttribute(srcElement, dstVO, true);
    }

    /**
     * XML到JSON的属性融合
     * 
     * @param srcElement
     *            源数据节点
     * @param dstVO
     *            目标数据节点
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(Element srcElement, JSONObject dstVO,
            boolean force) throws JSONException {
        List<Attribute> atts = srcElement.attributes();
        String key;
        for (Attribute att : atts) {
            key = att.getName();
            // In merge mode a key already present in the destination is left alone, even when its
            // value is JSON null.
            if (!force && dstVO.has(key)) {
                continue;
            }
            dstVO.put(key, att.getValue());
        }
    }

    /**
     * XML到XML的属性融合（数据融合，且原数据的值为最终数据）
     * 
     * @param pairs
     *            数据配置
     * @param vo
     *            源数据节点
     * @param dstElement
     *            目标数据
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONArray pairs, Element vo,
            Element dstElement) throws JSONException {
        // Unlike the XML-to-XML overload without pairs, this one defaults to merge mode (force
        // false).
        mergeAttribute(pairs, vo, dstElement, false);
    }

    /**
     * XML到XML的属性融合
     * 
     * @param pairs
     *            数据配置
     * @param vo
     *            源数据节点
     * @param dstElement
     *            目标数据节点
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONArray pairs, Element vo,
            Element dstElement, boolean force) throws JSONException {
        int len = pairs.length();
        JSONObject pair;
        String srcKey, destKey;
        String data, value;
        for (int i = 0; i < len; i++) {
            pair = pairs.getJSONObject(i);
            srcKey = pair.getString(ATTR_SRCKEY);
            // With no destination key configured, the source key name is reused.
            destKey = pair.optString(ATTR_DESTKEY, srcKey);
            data = vo.attributeValue(srcKey, null);
            // A pair with no default value yields null here, so in merge mode a missing source
            // attribute is simply skipped.
            value = pair.optString(ATTR_VALUE, null);
            data = pickValue(data, value, force);
            if (data == null) {
                continue;
            }
            dstElement.addAttribute(destKey, data);
        }
    }

    /**
     * XML到JSON的属性融合
     * 
     * @param pairs
     *            数据配置
     * @param vo
     *            源数据节点
     * @param dstVO
     *            目标数据
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONArray pairs, Element vo,
            JSONObject dstVO, boolean force) throws JSONException {
        int len = pairs.length();
        JSONObject pair;
        String srcKey, destKey;
        String data;
        Object value;
        for (int i = 0; i < len; i++) {
            pair = pairs.getJSONObject(i);
            srcKey = pair.getString(ATTR_SRCKEY);
            destKey = pair.optString(ATTR_DESTKEY, srcKey);
            // A missing attribute gives null, which pickValue then replaces or keeps as null.
            data = vo.attributeValue(srcKey);
            // The default is taken as a raw object, so a number or boolean default is put into the
            // JSON unchanged.
            value = pair.opt(ATTR_VALUE);
            value = pickValue(data, value, force);
            if (value == null) {
                continue;
            }
            dstVO.put(destKey, value);
        }
    }

    /**
     * JSON到XML的属性融合
     * 
     * @param pairs
     *            数据配置
     * @param vo
     *            源数据节点
     * @param dstElement
     *            目标数据节点
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONArray pairs, JSONObject vo,
            Element dstElement, boolean force) throws JSONException {
        int len = pairs.length();
        JSONObject pair;
        String srcKey, destKey;
        String data, value;
        for (int i = 0; i < len; i++) {
            pair = pairs.getJSONObject(i);
            srcKey = pair.getString(ATTR_SRCKEY);
            destKey = pair.optString(ATTR_DESTKEY, srcKey);
            // A missing key gives null; a non-string JSON value is written as its string form.
            data = vo.optString(srcKey, null);
            value = pair.optString(ATTR_VALUE, null);
            data = pickValue(data, value, force);
            if (data == null) {
                continue;
            }
            dstElement.addAttribute(destKey, data);
        }
    }

    /**
     * JSON到JSON的属性融合（数据融合，且原数据的值为最终数据）
     * 
     * @param pairs
     *            数据配置
     * @param vo
     *            源数据节点
     * @param dstVO
     *            目标数据节点
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONArray pairs, JSONObject vo,
            JSONObject dstVO) throws JSONException {
        // The JSON-to-JSON overload with pairs defaults to merge mode, while the one without pairs
        // defaults to force.
        mergeAttribute(pairs, vo, dstVO, false);
    }

    /**
     * JSON到JSON的属性融合
     * 
     * @param pairs
     *            数据配置
     * @param vo
     *            源数据节点
     * @param dstVO
     *            目标数据节点
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONArray pairs, JSONObject vo,
            JSONObject dstVO, boolean force) throws JSONException {
        int len = pairs.length();
        JSONObject pair;
        String srcKey, destKey;
        Object data, value;
        for (int i = 0; i < len; i++) {
            pair = pairs.getJSONObject(i);
            srcKey = pair.getString(ATTR_SRCKEY);
            destKey = pair.optString(ATTR_DESTKEY, srcKey);
            data = vo.opt(srcKey);
            value = pair.opt(ATTR_VALUE);
            value = pickValue(data, value, force);
            if (value == null) {
                continue;
            }
            dstVO.put(destKey, value);
        }
    }

    /**
     * JSON转XML
     * 
     * @param srcVO
     *            源数据节点
     * @param dstElement
     *            目标数据
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONObject srcVO, Element dstElement)
            throws JSONException {
        mergeAttribute(srcVO, dstElement, true);
    }

    /**
     * JSON转XML
     * 
     * @param srcVO
     *            源数据节点
     * @param dstElement
     *            目标数据
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONObject srcVO, Element dstElement,
            boolean force) throws JSONException {
        Iterator<?> it = srcVO.keys();
        String key;
        while (it.hasNext()) {
            key = it.next().toString();
            // A source key is copied when forcing, or when the destination has no attribute of
            // that name.
            if (force || dstElement.attributeValue(key) == null) {
                dstElement.addAttribute(key, srcVO.optString(key, null));
            }
        }
    }

    /**
     * JSON转JSON
     * 
     * @param srcVO
     *            源数据节点
     * @param dstVO
     *            目标数据
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONObject srcVO, JSONObject dstVO)
            throws JSONException {
        mergeAttribute(srcVO, dstVO, true);
    }

    /**
     * JSON转JSON
     * 
     * @param srcVO
     *            源数据节点
     * @param dstVO
     *            目标数据
     * @param force
     *            是否强制覆盖。<quote>false</quote>为融合，<quote>true</quote>为覆盖
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(JSONObject srcVO, JSONObject dstVO,
            boolean force) throws JSONException {
        Iterator<?> it = srcVO.keys();
        String key;
        while (it.hasNext()) {
            key = it.next().toString();
            // In merge mode an existing destination key is kept; otherwise the source value is
            // copied as the same object, not cloned.
            if (force || !dstVO.has(key)) {
                dstVO.put(key, srcVO.opt(key));
            }
        }
    }

    /**
     * Attribute与Element的全匹配属性融合
     * 
     * @param keys
     *            键值
     * @param vo
     *            源数据
     * @param dstElement
     *            目标数据
     */
    public static void mergeAttribute(String[] keys, Element vo,
            Element dstElement) {
        String data;
        for (String key : keys) {
            data = vo.attributeValue(key, null);
            // Keys missing from the source are skipped, so the destination keeps any value it
            // already has.
            if (data == null) {
                continue;
            }
            dstElement.addAttribute(key, data);
        }
    }

    /**
     * Attribute与Element的全匹配属性融合
     * 
     * @param keys
     *            所有键值
     * @param vo
     *            源数据
     * @param dstVO
     *            目标数据
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(String[] keys, Element vo,
            JSONObject dstVO) throws JSONException {
        String data;
        for (String key : keys) {
            data = vo.attributeValue(key, null);
            if (data == null) {
                continue;
            }
            dstVO.put(key, data);
        }
    }

    /**
     * Attribute与Element的全匹配属性融合
     * 
     * @param keys
     *            所有键值
     * @param vo
     *            源数据
     * @param dstElement
     *            目标数据
     */
    public static void mergeAttribute(String[] keys, JSONObject vo,
            Element dstElement) {
        String data;
        for (String key : keys) {
            data = vo.optString(key, null);
            if (data == null) {
                continue;
            }
            dstElement.addAttribute(key, data);
        }
    }

    /**
     * Attribute与Element的全匹配属性融合
     * 
     * @param keys
     *            所有键值
     * @param vo
     *            源数据
     * @param dstVO
     *            目标数据
     * @throws JSONException
     *             数据异常
     */
    public static void mergeAttribute(String[] keys, JSONObject vo,
            JSONObject dstVO) throws JSONException {
        Object data;
        for (String key : keys) {
            data = vo.opt(key);
            // opt gives null only for an absent key, so those keys are skipped and existing
            // destination values stay.
            if (data == null) {
                continue;
            }
            dstVO.put(key, data);
        }
    }
}
