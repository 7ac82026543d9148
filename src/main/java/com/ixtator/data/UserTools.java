/*
 * Static helpers run HTTP calls to remote content and profile services on pool threads. They fetch
 * article and photo lists, post articles and photos, read and submit a user profile, check whether
 * a user name is free and obtain an auth token. Each public method submits a Runnable and returns
 * at once, and its result arrives through one of the callback interfaces at the end, called on
 * that pool thread. Several methods read the user's token from SharedState under "sRapAuthToken",
 * and the list and profile calls write counts and profile fields back there; submitUserProfile
 * sends whatever those profile keys hold, such as the values getUserProfile stored. The five post
 * and profile methods prepare a Looper on the worker and end by looping briefly through
 * loopForToasts.
 */
package com.ixtator.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixtator.core.TakePic;
import com.ixtator.models.input.ArticleContainer;
import com.ixtator.models.input.ArticleModel;
import com.ixtator.models.input.UserArticleEntityList;
import com.ixtator.models.input.UserArticleEntityModel;
import com.ixtator.models.input.UserPhotoEntityList;
import com.ixtator.models.input.UserPhotoEntityModel;
import com.ixtator.models.output.ArticleListModel;
import com.ixtator.models.output.PhotoListModel;
import com.ixtator.rap.util.RapUtils;
import com.ixtator.util.DateFormatting;
import com.ixtator.util.Logger;
import com.ixtator.util.RestCallback;
import com.ixtator.util.RestClient;
import com.ixtator.util.SharedState;
import com.ixtator.util.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class UserTools {

	static String RapAuthToken = null;
	/**
	 * Written by each checkUsernameAvailability task and returned by that method, so the return
	 * value of one call reflects an earlier check's result.
	 */
	static boolean userNameAvailable;

	/**
	 * Shared by both article fetches, and photoUrl by both photo fetches; each task writes the
	 * field just before building its RestClient from it.
	 */
	private static String articleUrl;
	private static String photoUrl;

	static String masterpassword = "<MASTER_PASSWORD>";

	public UserTools() {

	}

	/**
	 * Runs this pool thread's looper long enough for a toast that a callback shows on it (a long
	 * toast lasts 3.5 s), then ends it, so that the thread goes back to the pool.
	 */
	private static void loopForToasts() {
		// new Handler() binds to the current thread's Looper, so the caller must have run
		// Looper.prepare first. The quit is queued 4000 ms ahead and Looper.loop blocks until
		// then, so every task that ends here holds its pool thread about 4 s after its callback
		// has run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		}, 4000);
		Looper.loop();
	}

	/**
	 * Wraps the value as a JSON string literal with quotes and escapes, so user text can be
	 * spliced into hand-built JSON; for example a"b becomes "a\"b" with outer quotes.
	 * String.valueOf turns null into the text null, which is sent as the quoted string "null".
	 */
	private static String jsonString(String value) {
		return new JsonPrimitive(String.valueOf(value)).toString();
	}

	/**
	 * Exchanges the app id, token and expiry time for an auth token by POSTing JSON on a pool
	 * thread. The callback gets the cleaned response text, or "error" when the response is null or
	 * empty.
	 */
	public static void getRapAuthToken(final String appId, final String fbToken, final long tokenExpiryDate,
			final RestCallback<String> responseCallback) {
		Logger.info("---- RapAuth ----");
		Logger.info("Starting RAP auth: OK");
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("Running...");
				// Only the expiry date bypasses jsonString; its quotes are written by hand around
				// the value DateFormatting returns.
				String postData = "{\"AppId\" : " + jsonString(appId) + ", \"Token\":" + jsonString(fbToken) + "," + "\"TokenExpiryDate\":\""
						+ DateFormatting.getInstance().getMicrosoftTime(tokenExpiryDate) + "\"" + "}";
				Logger.info("Json post data prepared for app: " + appId);

				RestClient restClient = new RestClient("https://auth.example/Profile.svc/User/");
				restClient.setPostBody(postData);
				restClient.execute(RestClient.RequestMethod.POST, 0);
				String rapAuthToken = restClient.getResponse();
				if (rapAuthToken != null && !rapAuthToken.equals("")) {
					Logger.info("Rap: " + rapAuthToken);
					// Strips every double quote and newline, so a JSON string response such as
					// "abc123" followed by a newline reaches the callback as abc123.
					rapAuthToken = rapAuthToken.replace("\"", "").replace("\n", "");
					responseCallback.onRestCallbackComplete(rapAuthToken);
				} else {
					responseCallback.onRestCallbackError("error");
				}

			}
		});
	}

	/**
	 * Fetches up to 20 of the current user's articles, using the token stored under
	 * "sRapAuthToken", and maps each entity's title, creation date and body into an
	 * ArticleListModel.
	 */
	public static void getUserArticles(final UserToolsCallback<List<ArticleListModel>> userToolsCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("--- UserTools.getUserArticles ---");
				int articleCount = 0;
				final List<ArticleListModel> articleList = new ArrayList<ArticleListModel>();

				// Get the rap auth
				String UserRapId = SharedState.getPref("sRapAuthToken");

				// With no stored token the task ends here and neither callback method is called.
				if (UserRapId != null) {
					Logger.info("articleUrl");
					articleUrl = "http://content.example/UGC/UserArticles/News/" + UserRapId.trim() + "/?PageSize=20";
					Logger.info("Rest service URL: " + articleUrl);

					try {
						RestClient client = new RestClient(articleUrl);
						client.execute(RestClient.RequestMethod.GET, 1200);
						String json = client.getResponse();

						Gson gson = new Gson();
						// Gson returns null for a null or empty response, so list.getEntities()
						// then throws and the catch reports OnError("error!").
						UserArticleEntityList list = gson.fromJson(json, UserArticleEntityList.class);

						for (UserArticleEntityModel uaem : list.getEntities()) {
							articleCount++;
							ArticleListModel a = new ArticleListModel();
							String articleTitle = uaem.getTitle();
							String publicationDate = uaem.getCreatedOn();
							String articleBody = uaem.getBody();

							a.setArticleTitle(articleTitle);
							a.setPubDate(publicationDate);
							a.setArticleBody(articleBody);

							articleList.add(a);
						}
						Logger.info("article count: " + articleCount);
						// The count is saved before the callback and is saved even when it is 0.
						SharedState.setPref("sArticleCount", String.valueOf(articleCount));
						// An empty list counts as failure: OnComplete only ever receives a
						// non-empty list.
						if (articleList.size() > 0) {
							Logger.info("Article list size = " + articleList.size());
							userToolsCallback.OnComplete(articleList);
						} else {
							Logger.info("Article list smaller than 1: " + articleList.size());
							userToolsCallback.OnError("error");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.info("UserTools.getArticles fail: " + e);
						userToolsCallback.OnError("error!");
					}
				}
			}
		});
	}

	/**
	 * Same flow as getUserArticles for the user's pictures, up to 100 per request, mapping
	 * caption, blurb, creation date, thumbnail and full-size URL into PhotoListModel objects and
	 * saving the count under "sPhotoCount".
	 */
	public static void getUserPhotos(final UserToolsCallback<List<PhotoListModel>> userToolsCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				int photoCount = 0;
				final List<PhotoListModel> photoList = new ArrayList<PhotoListModel>();

				// Get the Rap auth
				String UserRapId = SharedState.getPref("sRapAuthToken");

				if (UserRapId != null) {
					photoUrl = "http://content.example/UGC/UserPictures/News/" + UserRapId.trim() + "/?PageSize=100";
					Logger.info(photoUrl);

					try {
						Logger.info("Trying...");
						RestClient client = new RestClient(photoUrl);
						Logger.info("Executing...");
						client.execute(RestClient.RequestMethod.GET, 1200);
						Logger.info("Waiting for response...");
						String json = client.getResponse();
						Logger.info("Response: OK");

						Gson gson = new Gson();

						UserPhotoEntityList list = gson.fromJson(json, UserPhotoEntityList.class);

						for (UserPhotoEntityModel upem : list.getEntities()) {
							photoCount++;
							PhotoListModel p = new PhotoListModel();
							String photoTitle = upem.getCaption();
							String photoDesc = upem.getBlurb();
							String photoTakenDate = upem.getCreatedOn();
							String thumbUrl = upem.getThumbnail();
							// This local photoUrl shadows the static field of the same name inside
							// the loop only.
							String photoUrl = upem.getUrl();
							p.setPhotoTitle(photoTitle);
							p.setPhotoDescription(photoDesc);
							p.setTakenDate(photoTakenDate);
							p.setThumbUrl(thumbUrl);
							p.setPhotoUrl(photoUrl);

							photoList.add(p);
						}
						Logger.info("photo count: " + photoCount);
						SharedState.setPref("sPhotoCount", String.valueOf(photoCount));
						if (photoList.size() > 0) {
							Logger.info("UserTools.getUserPhotos - Call complete.");
							userToolsCallback.OnComplete(photoList);
						} else {
							Logger.info("UserTools.getUserPhotos - OnError");
							userToolsCallback.OnError("error");
						}

					} catch (Exception e) {
						e.printStackTrace();
						Logger.info("getPhotosException !!! " + e);
						userToolsCallback.OnError("error");
					}
				}
			}
		});
	}

	/**
	 * Posts an article as JSON with the caller's token. OnComplete("") is sent when the server
	 * returns any response entity, OnError("error") when there is none or a step throws; the
	 * thread then loops for 4 s.
	 */
	public static void PostArticle(final String articleTitle, final String articleBody, final String articleTopic,
			final String rapToken, final UserToolsCallback<String> responseCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("Posting user article...");
				// loopForToasts creates a Handler on this thread, which needs a Looper; a reused
				// pool thread may already have one, hence the check.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				HttpClient client = new DefaultHttpClient();
				// Only the connect timeout is set, 10 s; no read timeout is set here.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

				// If line endings are present, replace with paragraphs and fix quotation marks
				String articleBodyFixed = articleBody.replaceAll("\\r\\n|\\r|\\n", "<br><br>").replaceAll("\\\"", "&quot;");
				// After these replacements a body of line1, CRLF, then say "hi" becomes
				// line1<br><br>say &quot;hi&quot;, so the server receives no raw quotes or line
				// breaks; the title only gets the quote replacement.
				String articleTitleFixed = articleTitle.replaceAll("\\\"", "&quot;");

				Logger.info("Fixed title: " + articleTitleFixed);
				Logger.info("Fixed article body: " + articleBodyFixed);

				String url = "http://content.example/UGC/SubmitArticle/News/";

				try {
					URI feedUrl = new URI(url);

					// Each value goes through jsonString, so any character left after the fixes
					// above is escaped. A null rapToken throws on trim() and ends in OnError.
					String jsonPostData = "{" + "\"title\":" + jsonString(articleTitleFixed) + ", " + "\"story\":"
							+ jsonString(articleBodyFixed) + "," + "\"topic\":" + jsonString(articleTopic) + ","
							+ "\"rapUserId\":" + jsonString(rapToken.trim()) + "}";

					HttpPost post = new HttpPost(feedUrl);
					post.addHeader("Content-Type", "application/json");
					StringEntity se = new StringEntity(jsonPostData);
					post.setEntity(se);

					HttpResponse response = client.execute(post);

					HttpEntity entity = response.getEntity();

					// The status code is not checked; any returned entity counts as success, and
					// its content is closed unread.
					if (entity != null) {
						InputStream instream = entity.getContent();
						instream.close();
						responseCallback.OnComplete("");
					} else {
						responseCallback.OnError("error");
					}
				} catch (Exception e) {
					responseCallback.OnError("error");
					e.printStackTrace();
				}
				loopForToasts();
			}
		});
	}

	/**
	 * Uploads the bitmap as a multipart form together with the token, caption, topic and a fixed
	 * site name, reporting upload progress to TakePic.dialog. The whole response body is read and
	 * logged; the thread then loops for 4 s.
	 */
	public static void PostPhoto(final String photoTitle, final String photoDesc, final Bitmap photo, final String rapToken,
			final UserToolsCallback<String> userToolsCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("Posting user photo...");
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Encodes the bitmap as JPEG at quality 90 into memory; the resulting byte
					// array is what gets uploaded.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					byte[] data = bos.toByteArray();

					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

					String url = "http://content.example/UGCUploadImage.ashx";

					URI feedUrl = new URI(url);
					HttpPost post = new HttpPost(feedUrl);

					ByteArrayBody bab = new ByteArrayBody(data, "mynews24.jpg");

					// Reports upload progress to the photo dialog
					CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
							new CustomMultiPartEntity.ProgressListener() {

								@Override
								public void transferred(long num, long total) {
									// Converts bytes sent to a percentage: 512 of 2048 gives 25.
									// It runs on this pool thread, not the UI thread, and with
									// total 0 the float division gives NaN, which the int cast
									// turns into 0.
									TakePic.dialog.setProgress((int) ((num / (float) total) * 100));
								}
							});

					// The form field names are what the upload handler receives: rapUserId,
					// caption, image, topic and siteName; the photo title goes in "topic".
					mpEntity.addPart("rapUserId", new StringBody(rapToken));
					mpEntity.addPart("caption", new StringBody(photoDesc));
					mpEntity.addPart("image", bab);
					mpEntity.addPart("topic", new StringBody(photoTitle));
					mpEntity.addPart("siteName", new StringBody("News"));
					Logger.info("--->" + bab);

					// Write the body out for logging
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Renders the entire body, image bytes included, into a second in-memory
					// buffer just to log it; the client then writes the same entity again when the
					// request is sent.
					mpEntity.writeTo(os);
					Logger.info(os.toString());
					Logger.info("-----------------------------------------------------------------");

					post.setEntity(mpEntity);

					HttpResponse response = client.execute(post);

					HttpEntity entity = response.getEntity();
					Logger.info("ent: " + entity);

					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
							"UTF-8"));
					String sResponse;
					StringBuilder s = new StringBuilder();

					// Joins lines without separators, so newlines in the response are dropped from
					// the logged text.
					while ((sResponse = reader.readLine()) != null) {
						s = s.append(sResponse);
					}
					Logger.info("MP Entity: " + s);
					// Success is reported for any response status; only an exception leads to
					// OnError.
					userToolsCallback.OnComplete("Success");
				} catch (Exception e) {
					userToolsCallback.OnError("error");
					e.printStackTrace();
				}
				loopForToasts();
			}
		});
	}

	/**
	 * POSTs the stored token to the profile service and copies About, AvatarUrl, DisplayName,
	 * HasProfile and UserName from the reply into SharedState. The callback fires only after a
	 * readable response; a missing entity or an exception is just logged, and the thread then
	 * loops for 4 s.
	 */
	public static void getUserProfile(final HasProfileCheck hasProfileCheck) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

				try {
					String url = "http://content.example/UgcUserProfile.svc/";
					URI feedUrl = new URI(url);

					String tinaToken = SharedState.getPref("sRapAuthToken");
					// A missing token is sent as the string "null" because of jsonString.
					String jsonPostData = "{" + "\"id\" : " + jsonString(tinaToken) + "}";

					Logger.info("JSON string: " + jsonPostData);

					HttpPost post = new HttpPost(feedUrl);
					post.addHeader("Content-Type", "application/json");
					StringEntity se = new StringEntity(jsonPostData);
					post.setEntity(se);

					HttpResponse response = client.execute(post);
					Logger.info("Sent profile data: " + jsonPostData);

					HttpEntity entity = response.getEntity();

					if (entity != null) {
						InputStream instream = entity.getContent();
						String json = RapUtils.convertStreamToString(instream);

						Logger.info("Entity populated: " + json);

						// An empty body means no profile: only sHasProfile is set, to false, and
						// the other profile keys keep their old values.
						if ("".equals(json)) {
							SharedState.setBoolPref("sHasProfile", false);
						} else {
							JsonParser jsonParser = new JsonParser();

							// toString() yields the JSON form of each value and every double quote
							// is then removed, so a value like say "hi" is stored as say \hi\ and
							// a JSON null is stored as the text null.
							SharedState.setPref("sProfileAbout", jsonParser.parse(json).getAsJsonObject().get("About").toString()
									.replace("\"", ""));
							SharedState.setPref("sAvatarUrl", jsonParser.parse(json).getAsJsonObject().get("AvatarUrl").toString()
									.replace("\"", ""));
							SharedState.setPref("sDisplayName", jsonParser.parse(json).getAsJsonObject().get("DisplayName").toString()
									.replace("\"", ""));
							// get() returns null for an absent key, so a missing field throws
							// here; prefs written by earlier lines stay written and OnHasProfile
							// is not called.
							SharedState.setBoolPref("sHasProfile", jsonParser.parse(json).getAsJsonObject().get("HasProfile")
									.getAsBoolean());
							SharedState.setPref("sUserName", jsonParser.parse(json).getAsJsonObject().get("UserName").toString()
									.replace("\"", ""));

						}
						instream.close();
						// Called for both the empty and the parsed response, so the listener must
						// read sHasProfile to learn which case it got.
						hasProfileCheck.OnHasProfile();
					} else {
						Logger.info("HasProfile has no value, check feed or TINA Id");
					}

				} catch (Exception e) {
					Logger.info("User profile error: " + e);
				}
				loopForToasts();
			}
		});
	}

	/**
	 * Asks the profile service whether userName is free, reporting through userNameCheck on the
	 * pool thread, then loops for 4 s.
	 */
	public static boolean checkUsernameAvailability(final String userName, final UserNameCheck userNameCheck) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

				try {
					URI feedUrl;
					// Uri.encode percent-escapes the name for the path, so "jo smith" is sent as
					// jo%20smith.
					String url = "http://content.example/UgcUserProfile.svc/available/" + Uri.encode(userName);

					feedUrl = new URI(url);

					HttpPost post = new HttpPost(feedUrl);
					post.addHeader("Content-Type", "application/json");

					HttpResponse response = client.execute(post);

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						String resp = RapUtils.convertStreamToString(instream);

						// Tested by substring, not parsed: a reply containing both words calls
						// OnAvailable then OnUnAvailable, and a reply containing neither calls no
						// callback.
						if (resp.contains("true")) {
							userNameAvailable = true;
							userNameCheck.OnAvailable(userNameAvailable);
						}
						if (resp.contains("false")) {
							userNameAvailable = false;
							userNameCheck.OnUnAvailable(userNameAvailable);
						}
						instream.close();

					}

				} catch (Exception e) {
					// Any exception, including a bad URI or a network error, is reported as
					// unavailable.
					Logger.info("Username check failed: " + e);
					userNameAvailable = false;
					userNameCheck.OnUnAvailable(userNameAvailable);
				}

				loopForToasts();
			}
		});

		// Read right after submitting, before the task above has run, so this is the result of an
		// earlier check, or false before any; the current result comes only through the callback.
		return userNameAvailable;
	}

	/**
	 * Sends the stored profile fields as a multipart form, with postAction giving the action.
	 * OnComplete("Success") follows an HTTP 200, OnError carries the status code or "error" on an
	 * exception, and the thread then loops for 4 s.
	 */
	public static void submitUserProfile(final String postAction, final PostCallback postCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("Posting user profile...");
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

					URI feedUrl = new URI("http://content.example/UgcUserProfileHandler.ashx");
					HttpPost post = new HttpPost(feedUrl);
					String id = SharedState.getPref("sRapAuthToken");
					String userName = SharedState.getPref("sUserName");
					String userBio = SharedState.getPref("sProfileAbout");
					String displayName = SharedState.getPref("sDisplayName");

					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					Logger.info("Post action: " + postAction);

					// The "create" and "update" branches add the same five parts; any other action
					// value sends a form with no parts, and a null action throws here and ends in
					// OnError.
					if (postAction.equals("create")) {
						mpEntity.addPart("action", new StringBody(postAction));
						mpEntity.addPart("Id", new StringBody(id));
						mpEntity.addPart("UserName", new StringBody(userName));
						mpEntity.addPart("about", new StringBody(userBio));
						mpEntity.addPart("DisplayName", new StringBody(displayName));
					}

					if (postAction.equals("update")) {
						mpEntity.addPart("action", new StringBody(postAction));
						mpEntity.addPart("Id", new StringBody(id));
						mpEntity.addPart("UserName", new StringBody(userName));
						mpEntity.addPart("about", new StringBody(userBio));
						mpEntity.addPart("DisplayName", new StringBody(displayName));
					}

					// Write the body out for logging
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Writes the body into memory only for the log line below; the request body
					// itself is the entity set on the post.
					mpEntity.writeTo(os);
					post.setEntity(mpEntity);
					Logger.info("---->" + mpEntity);

					Logger.info(os.toString());

					HttpResponse response = client.execute(post);
					int statusCode = response.getStatusLine().getStatusCode();
					// Only status 200 counts as success; a 404, for example, reaches the listener
					// as "HTTP error: 404".
					if (statusCode == HttpStatus.SC_OK) {
						Logger.info("HTTP 200 OK");
						HttpEntity entity = response.getEntity();
						Logger.info("ent: " + entity);

						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));

						String sResponse;
						StringBuilder s = new StringBuilder();

						while ((sResponse = reader.readLine()) != null) {
							s = s.append(sResponse);
						}
						Logger.info("MP Entity: " + s);
						postCallback.OnComplete("Success");
					} else {
						Logger.info("HTTP error: " + response.getStatusLine().getStatusCode());
						postCallback.OnError("HTTP error: " + statusCode);
					}
				} catch (Exception e) {
					Logger.info("Something went amiss: " + e);
					postCallback.OnError("error");
				}

				loopForToasts();
			}
		});

	}

	/**
	 * Fetches up to 20 community articles without needing a token, mapping title, published date,
	 * body, display name and article URL; unlike getUserArticles it saves no count in SharedState.
	 */
	public static void getAllArticles(final UserToolsCallback<List<ArticleListModel>> userToolsCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("--- UserTools.getAllArticles ---");
				int articleCount = 0;
				final List<ArticleListModel> articleList = new ArrayList<ArticleListModel>();

				articleUrl = "http://content.example/News/Articles/Community/?PageSize=20";
				Logger.info("Rest service URL: " + articleUrl);

				try {
					RestClient client = new RestClient(articleUrl);
					client.execute(RestClient.RequestMethod.GET, 1200);
					String json = client.getResponse();

					Gson gson = new Gson();
					ArticleContainer list = gson.fromJson(json, ArticleContainer.class);

					for (ArticleModel am : list.getEntities()) {
						articleCount++;
						ArticleListModel a = new ArticleListModel();
						String articleTitle = am.getTitle();
						String publicationDate = am.getPublishedDate();
						String articleBody = am.getBody();
						String articleUrl = am.getArticleUrl();
						String articleAuthor = am.getDisplayName();

						a.setArticleTitle(articleTitle);
						a.setPubDate(publicationDate);
						a.setArticleBody(articleBody);
						a.setAuthor(articleAuthor);
						a.setArticleUrl(articleUrl);

						articleList.add(a);
					}
					Logger.info("article count: " + articleCount);
					// As with the user fetch, an empty list is reported through OnError.
					if (articleList.size() > 0) {
						Logger.info("Article list size = " + articleList.size());
						userToolsCallback.OnComplete(articleList);
					} else {
						Logger.info("Article list smaller than 1: " + articleList.size());
						userToolsCallback.OnError("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.info("UserTools.getArticles failed: " + e);
					userToolsCallback.OnError("error");
				}
			}
		});
	}

	/**
	 * Fetches up to 32 of the latest pictures without needing a token, mapped the same way as
	 * getUserPhotos but without saving a count.
	 */
	public static void getAllPhotos(final UserToolsCallback<List<PhotoListModel>> userToolsCallback) {
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				int photoCount = 0;
				final List<PhotoListModel> photoList = new ArrayList<PhotoListModel>();

				photoUrl = "http://content.example/UGC/LatestPictures/News/?PageSize=32";
				Logger.info(photoUrl);

				try {
					RestClient client = new RestClient(photoUrl);
					client.execute(RestClient.RequestMethod.GET, 1200);
					String json = client.getResponse();
					Logger.info("Response: OK" + json);

					Gson gson = new Gson();

					UserPhotoEntityList list = gson.fromJson(json, UserPhotoEntityList.class);

					for (UserPhotoEntityModel upem : list.getEntities()) {
						photoCount++;
						PhotoListModel p = new PhotoListModel();
						String photoTitle = upem.getCaption();
						String photoDesc = upem.getBlurb();
						String photoTakenDate = upem.getCreatedOn();
						String thumbUrl = upem.getThumbnail();
						String photoUrl = upem.getUrl();
						p.setPhotoTitle(photoTitle);
						p.setPhotoDescription(photoDesc);
						p.setTakenDate(photoTakenDate);
						p.setThumbUrl(thumbUrl);
						p.setPhotoUrl(photoUrl);

						photoList.add(p);
					}
					Logger.info("photo count: " + photoCount);
					if (photoList.size() > 0) {
						Logger.info("UserTools.getUserPhotos - Call complete.");
						userToolsCallback.OnComplete(photoList);
					} else {
						Logger.info("UserTools.getUserPhotos - OnError");
						userToolsCallback.OnError("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.info("getPhotosException !!! " + e);
					userToolsCallback.OnError("error");
				}
			}
		});
	}

	/**
	 * Result callback for the list fetches and the article and photo posts, always called on the
	 * pool thread. Fetches pass a non-empty list, PostArticle passes "" and PostPhoto "Success";
	 * OnError receives a short message.
	 */
	public interface UserToolsCallback<T> {
		public void OnComplete(T res);

		public void OnError(String res);
	}

	/**
	 * Called by getUserProfile after a readable response, whether or not a profile exists.
	 */
	public interface HasProfileCheck {
		public void OnHasProfile();
	}

	/**
	 * OnAvailable always receives true and OnUnAvailable always false, matching the
	 * userNameAvailable value at that moment.
	 */
	public interface UserNameCheck {
		public void OnAvailable(boolean hasUserName);

		public void OnUnAvailable(boolean hasUserName);
	}

	/**
	 * Result callback for submitUserProfile: "Success" after HTTP 200, otherwise an error message.
	 */
	public interface PostCallback {
		public void OnComplete(String res);

		public void OnError(String res);
	}
}
