/*
 * Holds the parts of a POST request for HttpTask: the URL, a list of form pairs that callers fill
 * through the returned list, and an optional JSON string. When the JSON string is non-null it is
 * sent instead of the pairs.
 */
package com.sellalin.dlengjing.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestPost {
    private String mUrl = null;
    private List<NameValuePair> mNameValuePair = new ArrayList<NameValuePair>();
    private String mJsonStr = null;
    
    public void setUrl(String url){
        mUrl = url;
    }
    
    public String getUrl(){
        return mUrl;
    }
    
    public List<NameValuePair> getNameValuePair(){
        return mNameValuePair;
    }
    
    public void setJsonStr(String jsonStr){
        mJsonStr = jsonStr;
    }
    public String getJsonStr(){
        return mJsonStr;
    }
}
