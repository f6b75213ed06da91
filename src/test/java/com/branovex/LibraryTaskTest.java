/*
 * Tests three background tasks that report through a ProgressListener. The listener here appends
 * every call to log, so the whole sequence (show, hide, then the result) is compared as one
 * string. Tasks run on real threads and post back through the main looper, so each check uses
 * waitFor, and log is cleared between runs.
 */
package com.branovex;

import android.content.Context;
import android.widget.ImageView;

import com.branovex.config.Const;
import com.branovex.config.Urls;
import com.branovex.tasks.GetImageTask;
import com.branovex.tasks.GetUpdateAndUaTask;
import com.branovex.tasks.InputPopupTask;
import com.branovex.widgets.ProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.branovex.Community.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTaskTest {
	private final StringBuilder log = new StringBuilder();
	private final ProgressListener listener = new ProgressListener() {
		public void showProgress(String msg) {
			log.append("show ").append(msg).append(";");
		}

		public void hideProgress() {
			log.append("hide;");
		}

		// The result is written as "<success> <msg>" with nothing after it. A task with an empty
		// message therefore leaves "true " at the end.
		public void setTaskResult(boolean success, String msg) {
			log.append(success).append(" ").append(msg);
		}
	};

	@Test
	public void getImageTaskFillsTheViewOrReportsFailure() throws Exception {
		Context c = start(null);
		ImageView view = new ImageView(c);
		// The icon comes from the community server; on success the view holds a drawable and the
		// message is empty.
		new GetImageTask(listener, Urls.BASE_URL + "icon/10001.png", view).execute();
		waitFor(() -> log.toString().equals("show 数据加载中…;hide;true "));
		assertNotNull(view.getDrawable());
		log.setLength(0);
		// Nothing listens on port 1 of the loopback address, so the download fails and the task
		// reports the busy-network message. The null view is never used because no image arrives.
		new GetImageTask(listener, "http://127.0.0.1:1/none.png", null).execute();
		waitFor(() -> log.toString().endsWith("hide;false 网络繁忙，请稍后再试"));
	}

	@Test
	public void inputPopupTaskPostsTheInputToItsServicePath() throws Exception {
		Context c = start(null);
		new InputPopupTask(c, listener, "four/action/feedback.json?type=1", "很好玩 & 有趣", "10001").execute();
		waitFor(() -> log.toString().equals("show 数据提交中…;hide;true 数据提交成功"));
		log.setLength(0);
		// A wrong oldCipher makes the server refuse, and the task reports failure with its
		// network-error text.
		new InputPopupTask(c, listener, "four/config/passwordModify.json?oldCipher=wrong&newCipher=abc123", "", "10001").execute();
		waitFor(() -> log.toString().equals("show 数据提交中…;hide;false 网络异常，请稍候重试！"));
	}

	@Test
	public void getUpdateAndUaTaskCopiesTheChannel() throws Exception {
		Context c = start(null);
		File copy = new File(Const.DIRECTORY, "channel");
		// The copy is deleted first, so waiting for it to exist proves that this task wrote it.
		copy.delete();
		new GetUpdateAndUaTask(c).execute();
		waitFor(copy::exists);
		assertEquals("10000001", new String(Files.readAllBytes(copy.toPath())));
	}
}
