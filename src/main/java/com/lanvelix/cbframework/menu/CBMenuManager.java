/*
 * Keeps the application's menu tree as a single in-memory XML document, loaded at startup from the
 * encrypted menu.xml and falling back to a hashed backup copy. Lookups find menu elements by id or
 * XPath and can resolve "ref" indirection to the menu being referenced. The refresh methods apply
 * incoming JSON data to menus by id, either version data only or general attributes run through
 * the registered handler list. Changed menus carry an internal change attribute, and a change
 * notification is queued on the main thread after a short delay so that a burst of updates
 * produces one task. storeMenu writes a copy of the tree back through the same file object and
 * then stores the business manifest.
 */
package com.lanvelix.cbframework.menu;

import android.os.Handler;
import android.os.Looper;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.exception.CBInitializationException;
import com.lanvelix.cbframework.common.menu.CBMenuConst;
import com.lanvelix.cbframework.common.util.CBFileOperator;
import com.lanvelix.cbframework.common.util.CBVersionCodeUtil;
import com.lanvelix.cbframework.common.util.CBXMLFile;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;
import com.lanvelix.cbframework.security.CBClientKeyStore;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.dom.DOMAttribute;
import org.dom4j.dom.DOMDocument;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 菜单管理器<br>
 * <b>菜单特定属性：</b><br>
 * <b>url</b>:菜单对应的组件下载路径<br>
 * <b>id</b>:菜单的标识ID<br>
 * <b>ref</b>:引用的菜单ID，获取菜单时将返回被引用的菜单定义<br>
 * <b>visit</b>:菜单最近一次访问的版本<br>
 * <b>lastUpdate</b>:菜单最近一次更新的版本<br>
 * 
 */
public enum CBMenuManager implements CBMenuConst {
	/**
	 * Single shared instance; the static methods all work on its fields.
	 */
	INSTANCE;

	/** 默认菜单文件版本的更新标记 */
	final static Attribute updateMarker = new DOMAttribute(new QName("_inner_mark_update"));
	/** 默认菜单文件变更标记 */
	final static Attribute changeMarker = new DOMAttribute(new QName("_inner_mark_change"));

	/** 菜单是否有变更 */
	boolean changed;
	/** UI线程句柄 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/** 菜单文件对象 */
	private CBXMLFile menuFile;
	/** 菜单对象 */
	Document menuDocument = new DOMDocument();
	/** 菜单属性操作接口的表结构链表 */
	private List<CBMenuAttrHandler> attrHandlers = new CopyOnWriteArrayList<CBMenuAttrHandler>();
	/** 是否已有待执行的变更通知 */
	boolean notifyPending;
	/** 执行变更的句柄 */
	private Runnable notifyTask = new NotifyTask(this);

	/**
	 * 菜单属性映射，版本
	 * 
	 * @param root
	 *            菜单根节点
	 * @param menuID
	 *            指定的菜单标识
	 * @param attributes
	 *            属性映射
	 */
	private void applyVersion(Element root, String menuID, JSONObject attributes) {
		// A null menuID comes from array entries with no "id"; such entries are skipped.
		if (root==null || menuID==null || attributes==null) {
			return;
		}
		StringBuilder buffer = new StringBuilder();
		// For menuID "m1" this builds //menu[@id='m1'], which searches the whole tree; only the
		// first match is updated.
		buffer.append("//").append("menu").append("[@").append("id");
		buffer.append("='").append(menuID).append("']");
		String xpath = buffer.toString();
		Element menu = (Element) root.selectSingleNode(xpath);
		if (menu != null) {
			Iterator<String> it = attributes.keys();
			String key;
			// 创建版本更新句柄
			CBMenuVersionHandler handler = new CBMenuVersionHandler();
			while (it.hasNext()) {
				key = it.next();
				// Only the "version" key is acted on here; every other key in the data is ignored
				// by this path.
				if ("version".equals(key)) {
					handler.mark(menu, attributes, key);
				}
			}
		}
	}
	
	/**
	 * 菜单属性映射
	 * 
	 * @param root
	 *            菜单根节点
	 * @param menuID
	 *            指定的菜单标识
	 * @param attributes
	 *            属性映射
	 */
	private void applyAttributes(Element root, String menuID, JSONObject attributes) {
		// Same guard and lookup as applyVersion; only the handling of the keys differs.
		if (root==null || menuID==null || attributes==null) {
			return;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append("//").append("menu").append("[@").append("id");
		buffer.append("='").append(menuID).append("']");
		String xpath = buffer.toString();
		Element menu = (Element) root.selectSingleNode(xpath);
		if (menu != null) {
			Iterator<String> it = attributes.keys();
			String key;
			Object value;
			boolean handled;
			CBMenuAttrHandler attrHandler;
			while (it.hasNext()) {
				key = it.next();
				value = attributes.opt(key);
				handled = false;
				// The loop does not stop at the first match, so every matching marker handler sees
				// the key. A matching handler that is not a CBMenuMarker does not count as
				// handled, so the default copy still runs for that key.
				for (int i=0, m=attrHandlers.size(); i<m; i++) {
					attrHandler = attrHandlers.get(i);
					if (attrHandler.matches(key)) {
						if (attrHandler instanceof CBMenuMarker) {
							// The menu is flagged as changed only when the marker reports that it
							// changed something; no notification is sent from here.
							if (((CBMenuMarker) attrHandler).mark(menu, attributes, key)) {
								CBMenuManager.markChange(menu);
							}
							handled = true;
						}
					}
				}
				// The default copy takes only String, Integer, Long and Double values; booleans,
				// nested objects and nulls are dropped. A value of 3 is stored as "3".
				if (!handled) {
					if (value instanceof String || value instanceof Integer
							|| value instanceof Long || value instanceof Double) {
						String oldValue = menu.attributeValue(key);
						String newValue = value + "";
						// Writing only when the value differs means that re-sending the same data,
						// such as an entry's own "id", does not flag the menu.
						if (oldValue==null || !oldValue.equals(newValue)) {
							menu.addAttribute(key, newValue);
							CBMenuManager.markChange(menu);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 执行菜单主指令
	 * 
	 * @param menu
	 *            menu
	 * @param action
	 *            action
	 */
	public static void doAction(Element menu, int action) {
		CBMenuActionProcessor.doAction(menu, action);
	}
	
	/**
	 * 获取当前停留的菜单定义
	 * 
	 * @param menu
	 *            menu
	 * @return Element menu
	 */
	public static Element getFinalMenu(Element menu) {
		// Null in gives null out, so callers can chain lookups directly.
		if (menu == null) {
			return null;
		}

		// The referenced menu is fetched without following its own ref, so each call resolves one
		// level. If the target id does not exist, the result is null.
		String refId = menu.attributeValue("ref");
		if (refId != null) {
			menu = getMenuById(refId, false);
		}
		return menu;
	}
	
	/**
	 * 获取指定的菜单配置信息
	 * 
	 * @param id
	 *            id
	 * @return Element menu
	 */
	public static Element getMenu(String id) {
		return getMenuById(id, true);
	}
	
	/**
	 * 获取指定的菜单配置信息
	 * 
	 * @param id
	 *            id
	 * @param followRef
	 *            是否解析引用的菜单
	 * @return Element menu
	 */
	public static Element getMenuById(String id, boolean followRef) {
		// Same //menu[@id='...'] form as used in the refresh path.
		StringBuilder buffer = new StringBuilder();
		buffer.append("//").append("menu").append("[@").append("id");
		buffer.append("='").append(id).append("']");
		String xpath = buffer.toString();

		Element menu = getMenuByXPath(xpath, followRef);

		// With followRef, the lookup above has already resolved one level and this call resolves a
		// second. For A ref B, B ref C, the result is C.
		return followRef ? getFinalMenu(menu) : menu;
	}
	
	/**
	 * 通过xpath获取菜单配置
	 * 
	 * @param xpath
	 *            xpath
	 * @param followRef
	 *            是否解析引用的菜单
	 * @return Element menu
	 */
	public static Element getMenuByXPath(String xpath, boolean followRef) {
		// Takes the first node the XPath selects and casts it, so the expression must select
		// elements.
		Element element = (Element) INSTANCE.menuDocument.selectSingleNode(xpath);
		return followRef ? getFinalMenu(element) : element;
	}
	
	/**
	 * 通过xpath获取菜单配置
	 * 
	 * @param xpath
	 *            xpath
	 * @return Element menu
	 */
	@SuppressWarnings("unchecked")
	public static List<Element> getMenusByXPath(String xpath) {
		// Returns every match in document order, not just the first.
		return (List<Element>) INSTANCE.menuDocument.selectNodes(xpath);
	}
	
	/**
	 * 获取根元素
	 * 
	 * @return Element menu
	 */
	public static Element getRootMenu() {
		// Before a successful load the document has no root, so the result is null.
		return INSTANCE.menuDocument != null ? INSTANCE.menuDocument
				.getRootElement() : null;
	}
	
	/**
	 * 获取参数列表
	 * 
	 * @param menu
	 *            menu
	 * @return String[] 参数列表
	 */
	public static String[] getUpdateParams(Element menu) {
		// The parameters are derived from the menu's "url" attribute by the business manager.
		return menu!=null ? CBBusinessManger.getUpdateParams(menu.attributeValue("url", null)) : null;
	}
	
	/**
	 * 组件模块初始化方法
	 * 
	 * @throws CBInitializationException
	 *             组件模块初始化方法
	 */
	public static void initialization() throws CBInitializationException {
		// menu.xml is read with a per-file key from the client key store.
		byte[] key = CBClientKeyStore.INSTANCE.getEncryptKey("menu.xml");
		File releaseFile = new File(CBConstant.PATH_RELEASE + "menu.xml");
		// The backup lives in the same directory, under a name hashed from the release path.
		File backupFile = new File(CBConstant.PATH_RELEASE +
				CBClientKeyStore.makeHashString(releaseFile.getAbsolutePath(), "menu.xml".getBytes()));
		// There are up to three attempts. 0 loads the current file. 1 first overwrites it with the
		// backup, then loads. 2 loads again without copying. If the copy at step 1 fails, continue
		// skips that load.
		for (int i=0; i<3; i++) {
			switch (i) {
			case 1: // 用备份文件覆盖 menu.xml
				try {
					CBFileOperator.copyFile(backupFile, releaseFile);
				} catch (IOException e) {
					continue;
				}
				break;
			default:
				break;
			}
			// Loading is tried again on each pass, even though nothing changes the file on pass 2.
			if (INSTANCE.loadMenuFile(key)) {
				// The file now equals the backup, so copying it back would gain nothing.
				if (i==1) { // 已从备份恢复，无需再次备份
					return;
				}
				// 备份 menu.xml
				try {
					// Only a file that loaded correctly becomes the new backup. A failed backup is
					// logged and does not fail initialization.
					CBFileOperator.copyFile(releaseFile, backupFile);
				} catch (IOException e) {
					CBLogger.d("备份配置文件失败: " + e.getMessage());
				}
				return;
			}
		}
		// Reached only when all three loads fail.
		throw new CBInitializationException(INSTANCE.getClass().getName() + "初始化失败!");
	}
	
	/**
	 * 检查菜单是否已访问过最新版本
	 *
	 * @param menu
	 *            menu
	 * @return boolean 是否已经访问过最新版本
     */
	public static boolean isVisited(Element menu) {
		// A null menu counts as visited, so it never shows a "new" state.
		boolean visited = true;
		if (menu != null) {
			// A missing "visit" counts as "0". A missing lastUpdate defaults to the visit value,
			// which compares equal. With visit "0" and lastUpdate set to a later code, the
			// comparison is negative and the menu is unvisited.
			String version = menu.attributeValue("visit", "0");
			String lastUpdate = menu.attributeValue("lastUpdate", version); // 未记录更新版本时以访问版本为准
			if (CBVersionCodeUtil.compareVersionCode(version, lastUpdate)<0) {
				visited = false;
			}
		}
		return visited;
	}
	
	/**
	 * 根据传入的String数组，将指定的获取的参数返回<br/>
	 * {@link CBBusinessManger#makeUpdateString(String[])}
	 * 
	 * @param params
	 *            需要的参数
	 * @return {@link String} 查询结果
	 */
	public static String makeUpdateString(String[] params) {
		return CBBusinessManger.makeUpdateString(params);
	}
	
	/**
	 * 菜单的变更标记
	 * 
	 * @param element
	 *            element
	 */
	public static void markChange(Element element) {
		markChange(element, false, false);
	}
	
	/**
	 * 菜单的变更标记
	 * 
	 * @param element
	 *            element
	 * @param notify
	 *            是否唤起通知
     */
	public static void markChange(Element element, boolean notify) {
		markChange(element, notify, false);
	}
	
	/**
	 * 菜单的变更标记
	 * 
	 * @param element
	 *            关联的菜单元素
	 * @param notify
	 *            是否唤起通知
	 * @param sync
	 *            是否同步执行通知
     */
	public static void markChange(Element element, boolean notify, boolean sync) {
		if (element != null) {
			// Uses the same name as changeMarker, as a plain string attribute on the element.
			element.addAttribute("_inner_mark_change", "true");
		}
		if (notify) {
			// The sync flag is passed on as notifyChange's immediate flag.
			notifyChange(sync);
		}
	}
	
	/**
	 * 菜单的版本标记
	 * 
	 * @param element
	 *            element
	 */
	public static void markUpdate(Element element) {
		// Unlike markChange, there is no null check: the element must not be null.
		element.addAttribute("_inner_mark_update", "true");
	}
	
	/**
	 * 菜单的版本访问标记
	 * 
	 * @param element
	 *            element
	 */
	public static void markVisit(Element element) {
		if (element != null) {
			// The visit version is the current wall-clock time converted to a version code, so
			// later visits give later codes.
			long unixTimeVersion = System.currentTimeMillis();
			String codeVersion = CBVersionCodeUtil.getVersionString(unixTimeVersion);
			element.addAttribute("visit", codeVersion);
		}
	}
	
	/**
	 * 通知
	 */
	public static void notifyChange() {
		// The default form is the delayed, de-duplicated one.
		notifyChange(false);
	}

	/**
	 * 检测刷新
	 * 
	 * @param immediate
	 *            是否立即启动检测刷新，如false将延迟后检测刷新
     */
	public synchronized static void notifyChange(boolean immediate) {
		// The method is synchronized on the class, so changed and notifyPending are updated under
		// one lock from any thread.
		INSTANCE.changed = true;
		if (immediate) {
			// Immediate mode runs the task on the calling thread instead of the main thread.
			INSTANCE.notifyTask.run();
			INSTANCE.notifyPending = false;
		} else if (!INSTANCE.notifyPending) {
			// While notifyPending is true, further delayed calls post nothing, so a burst of
			// changes within the delay collapses into one task on the main looper.
			INSTANCE.uiHandler.postDelayed(INSTANCE.notifyTask, 100L);
			INSTANCE.notifyPending = true;
		}
	}
	
	/**
	 * 菜单刷新
	 * 
	 * @param refreshMenuData
	 *            要刷新的菜单（可多个）编号及相应数据
	 * @return Element 要刷新的菜单（可多个）编号及相应数据
	 */
	public static Element refreshMenus(Object refreshMenuData) {
		Element root = INSTANCE.menuDocument.getRootElement();
		// Object form: each key is a menu id mapped to its data.
		if (refreshMenuData instanceof JSONObject) {
			JSONObject menuDatas = (JSONObject) refreshMenuData;
			Iterator<String> iterator = menuDatas.keys();
			String menuId;
			while (iterator.hasNext()) {
				menuId = iterator.next();
				INSTANCE.applyVersion(root, menuId, menuDatas.optJSONObject(menuId));
			}
		} else if (refreshMenuData instanceof JSONArray) {
			// Array form: each entry carries its own "id"; entries that are not objects are
			// skipped.
			JSONArray menuDatas = (JSONArray) refreshMenuData;
			JSONObject menuData;
			for (int i = 0, n = menuDatas.length(); i < n; i++) {
				menuData = menuDatas.optJSONObject(i);
				if (menuData != null) {
					String menuId = menuData.optString("id", null);
					INSTANCE.applyVersion(root, menuId, menuData);
				}
			}
		} else {
			// An unsupported input type returns null without notifying.
			return null;
		}
		// A notification is queued even if no id matched a menu.
		notifyChange();
		return root;
	}
	
	/**
	 * 菜单刷新
	 * 
	 * @param refreshMenuData
	 *            要刷新的菜单（可多个）编号及相应数据
	 * @return Element 要刷新的菜单（可多个）编号及相应数据
	 */
	public static Element refreshMenus2(Object refreshMenuData) {
		Element root = INSTANCE.menuDocument.getRootElement();
		if (refreshMenuData instanceof JSONObject) {
			JSONObject menuDatas = (JSONObject) refreshMenuData;
			Iterator<String> iterator = menuDatas.keys();
			String menuId;
			while (iterator.hasNext()) {
				menuId = iterator.next();
				// The same two input forms as refreshMenus, but every attribute goes through
				// applyAttributes instead of only "version".
				INSTANCE.applyAttributes(root, menuId, menuDatas.optJSONObject(menuId));
			}
		} else if (refreshMenuData instanceof JSONArray) {
			JSONArray menuDatas = (JSONArray) refreshMenuData;
			JSONObject menuData;
			for (int i = 0, n = menuDatas.length(); i < n; i++) {
				menuData = menuDatas.optJSONObject(i);
				if (menuData != null) {
					String menuId = menuData.optString("id", null);
					INSTANCE.applyAttributes(root, menuId, menuData);
				}
			}
		} else {
			return null;
		}
		notifyChange();
		return root;
	}

	/**
	 * 存储菜单信息
	 */
	public static void storeMenu() {
		// menuFile is null until a load has been attempted, and then nothing is written.
		if (INSTANCE.menuFile != null) {
			Element menu = getRootMenu();
			if (menu != null) {
				// A copy is handed to the file so the live root stays attached to menuDocument.
				INSTANCE.menuFile.setRootElement(menu.createCopy());
				INSTANCE.menuFile.store();
			}
		}
		// Runs even when the menu file was not written.
		CBBusinessManger.storeManifest();
	}
	
	/**
	 * 申请模板
	 * 
	 * @param menuId
	 *            menuId
	 */
	public static void updateTemplate(String menuId) {
		updateTemplate(menuId, null);
	}

	/**
	 * 申请模板
	 * 
	 * @param menuId
	 *            参数编号
	 * @param variation
	 *            组件列表
     */
	public static void updateTemplate(String menuId, String variation) {
		// getMenu follows refs, so the url comes from the menu being referenced.
		Element menu = getMenu(menuId);
		if (menu == null) {
			CBLogger.d("找不到指定的菜单!");
		} else {
			String url = menu.attributeValue("url", null);
			// The callback receives the resolved menu element.
			CBTemplateManager.updateTemplate(url, variation, new MenuTemplateCallback(menu));
		}
	}
	
	/**
	 * CBMenuAttrHandler操作接口
	 * 
	 * @param index
	 *            下标
	 * @param handler
	 *            handler
	 */
	public void addMenuAttrHandler (int index, CBMenuAttrHandler handler) {
		// Valid positions run from 0 to size inclusive, with size meaning append. Out-of-range
		// indexes and handlers already in the list are ignored.
		if (index>-1 && index<INSTANCE.attrHandlers.size()+1) {
			if (!INSTANCE.attrHandlers.contains(handler)) {
				INSTANCE.attrHandlers.add(index, handler);
			}
		}
	}
	
	/**
	 * CBMenuAttrHandler操作接口
	 * 
	 * @param handler
	 *            handler
	 */
	public void addMenuAttrHandler (CBMenuAttrHandler handler) {
		// Appending uses size as the index, which always passes the range check.
		addMenuAttrHandler(INSTANCE.attrHandlers.size(), handler);
	}
	
	/**
	 * CBMenuAttrHandler操作接口
	 * 
	 * @param anchor
	 *            anchor
	 * @param handler
	 *            handler
	 */
	public void insertMenuAttrHandlerAfter (CBMenuAttrHandler anchor, CBMenuAttrHandler handler) {
		int index = INSTANCE.attrHandlers.indexOf(anchor);
		// If anchor is absent, indexOf gives -1, so the handler is put at the front.
		addMenuAttrHandler(index+1, handler);
	}
	
	/**
	 * CBMenuAttrHandler操作接口
	 * 
	 * @param anchor
	 *            anchor
	 * @param handler
	 *            handler
	 */
	public void insertMenuAttrHandlerBefore (CBMenuAttrHandler anchor, CBMenuAttrHandler handler) {
		int index = INSTANCE.attrHandlers.indexOf(anchor);
		// If anchor is absent, the index is -1, so nothing is added.
		addMenuAttrHandler(index, handler);
	}
	
	/**
	 * 加载 menu.xml 文件
	 * 
	 * @param key
	 * 			加载文件的 key 值
	 * @return 是否加载成功
     */
	private boolean loadMenuFile(byte[] key) {
		boolean succ = false;
		// A fresh file object replaces the previous one on each attempt, so storeMenu writes
		// through whichever was created last.
		INSTANCE.menuFile = new CBXMLFile(CBConstant.PATH_RELEASE + "menu.xml", false, key);
		// isPass gates whether the file's root is used at all.
		if (INSTANCE.menuFile.isPass()) {
			Element menu = INSTANCE.menuFile.getRootElement();
			// The root is detached from the file's document first, because an element cannot
			// belong to two documents.
			menu.detach();
			INSTANCE.menuDocument.setRootElement(menu);
			// The newly loaded root is passed to the message center as framework event 5001.
			CBMessageCenter.riseFrameworkEvent(5001, menu);
			succ = true;
		}
		return succ;
	}
}
