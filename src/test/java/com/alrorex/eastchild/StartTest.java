/*
 * Follows a launch with nobody signed in. The welcome screen starts nothing at first, then after
 * three seconds of looper time it opens MainDiary and finishes. The diary shows its signed-out
 * header, a zero star count and six placeholder entries that open nothing when tapped.
 */
package com.alrorex.eastchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTestCase {

	@Test
	public void welcomeOpensTheDiaryOfANewUser() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// idleFor advances Robolectric's clock as well as running due tasks, so the delayed start
		// fires without the test sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent started = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainDiary.class.getName(), started.getComponent().getClassName());
		assertEquals(true, welcome.isFinishing());

		MainDiary diary = Robolectric.buildActivity(MainDiary.class, started).setup().get();
		assertEquals("成长日记", ((TextView) diary.findViewById(R.id.title_name)).getText().toString());
		assertEquals("<点击头像登录", ((TextView) diary.findViewById(R.id.info01)).getText().toString());
		assertEquals("X0", ((TextView) diary.findViewById(R.id.starnumber_tv)).getText().toString());
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.diarylist)).getRefreshableView();
		// Counts the wrapped adapter, so the six are the entries alone, without the list's header
		// views.
		assertEquals(6, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// the pull-to-refresh header and the profile header stand before the first placeholder
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(diary).getNextStartedActivity());
	}
}
