/*
 * Walks from the home screen through the course list into the interactive course and checks its
 * paged content. The pager must hold three pages, and each element's position and width must be
 * its design value scaled from Constant.width and Constant.height to the display. The test also
 * checks that page pictures come from the server and that the share popup offers three entries.
 * element searches a page's views depth first for text, and picture tells a loaded background from
 * an empty one.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.HuDongCourseActivity;
import com.elberio.cfeduplatform.entity.ShareItemEntity;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.view.SuperListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The interactive course's own pages: opened from the course list, paged, shared. */
public class HudongTest extends AppTest {

	/** The element of a page whose text holds the given words, or null. */
	private static TextView element(ViewGroup root, String words) {
		// Depth-first in child order: a TextView containing the words is returned before any later
		// sibling or deeper view is searched.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
				return (TextView) v;
			}
			// A match anywhere inside a child group is returned before the later children are
			// tried.
			if (v instanceof ViewGroup && element((ViewGroup) v, words) != null) {
				return element((ViewGroup) v, words);
			}
		}
		return null;
	}

	/** Whether the view's background is a downloaded picture (a failed download leaves it empty). */
	private static boolean picture(View view) {
		// Counts only a BitmapDrawable background that actually holds a bitmap.
		return view.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) view.getBackground()).getBitmap() != null;
	}

	@Test
	public void theCoursePagesPlaceTheirElementsPageOnAndShare() {
		logIn("student@example.com", "123456");
		// logIn leaves the home screen as the application's next started activity, and it is built
		// from that intent.
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		home.findViewById(R.id.first_courses).performClick();
		CourseListActivity list = CoursesTest.open(CourseListActivity.class, shadowOf(home).getNextStartedActivity());
		ListView rows = ((SuperListView) list.findViewById(R.id.superlistview)).getAutoListView();
		// The list adapter wraps the rows, and the test waits until all four courses are loaded;
		// position 1 in the click below includes the list's header, so it picks the first course.
		waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 4);
		rows.performItemClick(null, 1, 0);
		HuDongCourseActivity course = CoursesTest.open(HuDongCourseActivity.class, shadowOf(list).getNextStartedActivity());

		ViewPager pager = (ViewPager) course.findViewById(R.id.viewpager_hudongcourse);
		// Pages are filled in after loading, so the test waits until the first page's text exists.
		waitFor(() -> pager.getAdapter() != null && element(pager, "Java 是什么") != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Java 程序设计入门", ((TextView) course.findViewById(R.id.title_hudongcourse)).getText().toString());
		// The scale is the display width over the design width; on a display half the design
		// width, a design x of 100 lands at 50.
		double scaleX = course.getWindowManager().getDefaultDisplay().getWidth() * 1.0 / Constant.width;
		double scaleY = course.getWindowManager().getDefaultDisplay().getHeight() * 1.0 / Constant.height;
		TextView second = element(pager, "一次编写");
		// Both sides are truncated to int, so rounding in the layout cannot fail the comparison.
		assertEquals((int) (100 * scaleX), (int) second.getX());
		assertEquals((int) (160 * scaleY), (int) second.getY());
		assertEquals((int) (600 * scaleX), second.getLayoutParams().width);
		// the page's background and its picture come from the server
		View page = (View) second.getParent();
		// The page's background view and its image, tagged with the imageview_flag string, must
		// both end up with downloaded bitmaps.
		waitFor(() -> picture(page.findViewById(R.id.Img_hudongcourse_fragment))
				&& picture(page.findViewWithTag(course.getString(R.string.imageview_flag))));

		// Moving to the second page loads its elements, whose design x of 200 is scaled like the
		// first page's.
		pager.setCurrentItem(1);
		waitFor(() -> element(pager, "第一个程序") != null);
		assertEquals(1, pager.getCurrentItem());
		assertEquals((int) (200 * scaleX), (int) element(pager, "第一个程序").getX());

		course.findViewById(R.id.share_hudongcourse).performClick();
		// The share button opens a popup whose content is a three-item grid; the first item must
		// carry the expected name and drawable.
		GridView share = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(3, share.getAdapter().getCount());
		ShareItemEntity first = (ShareItemEntity) share.getAdapter().getItem(0);
		assertEquals("新浪微博", first.getName());
		assertEquals(R.drawable.share_sinaweibo, first.getImageId());
	}
}
