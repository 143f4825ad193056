/*
 * Renames keys and substitutes values in JSON data according to a configuration with a "manifest"
 * section and a "mapping" section, which is loaded from a stream, a file path or a ready
 * JSONObject. A call to mapping(accord, value) first looks up the manifest entry for accord. It
 * merges the rule objects of every id listed there into one rule set, then walks the data
 * recursively and applies that rule set at every depth. Any failure, such as a missing config, an
 * unknown accord or a malformed rule, is logged, and the caller gets the original value back
 * unchanged.
 */
package com.lanvelix.cbframework.common.util;

import com.lanvelix.cbframework.log.CBLogger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * JSON数据映射工具
 * <p>
 * 数据映射配置说明
 * <p>
 * 文件格式为：<br>
 * {
 * <pre>
&nbsp;&nbsp;&nbsp;&nbsp;manifest: {},
&nbsp;&nbsp;&nbsp;&nbsp;mapping: {},
}</pre>
 * 配置文件包含了两个配置段：<quote>manifest</quote>——映射目录，<quote>mapping</quote>——映射关系<br>
 * <quote>manifest</quote>映射目录支持标准格式和简化格式。<br>
 * 标准格式为：<b>“key”:{"mapping":[“id”,…]}</b><br>
 * 其中“id”为字符串。 <br>
 * 简化格式为：<b>“key”:[“id”,…]</b><br>
 * 其中“id”为字符串。<br>
 * 同一<quote>key</quote>下列出的各“id”的映射关系将合并使用。<br>
 * <quote>mapping</quote>映射关系的结构示例如下：
 * <pre>
&nbsp;&nbsp;&nbsp;&nbsp;"id":{
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"srcKey":"dstKey",
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"srcKey2":{
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"key":"dstKey2",
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"mapping":{
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"srcValue":dataValue
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}
&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}
&nbsp;&nbsp;&nbsp;&nbsp;}</pre><br>
 * “id”为字符串，同”manifest”中的“id”。字符串形式的配置直接将键改名；对象形式的配置中，<quote>key</quote>为新的键名，
 * <quote>mapping</quote>按原数据值查找替换值。<quote>dataValue</quote>可以为String，boolean，int，long或JSONObject，
 * 为JSONObject时其中的键值将直接写入映射结果。
 * 
 */
public class CBJSONMapping {
	
	/** 映射目录 */
	private JSONObject manifest;
	
	/** 映射关系 */
	private JSONObject mapping;
	
	/**
	 * 数据映射
	 * 
	 * @param mapping
	 *            映射关系
	 * @param value
	 *            数据对象
	 * @return T 映射后的数据对象
	 * @throws Exception
     */
	@SuppressWarnings("unchecked")
	private static <T> T applyMapping(JSONObject mapping, T value) throws Exception {
		Iterator<String> it;
		String key;
		// Stays null only in theory: each branch below assigns it.
		T returnValue = null;
		// JSONObject and JSONArray are mapped; any other value, such as a bare number, is kept as
		// it is.
		if (value instanceof String) {
			// Strings are leaves and are returned as they are; their value is mapped only by the
			// enclosing object's rule for their key.
			returnValue = value;
		} else if (value instanceof JSONObject) {
			it = ((JSONObject) value).keys();
			JSONObject data = new JSONObject();
			Object srcValue;
			Object rule;
			while (it.hasNext()) {
				key = it.next();
				// The result is built into a new object, so the input object is never modified.
				srcValue = ((JSONObject) value).get(key);
				// A String rule only renames the key. A JSONObject rule may also map the value.
				// With no rule, the key is copied unchanged and its value is still mapped
				// recursively.
				rule = mapping.opt(key);
				// Value mapping applies only to scalar source values. When a JSONObject rule meets
				// a nested object or array, neither branch matches, so the original key is kept
				// and the value is recursed into.
				if (rule instanceof JSONObject
						&& (srcValue instanceof String
								|| srcValue instanceof Boolean
								|| srcValue instanceof Integer
								|| srcValue instanceof Long)) {
					// getJSONObject throws if the rule has no "mapping" member. The exception
					// leaves applyMapping and is caught in mapping(), which returns the unmapped
					// input.
					JSONObject valueMapping = ((JSONObject) rule).getJSONObject("mapping");
					// Lookup keys are strings, so true looks up "true" and 5 looks up "5". For
					// example, with rule {"key":"state","mapping":{"1":"open"}}, a source pair
					// "s":1 becomes "state":"open".
					Object dataValue = valueMapping.opt(String.valueOf(srcValue));
					// An object replacement is spliced in: its entries become top-level keys of
					// the result, and the source key itself is dropped.
					if (dataValue instanceof JSONObject) {
						JSONObject dataObject = (JSONObject) dataValue;
						Iterator<String> dataKeys = dataObject.keys();
						while (dataKeys.hasNext()) {
							key = dataKeys.next();
							data.put(key, dataObject.get(key));
						}
						// Clearing key stops the generic copy at the end of the loop from adding
						// the raw source value as well.
						key = null;
					} else if (dataValue instanceof String || dataValue instanceof Boolean
							|| dataValue instanceof Integer || dataValue instanceof Long) {
						// A scalar replacement is stored under the rule's "key", falling back to
						// the source key when "key" is absent.
						data.put(((JSONObject) rule).optString("key", key), dataValue);
						key = null;
					} else {
						// No match for this value: the value is kept, only the key is renamed, and
						// the generic copy below does the write.
						key = ((JSONObject) rule).optString("key", key);
					}
				} else if (rule instanceof String) {
					key = (String) rule;
				}
				if (key != null) {
					// Recursion reuses the same rule set, so a rule for a key name applies at any
					// nesting depth. If two source keys end up with the same target key, the later
					// put overwrites the earlier one.
					data.put(key, applyMapping(mapping, srcValue));
				}
			}
			returnValue = (T) data;
		} else if (value instanceof JSONArray) {
			JSONArray data = new JSONArray();
			int len = ((JSONArray) value).length();
			for (int i = 0; i < len; i++) {
				// Elements are mapped one by one and keep their order; an array has no keys, so no
				// renaming happens at this level.
				data.put(applyMapping(mapping, ((JSONArray) value).get(i)));
			}
			returnValue = (T) data;
		} else {
			returnValue = value;
		}
		return returnValue;
	}
	
	/**
	 * 查找映射关系
	 * 
	 * @param accord
	 *            规则
	 * @return JSONObject 映射关系
     */
	private JSONObject lookupMapping(String accord) {
		Object value;
		JSONObject idMapping = null;
		JSONArray mappingIds;
		JSONObject result = null;
		try {
			// get throws when accord is absent, and a null manifest throws too. Both are caught
			// below, so an unknown accord yields null and no mapping is applied.
			value = manifest.get(accord);
			// Simplified form: the manifest value is the id list itself.
			if (value instanceof JSONArray) {
				mappingIds = (JSONArray) value;
			} else if (value instanceof JSONObject) {
				// Standard form: the id list sits under "mapping".
				mappingIds = ((JSONObject) value).getJSONArray("mapping");
			} else {
				mappingIds = null;
			}
			// An empty or missing id list gives null, meaning "leave the data as it is".
			if (mappingIds != null && mappingIds.length() > 0) {
				result = new JSONObject();
				for (int i = 0, n = mappingIds.length(); i < n; i++) {
					// An id that has no entry under "mapping" throws. That discards the whole
					// lookup, not just this id.
					idMapping = mapping.getJSONObject(mappingIds.getString(i));
					// Merging does not overwrite existing keys, so on a clash the earlier id wins.
					// For ids ["a","b"] that both define "name", the rule from "a" is used.
					CBDataMergeUtil.mergeAttribute(idMapping, result, false);
				}
			}
		} catch (Exception ex) {
			CBLogger.t(ex);
			result = null;
		}
		return result;
	}
	
	/**
	 * 流关联
	 * 
	 * @param is
	 *            is
	 */
	private void loadStream(InputStream is) {
		try {
			// The whole stream is read into memory before parsing.
			byte[] bytes = CBStreamOperator.getInputStreamBytes(is);
			// Bytes are decoded as UTF-8.
			String str = new String(bytes, "UTF-8");
			// On a read or parse error, setConfig is never reached and both sections stay null;
			// every later lookup then fails and returns the data unmapped.
			setConfig(new JSONObject(str));
		} catch (Exception ex) {
			CBLogger.t(ex);
		}
	}
	
	/**
	 * 设置映射关系
	 * 
	 * @param config
	 *            config
     */
	private void setConfig(JSONObject config) {
		// optJSONObject gives null for a missing or non-object section instead of throwing.
		manifest = config.optJSONObject("manifest");
		mapping = config.optJSONObject("mapping");
	}
	
	/**
	 * 构建映射对象
	 * 
	 * @param conf
	 *            配置文件
     */
	public CBJSONMapping(InputStream conf) {
		loadStream(conf);
	}
	
	/**
	 * 构建映射对象
	 * 
	 * @param conf
	 *            配置文件路径
     */
	public CBJSONMapping(String conf) {
		try {
			// A missing or unreadable file is only logged, leaving the instance unconfigured.
			loadStream(new FileInputStream(conf));
		} catch (Exception ex) {
			CBLogger.t(ex);
		}
	}
	
	/**
	 * 构建映射对象
	 * 
	 * @param config
	 *            配置文件对象
     */
	public CBJSONMapping(JSONObject config) {
		setConfig(config);
	}
	
	/**
	 * 数据映射
	 * 
	 * @param accord
	 *            规则
	 * @param value
	 *            数据对象
	 * @return T 映射后的数据对象
     */
	public <T> T mapping(String accord, T value) {
		JSONObject mapping;
		try {
			// Rules are resolved again on each call; nothing is cached between calls.
			mapping = lookupMapping(accord);
			if (mapping != null) {
				value = applyMapping(mapping, value);
			}
		} catch (Exception ex) {
			CBLogger.t(ex);
		}
		// On failure, this is the caller's original object.
		return value;
	}
}
