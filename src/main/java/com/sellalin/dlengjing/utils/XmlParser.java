/*
 * Every URL reader goes through getRoot and then walks the DOM tree with three lookups: elements
 * finds matches at any depth with the root included, children finds direct children only, and
 * childText gives trimmed child text. Fields read with getAttribute are "" rather than null when
 * the attribute is missing. Reply readers without a URL call parse directly and keep no copy.
 * readRelicListInfo and readChartItemFile also write shared static state, so each such read
 * replaces what earlier screens saw.
 */
package com.sellalin.dlengjing.utils;

import android.util.Log;

import com.sellalin.dlengjing.MuseumClassifiedExhibitionActivity;
import com.sellalin.dlengjing.data.ChartItem;
import com.sellalin.dlengjing.data.ChartItemPoint;
import com.sellalin.dlengjing.data.CounterVo;
import com.sellalin.dlengjing.data.EventDetailItemInfo;
import com.sellalin.dlengjing.data.NewEventItemInfo;
import com.sellalin.dlengjing.data.RelicGroup;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.data.RoadItemVo;
import com.sellalin.dlengjing.data.RoadVo;
import com.sellalin.dlengjing.data.SceneImageInfo;
import com.sellalin.dlengjing.data.SearchListElem;
import com.sellalin.dlengjing.data.TuiSongVo;
import com.sellalin.dlengjing.data.UpSongVo;
import com.sellalin.dlengjing.data.UpdateDeviceInfoVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the server's XML. The readers taking a URL keep a local copy of it: online (data given,
 * fromNet) the data is parsed and, when it parses, saved as the copy; offline (null data,
 * fromLocal) the saved copy is parsed. Without usable data or copy they return null.
 */
public class XmlParser {
	public final static String TAG = "XmlParser";

	/**
	 * The relic list last read by readRelicListInfo; screens reuse it instead of fetching again.
	 */
	public static ArrayList<RelicListElem> mRelicListItems = new ArrayList<RelicListElem>();

	/**
	 * The copy of a URL lies in the cache directory under the URL's path less its leading "xml/",
	 * e.g. ".../xml/WenwuList/index.xml" -> WenwuList/index.xml, where XmlHelper's readers look.
	 */
	private static File getLocalFile(String url) {
		String path = url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
		if (path.startsWith("xml/")) {
			path = path.substring(4);
		}
		return new File(ImageCacheManager.getCacheDirectory(), path);
	}

	private static Element getRoot(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		File local = getLocalFile(url);
		// Without data, the copy is read, and only if fromLocal allows it. With data, the data is
		// parsed and becomes the copy only when fromNet is set and it parsed, so a broken reply
		// never replaces a good copy.
		if (data == null) {
			if (!fromLocal || !local.isFile()) {
				Log.d(TAG, "no local copy of " + url);
				return null;
			}
			try {
				// A copy that exists but does not parse gives null, the same as having no copy.
				return parse(HttpTask.readInputStream(new FileInputStream(local)));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		Element root = parse(data);
		if (root != null && fromNet) {
			saveLocalCopy(url, data);
		}
		return root;
	}

	/** Keeps data as the local copy of url (see getLocalFile); pictures are kept the same way. */
	public static void saveLocalCopy(String url, byte[] data) {
		File local = getLocalFile(url);
		FileOutputStream out = null;
		try {
			// Folders along the path are made first, e.g. WenwuList for WenwuList/index.xml.
			// Failures are only printed, so getRoot still returns its parsed root without a copy.
			local.getParentFile().mkdirs();
			out = new FileOutputStream(local);
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Root element of data, skipping any bytes (a UTF-8 BOM) before the first '<'; null if it
	 * does not parse.
	 */
	private static Element parse(byte[] data) {
		if (data == null) {
			return null;
		}
		int start = 0;
		// Empty data, or data with no '<', leaves start at data.length, so the parser gets an
		// empty stream, throws, and null comes back.
		while (start < data.length && data[start] != '<') {
			start++;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data, start, data.length - start)).getDocumentElement();
		} catch (Exception e) {
			Log.d(TAG, "xml not parsed: " + e);
			return null;
		}
	}

	/** Elements named name in the tree of root, root included, in document order. */
	private static ArrayList<Element> elements(Element root, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (root != null) {
			if (root.getNodeName().equals(name)) {
				list.add(root);
			}
			// getElementsByTagName returns descendants at any depth but never the element itself,
			// hence the separate check on root.
			NodeList nodes = root.getElementsByTagName(name);
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static Element first(Element root, String name) {
		ArrayList<Element> list = elements(root, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Direct child elements named name. */
	private static ArrayList<Element> children(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
				list.add((Element) node);
			}
		}
		return list;
	}

	/** Text of the first child element named name, or null. */
	private static String childText(Element parent, String name) {
		ArrayList<Element> list = children(parent, name);
		// Returns null for a missing child but "" for an empty one, which lets pick tell them
		// apart. getTextContent joins all the text inside, including that of nested elements,
		// before trimming.
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	/** A child node named node wins over the attribute named attr. */
	private static String pick(Element e, String attr, String node) {
		String text = childText(e, node);
		// When neither the node nor the attribute is present the result is "", because
		// getAttribute never returns null.
		return text != null ? text : e.getAttribute(attr);
	}

	private static ChartItemPoint readPoints(String pos) {
		ChartItemPoint point = new ChartItemPoint();
		point.pointStr = pos;
		try {
			// A malformed pos string is logged instead of aborting the whole file; points is then
			// left as ChartItemPoint set it, while pointStr still keeps the raw text.
			point.points = point.getPosList(pos);
		} catch (RuntimeException e) {
			Log.d(TAG, "bad points: " + pos);
		}
		return point;
	}

	/** Exhibition halls: the root's groups with their relic ids and inner groups. */
	public static ArrayList<RelicGroup> readFile(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		Element root = getRoot(data, url, fromNet, fromLocal);
		if (root == null) {
			return null;
		}
		ArrayList<RelicGroup> groups = new ArrayList<RelicGroup>();
		// Only the root's direct groups are read here; readGroup recurses into the nested ones.
		for (Element e : children(root, RelicGroup.NODE_GROUP)) {
			groups.add(readGroup(e));
		}
		return groups;
	}

	private static RelicGroup readGroup(Element e) {
		RelicGroup group = new RelicGroup();
		group.mTitle = e.getAttribute(RelicGroup.ATTRI_TITLE);
		group.mTitleEN = e.getAttribute(RelicGroup.ATTRI_TITLE_EN);
		group.mFloorAddr = e.getAttribute(RelicGroup.ATTRI_FLOOR);
		group.mImgName = e.getAttribute(RelicGroup.ATTRI_IMG);
		group.mSkinStyle = e.getAttribute(RelicGroup.ATTRI_SKIN);
		group.mIntroText = childText(e, RelicGroup.NODE_INTRO);
		group.mIntroTextEn = childText(e, RelicGroup.NODE_INTRO_EN);
		// relic ids are the items of the group's list, or items right under the group
		ArrayList<Element> lists = children(e, RelicGroup.NODE_LIST);
		ArrayList<Element> items = children(e, RelicGroup.NODE_ITEM);
		for (Element list : lists) {
			items.addAll(children(list, RelicGroup.NODE_ITEM));
		}
		// mRelicIds stays null for a group with neither a list nor an item, and is empty when a
		// list exists but holds nothing. Direct items come before list items in the order.
		if (lists.size() > 0 || items.size() > 0) {
			group.mRelicIds = new ArrayList<String>();
			for (Element item : items) {
				group.mRelicIds.add(item.getTextContent().trim());
			}
		}
		// mInnerGroups stays null until the first inner group is found, so null means there are
		// none; the recursion goes as deep as the nesting does.
		for (Element inner : children(e, RelicGroup.NODE_GROUP)) {
			if (group.mInnerGroups == null) {
				group.mInnerGroups = new ArrayList<RelicGroup>();
			}
			group.mInnerGroups.add(readGroup(inner));
		}
		return group;
	}

	/** Guide routes, each with its map and the tap regions of its items. */
	public static ArrayList<RoadVo> readRoadVo(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		Element root = getRoot(data, url, fromNet, fromLocal);
		if (root == null) {
			return null;
		}
		ArrayList<RoadVo> roads = new ArrayList<RoadVo>();
		// Routes are found at any depth, the root included, but a route's items only as its direct
		// children.
		for (Element e : elements(root, RoadVo.NODE_NAME)) {
			RoadVo road = new RoadVo();
			road.id = e.getAttribute(RoadVo.ATTRI_ID);
			road.title = e.getAttribute(RoadVo.AATRI_TITLE);
			road.titleEN = e.getAttribute(RoadVo.ATTRI_TITLE_EN);
			road.intro = e.getAttribute(RoadVo.ATTRI_INTRO);
			road.introEN = e.getAttribute(RoadVo.ATTRI_INTRO_EN);
			road.mapimg = e.getAttribute(RoadVo.ATTRI_MAPIMG);
			for (Element i : children(e, RoadItemVo.NODE_NAME)) {
				RoadItemVo item = new RoadItemVo();
				item.title = i.getAttribute(RoadItemVo.AATRI_TITLE);
				item.titleEN = i.getAttribute(RoadItemVo.ATTRI_TITLE_EN);
				item.appid = i.getAttribute(RoadItemVo.ATTRI_APPID);
				item.chartItemPoint = readPoints(i.getAttribute(RoadItemVo.ATTRI_POS));
				road.roadItems.add(item);
			}
			roads.add(road);
		}
		return roads;
	}

	/** The relic list; also fills mRelicListItems, which it returns. */
	public static ArrayList<RelicListElem> readRelicListInfo(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		Element root = getRoot(data, url, fromNet, fromLocal);
		if (root == null) {
			return null;
		}
		ArrayList<RelicListElem> relics = new ArrayList<RelicListElem>();
		// The items of every list element are joined in document order.
		for (Element list : elements(root, RelicListElem.NODE_LIST)) {
			for (Element e : children(list, RelicListElem.NODE_ITEM)) {
				RelicListElem relic = new RelicListElem();
				relic.mIndex = e.getAttribute(RelicListElem.ATTRI_INDEX);
				relic.mSerialNum = e.getAttribute(RelicListElem.ATTRI_SERIAL_NUM);
				relic.mName = e.getAttribute(RelicListElem.ATTRI_NAME);
				relic.mNameEn = e.getAttribute(RelicListElem.ATTRI_NAME_EN);
				relic.mImgName = e.getAttribute(RelicListElem.ATTRI_IMG);
				relic.mRemoteSrcName = e.getAttribute(RelicListElem.ATTRI_REMOTE_SRC);
				relic.mIntro = e.getAttribute(RelicListElem.ATTRI_INTRO);
				relic.mIntroEn = e.getAttribute(RelicListElem.AATRI_INTROEN);
				relic.twcode = e.getAttribute(RelicListElem.ATTRI_TWCODE);
				relic.mDate = e.getAttribute(RelicListElem.ATTRI_DATE);
				relics.add(relic);
			}
		}
		// The shared list is refilled in place, so anyone holding it sees the new contents. When
		// root is null the method returns early and the previous list is kept.
		mRelicListItems.clear();
		mRelicListItems.addAll(relics);
		return mRelicListItems;
	}

	/**
	 * The floor-map table by id. An item lists the items whose pid is its id; the first item is
	 * the root, as in XmlHelper.readChartItemFile.
	 */
	public static Hashtable<String, ChartItem> readChartItemFile(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		Element root = getRoot(data, url, fromNet, fromLocal);
		if (root == null) {
			return null;
		}
		Hashtable<String, ChartItem> table = new Hashtable<String, ChartItem>();
		ArrayList<ChartItem> items = new ArrayList<ChartItem>();
		// The first pass indexes every item by id, and linking waits for the second pass so a
		// child may appear before its parent in the file. With duplicate ids, the table keeps the
		// last item while items keeps all of them.
		for (Element e : elements(root, ChartItem.NODE_ITEM)) {
			ChartItem item = new ChartItem();
			item.id = e.getAttribute(ChartItem.ATTRI_ID);
			item.pid = e.getAttribute(ChartItem.ATTRI_PID);
			item.title = e.getAttribute(ChartItem.ATTRI_TITLE);
			item.entitle = e.getAttribute(ChartItem.ATTRI_ENTITLE);
			item.mapimg = e.getAttribute(ChartItem.ATTRI_MAPIMG);
			item.smaimg = e.getAttribute(ChartItem.ATTRI_SMAIMG);
			item.wwid = e.getAttribute(ChartItem.ATTRI_WWID);
			item.intr = childText(e, ChartItem.NODE_INTR);
			item.enintr = childText(e, ChartItem.NODE_ENINTR);
			item.chartItemPoint = readPoints(e.getAttribute(ChartItem.ATTRI_POS));
			table.put(item.id, item);
			items.add(item);
		}
		for (ChartItem item : items) {
			ChartItem parent = table.get(item.pid);
			// An item naming itself as parent is not linked to itself, and an item whose pid
			// matches no id stays unlinked.
			if (parent != null && parent != item) {
				parent.innerIds.add(item.id);
				// innerWenwus is the subset of innerIds whose ids start with WENWU_START_TAG.
				if (item.id.startsWith(ChartItem.WENWU_START_TAG)) {
					parent.innerWenwus.add(item.id);
				}
			}
		}
		if (items.size() > 0) {
			// As a side effect, the first item in document order becomes the shared rootID,
			// including when the table came from the local copy.
			MuseumClassifiedExhibitionActivity.rootID = items.get(0).id;
		}
		return table;
	}

	/** The event list. */
	public static Vector<NewEventItemInfo> readEventConfig(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		Element root = getRoot(data, url, fromNet, fromLocal);
		if (root == null) {
			return null;
		}
		Vector<NewEventItemInfo> events = new Vector<NewEventItemInfo>();
		for (Element e : elements(root, NewEventItemInfo.NODE_NAME)) {
			NewEventItemInfo info = new NewEventItemInfo();
			info.id = e.getAttribute(NewEventItemInfo.ATTRI_ID);
			info.mDate = e.getAttribute(NewEventItemInfo.ATTRI_DATE);
			info.mSpeakerName = e.getAttribute(NewEventItemInfo.ATTRI_SPEAKER);
			info.mAddr = e.getAttribute(NewEventItemInfo.ATTRI_ADDRESS);
			info.mAddr_EN = e.getAttribute(NewEventItemInfo.ATTRI_ADDRESS_EN);
			info.mTime = e.getAttribute(NewEventItemInfo.ATTRI_TIME);
			info.mTime_En = e.getAttribute(NewEventItemInfo.ATTRI_TIME_EN);
			info.mWeiboTxt = e.getAttribute(NewEventItemInfo.ATTRI_WEIBO);
			info.mBkgImageNameOfTitle = e.getAttribute(NewEventItemInfo.ATTRI_BKG_IMAGE_NAME_OF_TITLE);
			info.mBkgImageNameOfContent = e.getAttribute(NewEventItemInfo.ATTRI_BKG_IMAGE_NAME_OF_CONTENT);
			info.like = e.getAttribute(NewEventItemInfo.ATTRI_LIKE);
			info.reservation = e.getAttribute(NewEventItemInfo.ATTRI_RESERVATION);
			// Summaries come from a child node or else from the attribute, but content only from
			// child nodes, so content is null when absent.
			info.mSummary = pick(e, NewEventItemInfo.ATTRI_SUMMARY, NewEventItemInfo.NODE_SUMMARY);
			info.mSummaryEn = pick(e, NewEventItemInfo.ATTRI_SUMMARY_EN, NewEventItemInfo.NODE_SUMMARY_EN);
			info.mTextContent = childText(e, NewEventItemInfo.NODE_CONTENT);
			info.mTextContentEn = childText(e, NewEventItemInfo.NODE_CONTENT_EN);
			events.add(info);
		}
		return events;
	}

	/** One event's page; null when it has no news node. */
	public static EventDetailItemInfo readEventDetailConfig(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		// first accepts a null root, so a failed read and a missing node both return null.
		Element e = first(getRoot(data, url, fromNet, fromLocal), EventDetailItemInfo.NODE_NAME);
		if (e == null) {
			return null;
		}
		EventDetailItemInfo info = new EventDetailItemInfo();
		info.mTitle = e.getAttribute(EventDetailItemInfo.ATTRI_TITLE);
		info.mTitleEn = e.getAttribute(EventDetailItemInfo.ATTRI_TITLE_EN);
		info.mSpeakerName = e.getAttribute(EventDetailItemInfo.ATTRI_SPEAKER);
		info.mDate = e.getAttribute(EventDetailItemInfo.ATTRI_DATE);
		info.mAddr = e.getAttribute(EventDetailItemInfo.ATTRI_ADDRESS);
		info.mAddr_EN = e.getAttribute(EventDetailItemInfo.ATTRI_ADDRESS_EN);
		info.mTime = e.getAttribute(EventDetailItemInfo.ATTRI_TIME);
		info.mTime_En = e.getAttribute(EventDetailItemInfo.ATTRI_TIME_EN);
		info.mWeiboTxt = e.getAttribute(EventDetailItemInfo.ATTRI_WEIBO);
		info.mWeiboTxtEn = e.getAttribute(EventDetailItemInfo.ATTRI_WEIBO_EN);
		info.mBkgImageNameOfTitle = e.getAttribute(EventDetailItemInfo.ATTRI_BKG_IMAGE_NAME_OF_TITLE);
		info.mBkgImageNameOfContent = e.getAttribute(EventDetailItemInfo.ATTRI_BKG_IMAGE_NAME_OF_CONTENT);
		info.like = e.getAttribute(EventDetailItemInfo.ATTRI_LIKE);
		info.reservation = e.getAttribute(EventDetailItemInfo.ATTRI_RESERVATION);
		info.mSummary = pick(e, EventDetailItemInfo.ATTRI_SUMMARY, EventDetailItemInfo.NODE_SUMMARY);
		info.mSummaryEn = pick(e, EventDetailItemInfo.ATTRI_SUMMARY_EN, EventDetailItemInfo.NODE_SUMMARY_EN);
		info.mTextContent = childText(e, EventDetailItemInfo.NODE_CONTENT);
		info.mTextContentEn = childText(e, EventDetailItemInfo.NODE_CONTENT_EN);
		return info;
	}

	/** The photo wall's pictures. */
	public static ArrayList<SceneImageInfo> readSceneImageInfo(byte[] data, String url, boolean fromNet, boolean fromLocal) {
		Element root = getRoot(data, url, fromNet, fromLocal);
		if (root == null) {
			return null;
		}
		ArrayList<SceneImageInfo> scenes = new ArrayList<SceneImageInfo>();
		// Same shape as the relic list: the items of every list element, in order.
		for (Element list : elements(root, SceneImageInfo.NODE_LIST)) {
			for (Element e : children(list, SceneImageInfo.NODE_ITEM)) {
				SceneImageInfo scene = new SceneImageInfo();
				scene.mIndex = e.getAttribute(SceneImageInfo.ATTRI_INDEX);
				scene.mName = e.getAttribute(SceneImageInfo.ATTRI_NAME);
				scene.mNameEn = e.getAttribute(SceneImageInfo.ATTRI_NAME_EN);
				scene.mThumbnailPicName = e.getAttribute(SceneImageInfo.ATTRI_THUMB);
				scene.mRealPicName = e.getAttribute(SceneImageInfo.ATTRI_IMG);
				scenes.add(scene);
			}
		}
		return scenes;
	}

	/** Never null: the count stays null when the reply has none. */
	public static CounterVo readLikeVo(byte[] data) {
		CounterVo counter = new CounterVo();
		// Reply readers from here on parse the bytes as given and never touch the local copy.
		Element e = first(parse(data), CounterVo.NODE_NAME);
		// hasAttribute is checked because getAttribute would give "" instead of leaving the count
		// null.
		if (e != null && e.hasAttribute(CounterVo.ATTRI_COUNT)) {
			counter.setCount(e.getAttribute(CounterVo.ATTRI_COUNT));
		}
		return counter;
	}

	public static ArrayList<SearchListElem> readSearchList(byte[] data) {
		Element root = parse(data);
		// null only when the reply does not parse; a parsed reply with no list gives an empty
		// list.
		if (root == null) {
			return null;
		}
		ArrayList<SearchListElem> found = new ArrayList<SearchListElem>();
		for (Element list : elements(root, SearchListElem.NODE_LIST)) {
			for (Element e : children(list, SearchListElem.NODE_ITEM)) {
				SearchListElem elem = new SearchListElem();
				elem.mIndex = e.getAttribute(SearchListElem.ATTRI_INDEX);
				elem.mSerialNum = e.getAttribute(SearchListElem.ATTRI_SERIAL_NUM);
				elem.mName = e.getAttribute(SearchListElem.ATTRI_NAME);
				found.add(elem);
			}
		}
		return found;
	}

	/** Never null. The upload key is the result node's text. */
	public static UpSongVo readUpSongVo(byte[] data) {
		UpSongVo up = new UpSongVo();
		Element e = first(parse(data), UpSongVo.NODE_ROOT);
		if (e != null) {
			up.code = e.getAttribute(UpSongVo.AATRI_CODE);
			up.deviceToken = e.getAttribute(UpSongVo.AATRI_DeviceToken);
			// getTextContent gathers all the text inside the node, nested elements included.
			up.key = e.getTextContent().trim();
		}
		return up;
	}

	/** The pushed messages (item texts) and the LastID to ask from next time. */
	public static TuiSongVo readTuiSongVo(byte[] data) {
		Element e = first(parse(data), TuiSongVo.NODE_ROOT);
		if (e == null) {
			return null;
		}
		TuiSongVo vo = new TuiSongVo();
		// LastID is set only when the attribute is present; otherwise it stays as TuiSongVo starts
		// it.
		if (e.hasAttribute(TuiSongVo.AATRI_LASTID)) {
			vo.setLastID(e.getAttribute(TuiSongVo.AATRI_LASTID));
		}
		// Items match at any depth under the root node, and the root itself also counts if it has
		// the item name.
		for (Element item : elements(e, TuiSongVo.NODE_NAME)) {
			vo.getSearchItems().add(item.getTextContent().trim());
		}
		return vo;
	}

	/**
	 * null when the reply does not parse or has no such node.
	 */
	public static UpdateDeviceInfoVo readUpdateDeviceInfoVo(byte[] data) {
		Element e = first(parse(data), UpdateDeviceInfoVo.NODE_ROOT);
		if (e == null) {
			return null;
		}
		UpdateDeviceInfoVo vo = new UpdateDeviceInfoVo();
		// A missing code attribute gives "" here, not null.
		vo.setCode(e.getAttribute(UpdateDeviceInfoVo.ATTRI_CODE));
		return vo;
	}
}
