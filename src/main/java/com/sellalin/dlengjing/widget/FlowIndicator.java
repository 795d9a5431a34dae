/*
 * Contract for an indicator fed a ViewFlow, its switches and scroll offsets.
 */
package com.sellalin.dlengjing.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	public void setViewFlow(ViewFlow view);
	
	public void onScrolled(int h, int v, int oldh, int oldv);

}
