/*
 * Holds the string constants used to talk to the app's server and to find bundled data: relative
 * endpoint paths, query parameter names, fixed parameter values and asset paths for museum and
 * area XML indexes. Everything sits in the nested interface URL_FINAL_DATA, so code refers to a
 * value as MainConst.URL_FINAL_DATA.NAME. Fields of an interface are implicitly public, static and
 * final, whether or not they are marked so.
 */
package com.sellalin.dlengjing;

public interface MainConst {
	static final String version = "1.01";
			
	static final boolean DEBUG = true;

	// 服务器URL常量
	public static interface URL_FINAL_DATA {

		// 文章、展览、博物馆数据 ListView
		public static final String DATA_CENTER_LIST = "AMAPI/DataListCenter.aspx";

		// UI所需文章、展览、博物馆数据 ListView
		public static final String PARAMETER_CATYPE = "catype";

		public static final String PARAMETER_DATALIST_PSIZE = "psize";

		/**
		 * Has the same value, "AppType", as COUNTER_PARAM_TYPE, so list and counter requests name
		 * their type parameter identically.
		 */
		public static final String PARAMETER_DATALIST_TYPE = "AppType";

		public static final String PARAMETER_DATALIST_POS = "pos";

		// 首页参数
		// 展览推荐
		public static final String CATYPE_EXHIBITION_TUIJIAN = "rcmdexh";

		// 展览最新
		public static final String CATYPE_EXHIBITION_LATEST = "newexh";

		// 展览热门
		public static final String CATYPE_EXHIBITION_HOT = "hotexh";

		// 博物馆热门
		public static final String CATYPE_MUSEUM_HOT = "hotmus";

		// 博物馆、文物、讲解、展览到达数量
		public static final String ARRIVED_ZANLAN = "arrivedexh";
		public static final String ARRIVED_MUS = "arrivedmus";

		// 博物馆推荐
		public static final String CATYPE_MUSEUM_TUIJIAN = "rcmdmus";

		// 博物馆最新
		public static final String CATYPE_MUSEUM_LATEST = "newmus";

		// 搜索
		public static final String CATYPE_SEARCH = "ComplexSearchByName";

		// 访问计数器
		public static final String COUNTER_URL = "AMAPI/CounterAndAddCenter.aspx";
		public static final String COUNTER_PARAM_APPID = "AppID";
		public static final String COUNTER_PARAM_TYPE = "AppType";
		public static final String COUNTER_PARAM_OPTION = "Option";
		public static final String COUNTER_OPTION_ADD = "add";

		// 喜欢计数器
		public static final String LIKE_TYPE_WENWU = "likewewu";
		public static final String LIKE_TYPE_ZANLAN = "likeexh";
		public static final String LIKE_TYPE_GUSHI = "likehst";
		public static final String LIKE_TYPE_MUS = "likemus";

		// 推送接口
		public static final String TUI_SONG_URL = "AMAPI/MessageCenter.aspx";

		// 其他
		public static final String PARAM_DEVICEID = "DeviceID";
		/**
		 * Same value as PARAMETER_DTYPE_ANDROID; both are "android".
		 */
		public static final String PARAM_DEVICEID_ANDROID = "android";
		public static final String PARAM_DTYPE = "dtype";
		public static final String PARAM_PTYPE = "ptype";
		public static final String PARAM_TOKEN = "token";
		public static final String PARAM_OTYPE = "otype";

		// 搜索查询
		public static final String SEARCH_LIST_URL = "/AMAPI/SearchCenter.aspx";

		public static final String PARAMETER_SEARCH_LIST_CADATA = "cadata";
		// 更新字段
		public static final String PARAMETER_DTYPE_ANDROID = "android";

		// google地图
		public static final String MUSEUM_ROAD_URL = "http://maps.google.com/maps?daddr=latitudeAim,longitudeAim&saddr=latitudeTo,longitudeTo";
		public static final String LATITUDE_AIM = "latitudeAim";
		public static final String LONGITUDE_AIM = "longitudeAim";
		public static final String LATITUDE_TO = "latitudeTo";
		public static final String LONGITUDE_TO = "longitudeTo";

		// 博物馆索引库
		public static final String MUSEUM_LIB_URL = "xml/Museums/index.xml";
		// 博物馆数据文件名
		public static String MUSEUM_DATA_END = "/index.xml";
		// 博物馆数据目录
		public static String MUSEUM_DATA_URL = "xml/Museums/";
		// 展览索引库
		public static final String AREA_LIB_URL = "xml/AreaLib/index.xml";

		/**
		 * Names the same path as UPDATE_DEVICE, which adds a leading slash.
		 */
		public static final String Update_DEVICE_URL = "AppleNS/PostDeviceToken.aspx";

		public static final String UPDATE_DEVICE = "/AppleNS/PostDeviceToken.aspx";

		// 更新接口参数
		public static final String PARAMETER_UPDATE_DTYPE = "dtype";
		public static final String PARAMETER_UPDATE_VTYPE = "vtype";
		public static final String PARAMETER_UPDATE_PTYPE = "ptype";
		/**
		 * The fixed value sent for the ptype parameter in update calls.
		 */
		public static final String PARAMETER_UPDATE_PTYPE_VALUE = "KanZhanLanAndroid";

		public static final String PARAMETER_UPDATE_LATITUDE = "latitude";
		public static final String PARAMETER_UPDATE_LONGITUDE = "longitude";
		public static final String PARAMETER_UPDATE_DTOKEN = "dtoken";
		public static final String PARAMETER_UPDATE_OTYPE = "otype";

	}
}
