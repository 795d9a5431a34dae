/*
 * Robolectric tests of the events list with its calendar month filter, the event detail screen's
 * likes, reservation button and sharing, and the booking screen's extras, all using the stub
 * server's event data. Asynchronous loads are awaited with TestSupport.waitFor, and started
 * activities are read from the shadow application. The calendar tests measure, lay out and draw
 * the control at fixed sizes, so tap coordinates land on known cells and arrows.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.dlengjing.data.EventListItemData;
import com.sellalin.dlengjing.widget.CalendarCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** J12 events, J13 event detail, J28 booking details. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static ListView showList(EventListActivity a) {
		ListView list = (ListView) a.findViewById(R.id.event_list);
		// Rows appear only after the asynchronous load fills the adapter.
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void j12EventsListsThisMonthAndOpensDetail() {
		TestSupport.setOnline(true);
		EventListActivity a = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = showList(a);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("Bronze Lecture", text(row.findViewById(R.id.event_title)));
		assertEquals("Lecture Hall 1", text(row.findViewById(R.id.text_addr)));
		assertEquals("10:00-11:30", text(row.findViewById(R.id.text_time)));
		ImageView img = (ImageView) row.findViewById(R.id.img_event_item);
		// The wait ends only once the row's image view holds a TransitionDrawable.
		TestSupport.waitFor(() -> img.getDrawable() instanceof TransitionDrawable);

		// Clicking the second row must start the detail screen with that row's index, "e2".
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e2", next.getStringExtra("item_index"));
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one point and time, so the view sees a tap with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The month filter: moving the calendar to next month shows only next month's event. The
	 * selected cell's background is a real nine-patch.
	 */
	@Test
	public void j12CalendarChangesTheMonth() {
		TestSupport.setOnline(true);
		EventListActivity a = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = showList(a);
		CalendarCtrl cal = (CalendarCtrl) a.findViewById(R.id.calendar_ctrl);
		cal.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
		// With these sizes, months sit in a grid 4 columns wide below the header, each cell 100 x
		// 120.
		cal.layout(0, 0, 400, 450); // header 90 px high, cells 100 x 120
		Bitmap shot = Bitmap.createBitmap(400, 450, Bitmap.Config.ARGB_8888);
		cal.draw(new Canvas(shot));
		// Zero-based index of next month. In May, MONTH is 4, so m is 5, which is column 1 and row
		// 1, and the tap lands at (150, 270). In December m wraps to 0, which is January of the
		// next year.
		int m = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12; // next month's cell
		if (m == 0) {
			// From December the year is stepped forward first. The selection is still December, so
			// the list is empty until the January cell is tapped.
			tap(cal, 302, 45); // the right arrow: next year, still December
			assertEquals(0, list.getAdapter().getCount());
		}
		// The centre of cell m: column m % 4 gives x = column * 100 + 50, and row m / 4 gives y =
		// 90 + row * 120 + 60.
		tap(cal, (m % 4) * 100 + 50, 90 + (m / 4) * 120 + 60);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("e3", ((EventListItemData) list.getAdapter().getItem(0)).index);
		cal.draw(new Canvas(shot));
		// Image pixel (20, 30) inside the selected cell is expected to carry the selected
		// background's colour after the redraw.
		assertEquals(0xFF5A3A22, shot.getPixel((m % 4) * 100 + 20, 90 + (m / 4) * 120 + 30));
	}

	/** After a resize the year arrows answer where they are drawn now. */
	@Test
	public void j12CalendarArrowsFollowAResize() {
		EventListActivity a = Robolectric.buildActivity(EventListActivity.class).setup().get();
		CalendarCtrl cal = (CalendarCtrl) a.findViewById(R.id.calendar_ctrl);
		String[] year = new String[1];
		cal.setDateChangedListener((y, m) -> year[0] = y);
		// The control is laid out and drawn at 400 and then 800 wide, so its arrow hit area has to
		// follow the latest layout.
		for (int w : new int[] {400, 800}) {
			cal.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
			cal.layout(0, 0, w, 450);
			cal.draw(new Canvas(Bitmap.createBitmap(w, 450, Bitmap.Config.ARGB_8888)));
		}
		// The right arrow starts three quarters of the way across: at 300 when 400 wide, at 600
		// when 800 wide. A tap at 602 only hits if the new width is used.
		tap(cal, 602, 45); // the right arrow now starts at 400 + 200
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), year[0]);
	}

	private EventDetailActivity detail(String id) {
		Intent i = new Intent(app, EventDetailActivity.class).putExtra("item_index", id);
		return Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
	}

	@Test
	public void j13EventDetailShowsLikesAndReservation() {
		TestSupport.setOnline(true);
		EventDetailActivity a = detail("e1");
		TextView count = (TextView) a.findViewById(R.id.btnPinglunNum);
		TestSupport.waitFor(() -> text(a.findViewById(R.id.tv_event_name)).length() > 0);
		assertEquals("Bronze Lecture", text(a.findViewById(R.id.tv_event_name)));
		assertEquals("Lecture Hall 1", text(a.findViewById(R.id.tv_show_addr)));
		TestSupport.waitFor(() -> !a.isShowingNetLoadingDialog());
		// Server counts vary, so only a lower bound is checked, and the like must then add exactly
		// one.
		int before = Integer.parseInt(count.getText().toString());
		assertTrue(before >= 3);

		a.findViewById(R.id.btnPinglun).performClick();
		TestSupport.waitFor(() -> !a.isShowingNetLoadingDialog());
		assertEquals(String.valueOf(before + 1), count.getText().toString());

		View yuyue = a.findViewById(R.id.btnYuyue);
		assertEquals(View.VISIBLE, yuyue.getVisibility());
		yuyue.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://app.museum.example/booking/e1", open.getDataString());

		a.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text is the title and the address joined by ":
		// ".
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Bronze Lecture: Lecture Hall 1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** No reservation, no button. */
	@Test
	public void j13NoReservationNoButton() {
		TestSupport.setOnline(true);
		EventDetailActivity a = detail("e2");
		TestSupport.waitFor(() -> text(a.findViewById(R.id.tv_event_name)).length() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.btnYuyue).getVisibility());
	}

	/** Offline: the saved copy shows and the like button only toasts. */
	@Test
	public void j13OfflineLikeOnlyToasts() {
		TestSupport.setOnline(true);
		EventDetailActivity on = detail("e3");
		// An online visit first leaves a saved copy of e3 for the offline visit below.
		TestSupport.waitFor(() -> !on.isShowingNetLoadingDialog() && text(on.findViewById(R.id.tv_event_name)).length() > 0);
		TestSupport.setOnline(false);
		EventDetailActivity a = detail("e3");
		assertEquals("Jade Exhibition Opening", text(a.findViewById(R.id.tv_event_name)));
		String shown = text(a.findViewById(R.id.btnPinglunNum));
		// getShowCount unchanged after the click shows no like request was sent.
		int pending = a.getShowCount();
		a.findViewById(R.id.btnPinglun).performClick();
		assertEquals("没有网络无法进行评论", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, text(a.findViewById(R.id.btnPinglunNum)));
		assertEquals(pending, a.getShowCount()); // no like request sent
	}

	@Test
	public void j28BookingShowsItsExtras() {
		Intent i = new Intent(app, YuYueActivity.class).putExtra("museum", "M").putExtra("name", "N")
				.putExtra("time", "T").putExtra("addr", "A");
		YuYueActivity a = Robolectric.buildActivity(YuYueActivity.class, i).setup().get();
		assertEquals("M", text(a.findViewById(R.id.tv_museum)));
		assertEquals("N", text(a.findViewById(R.id.tv_event_name)));
		assertEquals("T", text(a.findViewById(R.id.tv_show_time)));
		assertEquals("A", text(a.findViewById(R.id.tv_show_addr)));
	}

	/** An event the server does not have: nothing shown, and a like tap sends nothing. */
	@Test
	public void j13LikeBeforeAnEventIsShownDoesNothing() {
		TestSupport.setOnline(true);
		EventDetailActivity a = detail("e9");
		TestSupport.waitFor(() -> !a.isShowingNetLoadingDialog());
		a.findViewById(R.id.btnPinglun).performClick();
		// With no event loaded, a like tap leaves getShowCount at 0.
		assertEquals(0, a.getShowCount());
	}

	/** In English a row reused for an event without English texts keeps none of the last event's. */
	@Test
	public void j12ReusedRowShowsNoTextsOfTheEventBefore() {
		TestSupport.setOnline(true);
		EventListActivity a = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = showList(a);
		EventListItemData full = new EventListItemData("t", "青铜器讲座", "Bronze Lecture", "d");
		full.time_En = "10:00";
		full.addr_En = "Hall 1";
		// Two items: the first has English title, time and address, the second has none.
		EventListActivity.MuseumEventNewAdapter adapter = a.new MuseumEventNewAdapter(a,
				Arrays.asList(full, new EventListItemData("t", "玉器", null, "d")));
		// Item 0's row is passed as the reused view for item 1, so any English text not
		// overwritten would still show.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("", text(row.findViewById(R.id.event_title)));
		assertEquals("", text(row.findViewById(R.id.text_time)));
		assertEquals("", text(row.findViewById(R.id.text_addr)));
	}
}
