/*
 * Runs the app through AppDriver against served pages. news.xml leads to a post form, a sign-up
 * form page and a picture-edit action, and each test checks the fields the server logged and the
 * screen shown next.
 */
package com.minevel.GenericViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.Main.AppDriver;
import com.minevel.Main.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Map;

// Forms: a form page's fields sent by its gid, a post sent and the page below refreshed, a picked picture sent as a file part,
// a picture of the assets edited by the phone's editor and sent
public class FormsTest extends AppTestBase {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// pr="news" on the post action becomes the cat field checked in the addpost test.
		page("news.xml", "<page><cfg avi=\"news\"/><e n=\"Write a post\" a=\"post:\" pr=\"news\"/><e n=\"Sign up\" a=\"p:\" pr=\"" + base + "form.xml\"/>"
				+ "<e n=\"Edit a picture\" a=\"ei:send:\" pr=\"clock.png::" + base + "sent.xml\"/></page>");
		// gid g1 names the form; a picked photo is stored under form-g1, as checked below.
		page("form.xml", "<page><cfg avi=\"form\" vt=\"f\" gid=\"g1\"/><e type=\"tf\" key=\"name\"/><e type=\"i\" key=\"photo\" title=\"Photo\"/>"
				+ "<b t=\"Send\" p=\"rn\" a=\"p:\" pr=\"" + base + "sent.xml\"/></page>");
		page("sent.xml", "<page><cfg avi=\"sent\" vt=\"l\"/><e n=\"Thanks\"/></page>");
		app = start("pars=\"" + base + "pars.xml\" xurl=\"" + base + "x\"", "l", base + "news.xml");
	}

	// The fields of the last request that sent the key
	private Map<String, String> sent(String key) {
		// Searches newest first, so a key sent several times gives its latest request.
		for (int i = server.log.size() - 1; i >= 0; i--) {
			if (server.log.get(i).containsKey(key)) {
				return server.log.get(i);
			}
		}
		throw new AssertionError("No request sent " + key);
	}

	@Test
	public void formFieldsAreSentByItsGid() throws Exception {
		app.tap("Sign up").type("Ann");
		touch(app, "Send");
		assertEquals("Ann", sent("name").get("name"));
		// After sending, the sent.xml page is shown.
		assertTrue(app.texts().contains("Thanks\n"));
	}

	@Test
	public void addpostReachesTheServerAndRefreshesThePageBelow() throws Exception {
		app.tap("Write a post").type("My post");
		// The page is rewritten before sending so the refresh after the post shows in the new
		// item.
		page("news.xml", "<page><cfg avi=\"news\"/><e n=\"Write a post\" a=\"post:\" pr=\"news\"/><e n=\"My post\"/></page>");
		touch(app, "Send");
		Map<String, String> post = sent("desc");
		assertEquals("addpost", post.get("act"));
		assertEquals("news", post.get("cat"));
		assertEquals("My post", post.get("desc"));
		assertTrue(app.texts().contains("Write a post\nMy post\n"));
		// Send no longer shows, so the post form has closed.
		assertFalse(app.texts().contains("Send"));
	}

	@Test
	public void pickedPictureReachesTheServerAsAFilePart() throws Exception {
		app.tap("Sign up").tap("Photo").pick(new File("src/main/assets/clock.png"));
		touch(app, "Send");
		// The picked picture is saved as photo.jpg in the form's folder; the server logs a file
		// part by name and size.
		long bytes = new File(CoreGlobalSettings.getIntFilesDir() + "form-g1/photo.jpg").length();
		assertTrue(bytes > 0);
		assertEquals("file photo, " + bytes + " bytes", sent("photo").get("photo"));
	}

	@Test
	public void editedPictureReachesTheServerAsAFilePart() throws Exception {
		File edited = new File("src/main/assets/Default.png");
		app.tap("Edit a picture").pick(edited);
		// No Send tap here: picking the edited picture sends it at once as image, and then
		// sent.xml shows.
		assertEquals("file image, " + edited.length() + " bytes", sent("image").get("image"));
		assertTrue(app.texts().contains("Thanks\n"));
	}
}
