/*
 * Holds one event's list-row values. The constructor sets only title, summary, English summary and
 * date, in that order; every other field stays null until assigned.
 */
package com.sellalin.dlengjing.data;

public class EventListItemData {

	public String addr;
	public String addr_En;
	public String date;
	public String imgFileFullName;
	public String index;
	public String time;
	public String time_En;
	public String title;
	public String summary;
	public String summary_en;

	public String like;
	public String reservation;

	public EventListItemData(String name, String mainTxt,String _summary_en, String dateTxt) {
		this.title = name;
		this.summary = mainTxt;
		this.summary_en = _summary_en;
		this.date = dateTxt;
	}

}
