/*
 * Activity that only runs BaseActivity's creation step, with no layout or behaviour of its own.
 */
package com.sellalin.dlengjing;

import android.os.Bundle;

import com.sellalin.dlengjing.utils.BaseActivity;

public class SearchResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
