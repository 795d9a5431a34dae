/*
 * Reads the app's XML data files into data objects with a DOM parser, and one shared instance is
 * obtained through getInstance. Every reader opens a file path, or for two readers an asset, and
 * passes the stream through getWrappedXmlInputStreamWithouBOM so parsing starts at the first '<'.
 * It then builds a Document, walks elements found by tag name and closes the stream in finally.
 * Event items, relic list entries and scene images stay in instance fields that the getters
 * return; the chart, group, version and detail readers return new objects on each call. Exceptions
 * are printed and swallowed, so callers get empty or partial data instead of an exception.
 */
package com.sellalin.dlengjing.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.sellalin.dlengjing.MuseumClassifiedExhibitionActivity;
import com.sellalin.dlengjing.data.ChartItem;
import com.sellalin.dlengjing.data.ChartItemPoint;
import com.sellalin.dlengjing.data.EventItemInfo;
import com.sellalin.dlengjing.data.EventListItemData;
import com.sellalin.dlengjing.data.RelicGroup;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.data.RelicRemoteItemInfo;
import com.sellalin.dlengjing.data.SceneImageInfo;
import com.sellalin.dlengjing.data.VersionInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only getInstance is synchronized; the readers, getters and destroy all share the instance fields
 * with no locking.
 */
@SuppressLint("NewApi")
public class XmlHelper {
	
	public final static String TAG = "XmlHelper"; 
	/**
	 * Single shared instance. It is null until the first getInstance call and reset to null by
	 * destroy.
	 */
	private static XmlHelper mSelf = null;
	/**
	 * Used only to open assets in readChartItemFile and readFile when isFromAssets is true; all
	 * other readers take plain file paths.
	 */
	private Context mContext;
   
    private ArrayList<RelicGroup> mRelicGroups = new ArrayList<RelicGroup>();
    /**
     * Filled only by readEventConfig; a Vector, unlike the other caches.
     */
    private Vector<EventItemInfo> mEventItems = new Vector<EventItemInfo>();
    /**
     * Acts as a load-once cache: readRelicListInfo skips reading while this list is non-empty.
     */
    private ArrayList<RelicListElem> mRelicListItems = new ArrayList<RelicListElem>();
    private ArrayList<RelicRemoteItemInfo> mRelicRemoteItems = new ArrayList<RelicRemoteItemInfo>();
    /**
     * Acts as a load-once cache for readSceneImageInfo, which returns this same list object.
     */
    private ArrayList<SceneImageInfo> mSceneImageInfo = new ArrayList<SceneImageInfo>();
    
    private XmlHelper(Context context) {
    	this.mContext = context;
    }
    
    /**
     * The context is nulled, so a later asset read on this same object throws inside its try and
     * returns an empty result. Because the lists are cleared rather than replaced, a caller still
     * holding a list from a getter sees it become empty.
     */
    public void destroy() {
    	if (mContext != null) {
    		mContext = null;
    	}
    	// without a context this instance cannot read assets; the next getInstance makes a new one
    	mSelf = null;
    	mRelicGroups.clear();
    	mEventItems.clear();
    	mRelicListItems.clear();
    	mRelicRemoteItems.clear();
    	mSceneImageInfo.clear();
    }
    
    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their argument until destroy resets mSelf.
     */
    public static synchronized XmlHelper getInstance(Context context) {
        if (null == mSelf) {
            mSelf = new XmlHelper(context);
        }
        return mSelf;
    }
    
    // skips any bytes (e.g. a UTF-8 BOM) before the first '<' of the document
    private PushbackInputStream getWrappedXmlInputStreamWithouBOM(InputStream xml) throws IOException {
        // PushbackInputStream's default one-byte buffer is enough here, because only the single
        // '<' is ever pushed back.
        PushbackInputStream pushInput = new PushbackInputStream(xml);

		int startByte = '<';
		Vector<Byte> preBytes = new Vector<Byte>();
		
		int singleByte;
		while (true) {
			// Reads the original stream directly, consuming everything up to and including the
			// first '<'. For example, a file starting with a three-byte UTF-8 BOM and then '<'
			// leaves four entries in preBytes.
			singleByte = xml.read();
			if (singleByte == -1) {
				break;
			}
			else {
				preBytes.add((byte)singleByte);
				if (singleByte == startByte) {
					Log.i("xml-file:", "pre-read bytes to detected UTF-8 BOM");
					break;
				}
			}
		}
		
		// With four bytes read, the log reports 3 dumped bytes; with one byte, the file began
		// directly with '<'.
		int allReadBytesCnt = preBytes.size();
		// Zero bytes means the stream was empty, so nothing is pushed back and the parser receives
		// an empty stream and throws, which the calling reader catches.
		if (allReadBytesCnt > 0) {
			if (allReadBytesCnt > 1) {
				String info = "dump UTF-8 BOM " + (allReadBytesCnt - 1) + " bytes before first node";
				Log.i("xml-file:", info);
			}
			else {
				Log.i("xml-file:", "encoded with UTF-8 Without BOM");
			}
			
			// push back the consumed '<'(0x3c) of the first node
			pushInput.unread(startByte);
		}
		
        // The returned stream yields the '<' first and then the rest of the original stream, so
        // the parser sees the document from its first node.
        return pushInput;
    }
    
    /**
     * Returns a VersionInfo even on failure; a caller can't tell a missing file from a file with
     * no Resource elements.
     */
    public VersionInfo readResFileVersionInfo(String filename) {
        Element root = null;
        VersionInfo version = new VersionInfo();
        InputStream is = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
        	is = new BufferedInputStream(new FileInputStream(filename));
            is = getWrappedXmlInputStreamWithouBOM(is);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            root = dom.getDocumentElement();
            // read all "Resource" elements
            NodeList versionBaseNodes = root.getElementsByTagName("Resource");
            // getElementsByTagName searches all descendants of the root, so Resource elements at
            // any depth are read, in document order.
            for (int i = 0; i < versionBaseNodes.getLength(); i++) {
                Node versionNode = versionBaseNodes.item(i);
                if (versionNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element versionElement = (Element) versionBaseNodes.item(i);
                    String title = versionElement.getAttribute("title");
                    String date = versionElement.getAttribute("date");
                    // A later Resource with the same title overwrites the earlier date. An absent
                    // attribute is stored as an empty string, because DOM getAttribute returns ""
                    // instead of null.
                    version.versionInfo.put(title, date);
                    // Only the entry titled "Android" sets the new version path, taken from the
                    // element's whole text content.
                    if("Android".equals(versionElement.getAttribute("title"))){
                    	version.setNewVersionPath(versionElement.getTextContent());
                    	System.out.println("node.:"+versionElement.getTextContent());
                    }
                    System.out.println("node.:"+versionElement.getTextContent());
                }
            }	
        }
        catch (Exception exe) {
        	// Entries put into the map before the failure stay in the returned object.
        	exe.printStackTrace();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
        
        return version;
    }
    
    public ArrayList<RelicGroup> getRelicGroups() {
    	// Returns the field itself, so the caller shares the list that destroy clears.
    	return mRelicGroups;
    }
    
    /*
     * event list title getter
     */
    public ArrayList<EventListItemData> getEventTitlesInfo() {
    	
    	// A new list is built on each call, in mEventItems order, so position i here matches
    	// getEventItemInfoByIndex(i).
    	ArrayList<EventListItemData> titlesInfo = new ArrayList<EventListItemData>();
    	
    	for (int i = 0; i < mEventItems.size(); ++i) {
    		EventItemInfo info = mEventItems.get(i);
    		EventListItemData listItem = new EventListItemData(info.mTitle, info.mSummary, info.mSummaryEn, info.mDate);
    		listItem.addr = info.mAddr; listItem.imgFileFullName = info.mBkgImageNameOfTitle;
    		// index receives mBkgImageNameOfContent, which readEventConfig fills from the "index"
    		// attribute, so listItem.index can be passed to the String overload of
    		// getEventItemInfoByIndex.
    		listItem.time = info.mTime; listItem.index = info.mBkgImageNameOfContent;
    		titlesInfo.add(listItem);
    	}
    	
    	return titlesInfo;
    }
    
	public EventItemInfo getEventItemInfoByIndex(int selPos) {
		// Out-of-range positions, including any position when no events are loaded, give null
		// instead of throwing.
		if (selPos < 0 || selPos >= mEventItems.size()) {
			return null;
		}
		return mEventItems.get(selPos);
	}
	
	public EventItemInfo getEventItemInfoByIndex(String indexId) {
    	EventItemInfo info = null;
    	for (int i = 0; i < mEventItems.size(); ++i) {
    		info = mEventItems.get(i);
    		// Compares against the stored "index" attribute value, and the first match in list
    		// order wins. Stored values are never null because getAttribute returns "", and a null
    		// indexId matches nothing.
    		if (info.mBkgImageNameOfContent.equals(indexId)) {
    			break;
    		}
    		// Reset on every miss, so a loop that ends without a match returns null instead of the
    		// last item checked.
    		info = null;
    	}
    	
    	return info;
    }
    
	public void readEventConfig(String filename) {
		// Cleared first, so a repeated read replaces the previous events instead of appending to
		// them.
		mEventItems.clear();
		InputStream is = null;
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
        	is = new BufferedInputStream(new FileInputStream(filename));
            is = getWrappedXmlInputStreamWithouBOM(is);

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            Element root = dom.getDocumentElement();
            // read all "group" elements
            NodeList groups = root.getElementsByTagName("group");
            // getElementsByTagName is recursive, so a group nested inside another group also
            // becomes its own event, placed after its parent in document order.
            for (int i = 0; i < groups.getLength(); i++) {
                Node groupnode = groups.item(i);
                if (groupnode.getNodeType() == Node.ELEMENT_NODE) {
                	EventItemInfo evtGroup = new EventItemInfo();
                    Element group = (Element) groups.item(i);
                    String indexStr = group.getAttribute("index");
                    String titleStr = group.getAttribute("title");
                    String titleEnStr = group.getAttribute("title_EN");
                    String dateStr = group.getAttribute("date");
                    String imgNameOfTitle = group.getAttribute("img");
                    String summaryStr = group.getAttribute("summary");
                    String summaryEnStr = group.getAttribute("summary_EN");
                    String speakerStr = group.getAttribute("speaker");
                    String timeStr = group.getAttribute("time");
                    String addrStr = group.getAttribute("address");
                    String weiboTxtStr = group.getAttribute("weibo");
                    
                    evtGroup.mBkgImageNameOfContent = indexStr;
                    evtGroup.mTitle = titleStr;
                    evtGroup.mTitleEn = titleEnStr;
                    evtGroup.mDate = dateStr;
                    evtGroup.mBkgImageNameOfTitle = imgNameOfTitle;
                    evtGroup.mSummary = summaryStr;
                    evtGroup.mSummaryEn = summaryEnStr;
                    evtGroup.mSpeakerName = speakerStr;
                    evtGroup.mTime = timeStr;
                    evtGroup.mAddr = addrStr;
                    evtGroup.mWeiboTxt = weiboTxtStr;
                    
                    // summary and content may also be given as child nodes
                    NodeList childNodes = group.getChildNodes();
                    // Child elements are read after the attributes, so a summary, summary_EN,
                    // content or content_EN element overrides the value taken from the attribute.
                    for (int idx = 0; idx < childNodes.getLength(); ++idx) {
                    	Node currNode = childNodes.item(idx);
                    	if (currNode.getNodeType() != Node.ELEMENT_NODE) {
                    		continue;
                    	}
                    	Element childNode = (Element)currNode;
                    	String nodeName = childNode.getNodeName();
                    	if (nodeName.equals("summary")) {
                    		// An empty element has no first child, so getNodeValue is called on
                    		// null and throws. The catch then clears the whole list, so one empty
                    		// summary or content element leaves no events loaded.
                    		evtGroup.mSummary = childNode.getFirstChild().getNodeValue();
                    	}
                    	else if(nodeName.equals("summary_EN")){
                    		evtGroup.mSummaryEn = childNode.getFirstChild().getNodeValue();
                    	}
                    	
                    	else if (nodeName.equals("content")) {
                    		evtGroup.mTextContent = childNode.getFirstChild().getNodeValue();
                    	}
                    	else if (nodeName.equals("content_EN")) {
                    		evtGroup.mTextContentEn = childNode.getFirstChild().getNodeValue();
                    	}
                    }
                    
                    // Events keep document order, which is the order getEventTitlesInfo and the
                    // int lookup rely on.
                    mEventItems.add(evtGroup);
                }
            }
            Log.d(TAG, "Xml file " + filename + " parsed complete");
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the list is emptied instead of keeping the events parsed so far.
            mEventItems.clear();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
	}

	/**
	 * Returns a new table keyed by the "id" attribute. As a side effect, it sets
	 * MuseumClassifiedExhibitionActivity.rootID to the id of the first item read.
	 */
	public Hashtable<String, ChartItem> readChartItemFile(String filename, boolean isFromAssets) {
		
		InputStream is = null;
		Element root = null;
		Hashtable<String, ChartItem> itemHash = new Hashtable<String, ChartItem>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // open file inputstream according to whether use file on asset
            if (isFromAssets) {
                is = mContext.getAssets().open(filename);
            }
            else {
                is = new BufferedInputStream(new FileInputStream(filename));
            }
            // The log text only reflects isFromAssets; the second branch opens any file path
            // given.
            String str = "read file from: ";
            str += isFromAssets ? "assets folder" : "SD card";
            Log.d(TAG, str);
            
            is = getWrappedXmlInputStreamWithouBOM(is);
            
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            root = dom.getDocumentElement();
            // read all "item" elements
            NodeList items = root.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Node itemNode = items.item(i);
                if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                	ChartItem currentChartItem = new ChartItem();
                    Element item = (Element) items.item(i);
                    currentChartItem.title = item.getAttribute("title");
                    // wwid receives the same "title" attribute as title.
                    currentChartItem.wwid = item.getAttribute("title");
                    currentChartItem.smaimg = item.getAttribute("smaimg");
                    currentChartItem.mapimg = item.getAttribute("mapimg");
                    currentChartItem.entitle = item.getAttribute("entitle");
                    currentChartItem.pid = item.getAttribute("pid");
                    currentChartItem.id = item.getAttribute("id");
                    currentChartItem.chartItemPoint = new ChartItemPoint();
                    currentChartItem.chartItemPoint.pointStr = item.getAttribute("pos");
                    currentChartItem.chartItemPoint.points = currentChartItem.chartItemPoint.getPosList(currentChartItem.chartItemPoint.pointStr);

                    // A child is linked to its parent only if the parent item appeared earlier in
                    // the document, because items are added to the table in order. pid is never
                    // null, since getAttribute returns ""; an item without pid is looked up under
                    // "" and is attached only if some earlier item has an empty id.
                    if(currentChartItem.pid!=null && itemHash.get(currentChartItem.pid)!=null){
                    	itemHash.get(currentChartItem.pid).innerIds.add(currentChartItem.id);
                    }
                    
                    NodeList childNodes = item.getChildNodes();
                    for (int idx = 0; idx < childNodes.getLength(); ++idx) {
                    	Node currNode = childNodes.item(idx);
                    	if (currNode.getNodeType() != Node.ELEMENT_NODE) {
                    		continue;
                    	}
                    	Element childNode = (Element) currNode;
                    	// An empty intr or enintr element throws here, and the catch below then
                    	// empties the whole table.
                    	if ("intr".equals(childNode.getNodeName())) {
                    		currentChartItem.intr = childNode.getFirstChild().getNodeValue();
                    	}
                    	else if ("enintr".equals(childNode.getNodeName())) {
                    		currentChartItem.enintr = childNode.getFirstChild().getNodeValue();
                    	}
                    }
                    // A later item with the same id replaces the earlier object, together with any
                    // innerIds already collected on it.
                    itemHash.put(currentChartItem.id, currentChartItem);
                    
                    // the first item is the root node
                    if(itemHash.size() ==1){
                    	// The size is 1 only right after the first put, so for items A, B, C in
                    	// order, rootID becomes A's id. A repeat of that first id keeps the size
                    	// at 1 and sets the same value again.
                    	MuseumClassifiedExhibitionActivity.rootID = currentChartItem.id;
                    }
                }
            }
            Log.d(TAG, "Xml file parsed complete");
        }
        catch (Exception e) {
            e.printStackTrace();
            // The table is emptied on failure, but a rootID set before the failure stays in place.
            itemHash.clear();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
		
		return itemHash;
	}
	
	/**
	 * Returns a new list each call and never touches mRelicGroups. A missing asset or file, any
	 * empty text element, or a null context for asset reads gives an empty list.
	 */
	public ArrayList<RelicGroup> readFile(String filename, boolean isFromAssets) {
		
		InputStream is = null;
		Element root = null;
		ArrayList<RelicGroup> groups = new ArrayList<RelicGroup>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // open file inputstream according to whether use file on asset
            if (isFromAssets) {
                is = mContext.getAssets().open(filename);
            }
            else {
                is = new BufferedInputStream(new FileInputStream(filename));
            }
            String str = "read file from: ";
            str += isFromAssets ? "assets folder" : "SD card";
            Log.d(TAG, str);
            
            is = getWrappedXmlInputStreamWithouBOM(is);
            
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            root = dom.getDocumentElement();
            // read all "group" elements
            NodeList groupBaseNodes = root.getElementsByTagName("group");
            // getElementsByTagName is recursive, so a group nested in another group appears twice:
            // once in its parent's mInnerGroups and again as its own top-level entry, where floor
            // is also read.
            for (int i = 0; i < groupBaseNodes.getLength(); i++) {
                Node groupNode = groupBaseNodes.item(i);
                if (groupNode.getNodeType() == Node.ELEMENT_NODE) {
                    RelicGroup currGroup = new RelicGroup();
                    Element group = (Element) groupBaseNodes.item(i);
                    currGroup.mTitle = group.getAttribute("title");
                    currGroup.mImgName = group.getAttribute("img");
                    currGroup.mSkinStyle = group.getAttribute("skin");
                    currGroup.mFloorAddr = group.getAttribute("floor");
                    
                    NodeList childNodes = group.getChildNodes();
                    for (int idx = 0; idx < childNodes.getLength(); ++idx) {
                    	Node currNode = childNodes.item(idx);
                    	if (currNode.getNodeType() != Node.ELEMENT_NODE) {
                    		continue;
                    	}
                    	Element childNode = (Element) currNode;
                    	if ("introduce".equals(childNode.getNodeName())) {
                    		// An empty introduce or EN_introduce element throws on the null first
                    		// child, and the catch clears the whole result.
                    		currGroup.mIntroText = childNode.getFirstChild().getNodeValue();
                    	}
                    	else if ("EN_introduce".equals(childNode.getNodeName())) {
                    		currGroup.mIntroTextEn = childNode.getFirstChild().getNodeValue();
                    	}
                    	else if ("list".equals(childNode.getNodeName())) { // contains relic_ids
                    		NodeList currLeafNodes = currNode.getChildNodes();
                    		for (int k = 0; k < currLeafNodes.getLength(); ++k) {
                    			Node currLeaf = currLeafNodes.item(k);
                    			if (currLeaf.getNodeType() != Node.ELEMENT_NODE) {
                    				continue;
                    			}
                    			if (currLeaf.getNodeName().equals("item")) {
                    				Element currLeafElem = (Element)currLeaf;
                    				if (currGroup.mRelicIds == null) {
                    					currGroup.mRelicIds = new ArrayList<String>();
                    				}
                    				currGroup.mRelicIds.add(currLeafElem.getFirstChild().getNodeValue());
                    			}
                    		}
                    	}
                    	else if ("group".equals(childNode.getNodeName())) { // inner group
                    		
                    		// Inner groups are parsed one level deep here. Groups nested deeper
                    		// are reached only by the recursive top-level search above.
                    		if (currGroup.mInnerGroups == null) {
                    			currGroup.mInnerGroups = new ArrayList<RelicGroup>();
                    		}

                    		RelicGroup innerGroup = new RelicGroup();
                    		
                    		innerGroup.mTitle = childNode.getAttribute("title");
                    		innerGroup.mImgName = childNode.getAttribute("img");
                    		// Inner groups read title, img and skin but not floor.
                    		innerGroup.mSkinStyle = childNode.getAttribute("skin");
                    		
                    		NodeList grandsonsNodes = childNode.getChildNodes();
                    		for (int k = 0; k < grandsonsNodes.getLength(); ++k) {
                    			Node grandNode = grandsonsNodes.item(k);
                    			if (grandNode.getNodeType() != Node.ELEMENT_NODE) {
                    				continue;
                    			}
                    			
                    			Element grandElem = (Element)grandNode;
                    			if ("introduce".equals(grandElem.getNodeName())) {
                    				innerGroup.mIntroText = grandElem.getFirstChild().getNodeValue();
                    			}
                    			else if ("EN_introduce".equals(grandElem.getNodeName())) {
                    				innerGroup.mIntroTextEn = grandElem.getFirstChild().getNodeValue();
                    			}
                    			else if ("list".equals(grandElem.getNodeName())) {
                    				NodeList gdLeafs = grandNode.getChildNodes();
                    				for (int m = 0; m < gdLeafs.getLength(); ++m) {
                    					Node leafNode = gdLeafs.item(m);
                    					if (leafNode.getNodeType() != Node.ELEMENT_NODE) {
                    						continue;
                    					}
                    					
                    					if (leafNode.getNodeName().equals("item")) {
                    						Element leafElem = (Element)leafNode;
                    						if (innerGroup.mRelicIds == null) {
                    							innerGroup.mRelicIds = new ArrayList<String>();
                    						}
                    						innerGroup.mRelicIds.add(leafElem.getFirstChild().getNodeValue());
                    					}
                    				}
                    			}
                    			else if ("item".equals(grandElem.getNodeName())) {
                    				if (innerGroup.mRelicIds == null) {
                    					innerGroup.mRelicIds = new ArrayList<String>();
                    				}
                    				innerGroup.mRelicIds.add(grandElem.getFirstChild().getNodeValue());
                    			}
                    		}
                    		
                    		currGroup.mInnerGroups.add(innerGroup);
                    	}
                    }
                    
                    groups.add(currGroup);
                }
            }
            Log.d(TAG, "Xml file parsed complete");
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the list is emptied instead of keeping the groups parsed so far.
            groups.clear();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
        
        return groups;
	}
	

	public ArrayList<RelicListElem> getRelicListInfo() {
		return mRelicListItems;
	}
	
	public void readRelicListInfo(String path) {
		// Loads only once: a non-empty cache returns right away and the path is ignored, so new
		// data is read only after destroy empties the list.
		if (mRelicListItems.size() > 0) {
			return;
		}
		
		InputStream is = null;
		Element root = null;
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        mRelicListItems.clear();
        try {
        	is = new BufferedInputStream(new FileInputStream(path));
            is = getWrappedXmlInputStreamWithouBOM(is);
            
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            root = dom.getDocumentElement();
            // read the "item" elements of all "list" elements
            NodeList groups = root.getElementsByTagName("list");
            // Every list element at any depth is visited, and its item children are appended in
            // document order. Duplicate index values are kept as separate entries.
            for (int i = 0; i < groups.getLength(); i++) {
                Node groupnode = groups.item(i);
                if (groupnode.getNodeType() == Node.ELEMENT_NODE) {
                	
                	NodeList children = groups.item(i).getChildNodes();
                	for (int j = 0; j < children.getLength(); ++j) {
                		Node subNode = children.item(j);
                		if (subNode.getNodeType() != Node.ELEMENT_NODE) {
                			continue;
                		}
                		
                		// An element object is created for each child element, but only item
                		// children are added to the cache.
                		RelicListElem listNode = new RelicListElem();
                		Element currEl = (Element)subNode;
                		String nodeName = subNode.getNodeName();
                		if (nodeName.equals("item")) {
                			listNode.mIndex = currEl.getAttribute("index");
                			listNode.mImgName = currEl.getAttribute("thumbnail");
                			listNode.mName = currEl.getAttribute("name");
                			listNode.mNameEn = currEl.getAttribute("name_EN");
                			listNode.mRemoteSrcName = currEl.getAttribute("file");
                			listNode.mSerialNum = currEl.getAttribute("serialNumbers");
                			listNode.mIntro = currEl.getAttribute("introduction");
                		
                			mRelicListItems.add(listNode);
                		}
                	}
                }
            }
        }
        catch (FileNotFoundException fexe) {
        	// Unlike readEventConfig, the cache is not cleared on failure. Entries added before
        	// the error remain, and because the list is then non-empty, later calls won't retry.
        	fexe.printStackTrace();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
	}
	
	/**
	 * Each call returns a new object. On failure it returns the fields set before the error
	 * instead of null.
	 */
	public RelicRemoteItemInfo readRelicItemDetailInfo(String path) {
		RelicRemoteItemInfo relicItem = new RelicRemoteItemInfo();
		InputStream is = null;
		
		Element root = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
        	is = new BufferedInputStream(new FileInputStream(path));
            is = getWrappedXmlInputStreamWithouBOM(is);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // the parser cannot handle xml files that begin with a BOM header, so it is skipped above
            
            Document dom = builder.parse(is);
            root = dom.getDocumentElement();
            // read all "Wenwu" elements
            NodeList groups = root.getElementsByTagName("Wenwu");
            // With several Wenwu elements, later single values overwrite earlier ones, while image
            // names from all of them accumulate in order.
            for (int i = 0; i < groups.getLength(); i++) {
                Node groupnode = groups.item(i);
                if (groupnode.getNodeType() == Node.ELEMENT_NODE) {
                	
                	NodeList containers = groups.item(i).getChildNodes();
                	for (int j = 0; j < containers.getLength(); ++j) {
                		Node subNode = containers.item(j);
                		if (subNode.getNodeType() != Node.ELEMENT_NODE) {
                			continue;
                		}
                		
                		Element currElem = (Element)subNode;
                		String nodeName = subNode.getNodeName();
                		if (nodeName.equals("index")) {
                			// index, title, displayStyle, description and list entries are read
                			// without a null check, so one empty element among them stops parsing
                			// and the fields set so far are returned. The English title, both
                			// audio fields, the English description, video, ztid and AND3D are
                			// skipped when empty.
                			relicItem.mIndex = currElem.getFirstChild().getNodeValue();
                		}
                		else if (nodeName.equals("list")) {
                			NodeList imageItems = subNode.getChildNodes();
                			for (int k = 0; k < imageItems.getLength(); ++k) {
                				Node leafNode = imageItems.item(k);
                				if (leafNode.getNodeType() == Node.ELEMENT_NODE) { 
                					// Accepts item elements and any element whose name starts with
                					// "img", so img1 and img2 are both collected alongside item.
                					if (leafNode.getNodeName().equals("item") || leafNode.getNodeName().startsWith("img")) {
                						relicItem.mImageNames.add(leafNode.getFirstChild().getNodeValue());
                					}
                				}
                			}
                		}
                		else if (nodeName.equals("title")) {
                			relicItem.setTitle(currElem.getFirstChild().getNodeValue());
                		}
                		else if (nodeName.equals("title_EN")){
                			if (currElem.getFirstChild() != null) {
                				relicItem.setTitleEn(currElem.getFirstChild().getNodeValue());
                			}
                		}
                		else if (nodeName.equals("audio")) {
                			if (currElem.getFirstChild() != null) {
                				relicItem.setAudio(currElem.getFirstChild().getNodeValue());
                			}
                		}
                		else if (nodeName.equals("audio_EN")) {
                			if (currElem.getFirstChild() != null) {
                				relicItem.setAudioEn(currElem.getFirstChild().getNodeValue());
                			}
                		}
                		else if(nodeName.equals("displayStyle")){
                			relicItem.mDisplayStyle = currElem.getFirstChild().getNodeValue();
                		}
                		else if (nodeName.equals("description")) {
                			relicItem.setDiscription(currElem.getFirstChild().getNodeValue());
                		}
                		else if (nodeName.equals("description_EN")) {
                			if (currElem.getFirstChild() != null) {
                				relicItem.setDiscriptionEn(currElem.getFirstChild().getNodeValue());
                			}
                		}
                		else if(nodeName.equals("video")){
                			if (currElem.getFirstChild() != null) {
                				relicItem.mVideo =currElem.getFirstChild().getNodeValue();
                			}
                		}else if(nodeName.equals("ztid")){
                			if (currElem.getFirstChild() != null) {
                				relicItem.ztid =currElem.getFirstChild().getNodeValue();
                			}
                		}
                		else if(nodeName.equals("AND3D")){
                			if (currElem.getFirstChild() != null) {
                				relicItem.and3d =currElem.getFirstChild().getNodeValue();
                			}
                		}
                	}
                }
            }
        }
        catch (FileNotFoundException nfe) {
        	// A missing file returns an object with only its default field values.
        	nfe.printStackTrace();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
        
        return relicItem;
	}
	
	public ArrayList<SceneImageInfo> getSceneImageListInfo() {
		// Returns the cached list itself, which destroy clears in place.
		return mSceneImageInfo;
	}
	
	public ArrayList<SceneImageInfo> readSceneImageInfo(String path) {
		
		// Load-once cache: after the first non-empty result, the same list is returned and the
		// path argument is ignored.
		if (mSceneImageInfo.size() > 0) {
			return mSceneImageInfo;
		}
		
		InputStream is = null;
		
		Element root = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
        try {
        	is = new BufferedInputStream(new FileInputStream(path));
            is = getWrappedXmlInputStreamWithouBOM(is);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(is);
            root = dom.getDocumentElement();
            // read the "item" elements of all "list" elements
            NodeList items = root.getElementsByTagName("list");
            // Every list element at any depth is scanned, and only its item children become
            // entries, in document order.
            for (int i = 0; i < items.getLength(); i++) {
                Node itemNode = items.item(i);
                if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                	
                	NodeList childNodes = items.item(i).getChildNodes();
                	for (int j = 0; j < childNodes.getLength(); ++j) {
                		Node subNode = childNodes.item(j);
                		if (subNode.getNodeType() != Node.ELEMENT_NODE) {
                			continue;
                		}
                		
                		Element currElem = (Element)subNode;
                		String nodeName = subNode.getNodeName();
                		if (nodeName.equals("item")) {
                			
                			SceneImageInfo listItem = new SceneImageInfo();
                			listItem.mIndex = currElem.getAttribute("index");
                			listItem.mName = currElem.getAttribute("name");
                			listItem.mNameEn = currElem.getAttribute("name_EN");
                			listItem.mThumbnailPicName = currElem.getAttribute("thumbnail");
                			// The full-size picture name comes from the "img" attribute and the
                			// small one from "thumbnail".
                			listItem.mRealPicName = currElem.getAttribute("img");
                			mSceneImageInfo.add(listItem);
                		}
                	}
                }
            }
        }
        catch (FileNotFoundException fexe) {
        	fexe.printStackTrace();
        }
        catch (Exception e) {
        	// Entries added before a failure stay cached and are returned by this and later calls
        	// without another read.
        	e.printStackTrace();
        }
        finally {
        	if (is != null) {
        		IOUtilities.closeStream(is);
        	}
        }
        
        // Returns the field itself, so this caller and getSceneImageListInfo share the same list
        // object.
        return mSceneImageInfo;
	}
	
}
