/*
 * Bridges a WebView-hosted shop app to native services through static methods, most exposed to
 * page script via @JavascriptInterface. On main-activity creation it registers permission hint
 * texts, sends one-time install and version pings, and starts a watchdog that reports online
 * status every five minutes; destruction stops that watchdog. A splash source alternates between
 * bundled drawables and downloaded images, refreshing the image cache in the background. WeChat
 * sharing runs as two-step ActionChains: a loader downloads and compresses a thumbnail into a
 * shared HashMap, then a share step reads it. Every WeChat call depends on initWx having set wxApi
 * first.
 */
package com.jalvelio.webproject;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.SplashResult;
import com.jalvelio.webproject.util.SplashSource;
import com.jalvelio.webproject.util.UriUtils;
import com.jalvelio.webproject.util.UuidProvider;
import com.jalvelio.webproject.util.helper.ImageCompressor;
import com.jalvelio.webproject.util.helper.PermissionHints;
import com.icbc.financesign.FinanceManager;
import com.icbc.financesign.application.FinanceApplication;
import com.icbc.financesign.bean.SignResultVO;
import com.icbc.financesign.callback.FinanceResultCallBack;
import com.icbc.financesign.constants.UrlConstans;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.core.task.chain.ActionChain;
import com.evdetra.watchdog.WatchDog;
import com.evdetra.watchdog.WatchDogTask;
import com.evdetra.ztool.CopyJob;
import com.evdetra.ztool.FileTask;
import com.evdetra.ztool.Md5Utils;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.annotation2.JsonTransient;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.download.ImageDownloader;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.Params;
import com.evdetra.ztool.util.MapFlags;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xfd365.nongshop.R;
import com.xfd365.nongshop.wxapi.WxConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static entry points, so every activity instance shares the same
 * watchdog, random source and WeChat handle.
 */
public class Constants {

	/**
	 * Set only by initWx; until then it is null and every share, login, service and mini-program
	 * call returns without doing anything.
	 */
	public static IWXAPI wxApi;

	public static boolean enabled = true;
	public static int delayMs = 2000;

	@JsonTransient
	public static Boolean forceUpdate = true;

	/**
	 * Shared by the splash source both to choose between bundled and cached images and to pick one
	 * at random.
	 */
	private static Random random = new Random();

	/**
	 * One watchdog for the whole process, started in onMainActivityCreate and stopped in
	 * onMainActivityDestroy.
	 */
	private static WatchDog watchdog = new WatchDog();

	@Keep
	public static boolean useUserRight = true;

	@Keep
	public static String url_xieyi = "http://service.example/mobile/#/yhxy";

	@Keep
	public static String url_yinsi = "https://service.example/mobile/ysxy.html";

	/**
	 * Fallback pool for the splash screen; an index from nextInt(4) picks one of these four
	 * drawables.
	 */
	private static int[] splashImages = {R.drawable.splash, R.drawable.splash1, R.drawable.splash2, R.drawable.splash3};

	/**
	 * Each getResult call decides the splash image right away and may also start a background
	 * refresh of the cached splash files.
	 */
	private static SplashSource splashProvider = new SplashSource() {
		@Override
		public SplashResult getResult() {
			// A fair coin: nextInt(2) yields 0 or 1, so about half of launches show a bundled
			// drawable and return early, and only the other half reach the cache refresh below.
			boolean useBuiltIn = random.nextInt(2) == 0;
			if(useBuiltIn){
				SplashResult splashResult = new SplashResult();
				splashResult.resultType = 0;
				splashResult.resId = splashImages[random.nextInt(splashImages.length)];
				return splashResult;
			}
			SplashResult splashResult = new SplashResult();
			// Only regular files count, so stray subdirectories in the splash folder are never
			// offered as images.
			File[] listFiles = FilePaths.splashDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});
			// A missing or unreadable folder (null) or an empty one falls back to a bundled
			// drawable, so resultType 0 always comes with a valid resId.
			if (listFiles == null || listFiles.length == 0){
				splashResult.resultType = 0;
				splashResult.resId = splashImages[random.nextInt(splashImages.length)];
			} else {
				// resultType 1 means the caller must display the file rather than a resource id.
				File f = listFiles[random.nextInt(listFiles.length)];
				splashResult.resultType = 1;
				splashResult.file = f;
			}

			// refresh the cached splash images in the background
			TaskDispatcher.instance.runChain(new AsyncTask2() {
				@Override
				public void process(HashMap<String, Object> map) {
					// Runs on the dispatcher's background path, so the splash result below is
					// returned before this download finishes; the new images only show on a later
					// launch.
					HttpRequest httpRequest = new HttpRequest("https://service.example/api/index/banner_lists");
					String json = httpRequest.readString("UTF-8");
					AppLog.log("splash:"+json);
					if(json != null){
						JsonPoint jsonPoint = Defaults.codec.parse(json);
						// asInt(-1) makes a missing or non-numeric errno count as failure; any
						// nonzero value takes the else branch, which clears the whole cache.
						int errno = jsonPoint.reader.get("errno").reader.asInt(-1);
						if (errno == 0) {
							JsonPoint dataNode = jsonPoint.reader.get("data");
							if (dataNode.reader.isArray()) {
								JsonPoint[] elements = dataNode.elements;
								if (elements != null) {
									// Records the file names the server still lists, so files not
									// in this list can be pruned afterwards.
									ArrayList<String> imgDownloaded = new ArrayList<String>();
									int length = elements.length;
									for(int i=0; i<length; i++){
										JsonPoint pointImg = elements[i];
										String img = pointImg.reader.get("img").reader.getString();
										AppLog.log("img:" + img);
										// Naming by the MD5 of the URL gives each image URL one
										// stable file name, so a repeat URL maps to the file
										// already on disk.
										String name = Md5Utils.md5OfString(img);
										imgDownloaded.add(name);
										File tmpFile = new File(FilePaths.tempDir, name);
										File target = new File(FilePaths.splashDir, name);
										// Images already cached are not downloaded again; only new
										// URLs hit the network.
										if (!target.isFile()){
											boolean downloadOk = ImageDownloader.download(img, tmpFile);
											if (downloadOk){
												// Downloading into the temp folder and renaming only
												// on success keeps half-written files out of the
												// splash folder, where getResult could pick them.
												tmpFile.renameTo(target);
											}
										}
									}

									// Pruning pass: any file whose name is not an MD5 from this
									// response is deleted, so the cache mirrors the current banner
									// list.
									File[] listFiles = FilePaths.splashDir.listFiles();
									if(listFiles != null){
										int length2 = listFiles.length;
										for(int i=0; i<length2; i++){
											File file = listFiles[i];
											if (!imgDownloaded.contains(file.getName())){
												file.delete();
											}
										}
									}

								}
							}
						} else {
							// The server answered with a nonzero errno, so every cached splash
							// image is deleted and later launches fall back to bundled drawables.
							File[] listFiles = FilePaths.splashDir.listFiles();
							if(listFiles != null){
								int length2 = listFiles.length;
								for(int i=0; i<length2; i++){
									File file = listFiles[i];
									file.delete();
								}
							}
						}
					}
				}
			});
			// Holds the choice made before the refresh began; the refresh never changes it.
			return splashResult;
		}
	};

	/**
	 * Call on each main-activity creation; it records the hints, sends one-time pings, posts a
	 * repeating online-status task and configures the finance library.
	 */
	@JavascriptInterface
	public static void onMainActivityCreate(final MainActivity activity) {
		// The hint texts are keyed by permission name, plus upLoadFileHint for file uploads.
		PermissionHints.instance.putHint("android.permission.CAMERA",
				"\u8bf7\u5141\u8bb8\u4f7f\u7528\u60a8\u7684\u76f8\u673a/\u76f8\u518c\u6743\u9650\n\u8be5\u6743\u9650\u7528\u4e8e\u4e2a\u4eba\u8d44\u6599\u7684\u5b8c\u5584\uff1b\u8bfb\u53d6\u8bbf\u95ee\u60a8\u672c\u5730\u8bbe\u5907\u7684\u7167\u7247\u3001\u5a92\u4f53\u5185\u5bb9\u548c\u6587\u4ef6\u7528\u4e8e\u4e2a\u4eba\u4fe1\u606f\u4e0e\u610f\u89c1\u53cd\u9988\u7b49\u573a\u666f");
		PermissionHints.instance.putHint("android.permission.READ_CONTACTS",
				"\u7528\u4e8e\u5bfc\u5165\u5ba2\u6237\u4fe1\u606f\u3001\u5339\u914d\u5ba2\u6237\u4fe1\u606f\u3001\u63d0\u4f9b\u76f8\u5173\u7ba1\u7406\u670d\u52a1\u7b49\u529f\u80fd");
		PermissionHints.instance.putHint("upLoadFileHint",
				"\u8bf7\u5141\u8bb8\u4f7f\u7528\u60a8\u7684\u76f8\u673a/\u76f8\u518c\u6743\u9650\n\u8be5\u6743\u9650\u7528\u4e8e\u4e2a\u4eba\u8d44\u6599\u7684\u5b8c\u5584\uff1b\u8bfb\u53d6\u8bbf\u95ee\u60a8\u672c\u5730\u8bbe\u5907\u7684\u7167\u7247\u3001\u5a92\u4f53\u5185\u5bb9\u548c\u6587\u4ef6\u7528\u4e8e\u4e2a\u4eba\u4fe1\u606f\u4e0e\u610f\u89c1\u53cd\u9988\u7b49\u573a\u666f");

		// This pref gates the first-run ping; the second chain step sets it whatever the request
		// returned, so the ping is sent at most once per install.
		if (!PrefsUtil.getBoolean(activity, "nongShopHasRunning")){
			TaskDispatcher.instance.runChain(new AsyncTask2() {
				@Override
				public void process(HashMap<String, Object> map) {
					AppLog.log("firstRun:" + new HttpRequest("https://service.example/api/sre/insertClieck")
							.withParams(Params.of("from", "1"), Params.of("uuid", UuidProvider.INSTANCE.getUuid(activity)))
							.readString("UTF-8"));
				}
			}, new SyncTask() {
				@Override
				public void process(HashMap<String, Object> map) {
					PrefsUtil.putBoolean(activity, "nongShopHasRunning", true);
				}
			});
		}

		AppLog.log("onMainActivityCreate..start..watchdog");
		// Runs on the watchdog's thread and reports online status only while a jxc_token is
		// stored; with no token each tick does nothing.
		WatchDogTask firstTask = new WatchDogTask() {
			// Per-task state: the type param is "1" until a first report succeeds, then "2" on
			// every later tick.
			private boolean firstRun = true;
			@Override
			public void doWork() {
				AppLog.log("task..thread:" + Thread.currentThread().getName());
				String token = PrefsUtil.getString(activity, "jxc_token");
				if (token != null){
					HttpRequest httpRequest = new HttpRequest("https://service.example/api/base/zai_xian?token="+token);
					httpRequest.mode = 1;
					String json = httpRequest.withParams(
							Params.of("from", "1"),
							Params.of("type", firstRun ? "1" : "2"),
							Params.of("uuid", UuidProvider.INSTANCE.getUuid(activity))
					).readString("UTF-8");
					AppLog.log("onLineBack:"+json+",isFirst:"+firstRun);
					// firstRun is cleared only when the reply parses with errno 0; a null reply or
					// an error code keeps sending type "1" on the next tick.
					if(firstRun){
						if(json != null){
							JsonPoint jsonPoint = Defaults.codec.parse(json);
							int errno = jsonPoint.reader.get("errno").reader.asInt(-1);
							if (errno == 0){
								firstRun = false;
							}
						}
					}

				}
			}
		};
		firstTask.repeating = true;
		// 5 * 60 * 1000 = 300000 ms, so the task repeats every five minutes while the watchdog
		// runs.
		firstTask.interval = 5*60*1000;
		watchdog.post(firstTask);
		// Posting before starting ensures the first tick already has this task queued.
		watchdog.start2();

		// Unlike the first-run ping, this pref is set only when the server returns a body, so a
		// failed request is retried on the next activity creation.
		if (!PrefsUtil.getBoolean(activity, "isRunTagDone")){
			TaskDispatcher.instance.runChain(new AsyncTask2() {
				@Override
				public void process(HashMap<String, Object> map) {
					try {
						PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						// The numeric versionCode is what the server receives, in the "dev"
						// parameter.
						int vCode = info.versionCode;
						String vName = info.versionName;
						HttpRequest httpRequest = new HttpRequest("https://service.example/api/index/app_x_add");
						httpRequest.mode = 1;
						httpRequest.withParams(Params.of("dev", String.valueOf(vCode)));
						String json = httpRequest.readString("UTF-8");
						AppLog.log("runTag:"+json);
						if(json != null){
							PrefsUtil.putBoolean(activity, "isRunTagDone", true);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// Configures the finance singleton on every creation, before icbcBankUrl may open its sign
		// activity.
		FinanceApplication financeApplication = FinanceApplication.getInstance();
		financeApplication.setmAppPackageName(activity.getPackageName());
		financeApplication.setModeType(UrlConstans.ModeType.PRODUCT);
		financeApplication.setTestLog(true);
		financeApplication.setAppId("YOUR_ICBC_APP_ID");

	}

	/**
	 * Stops the shared watchdog, so the online-status task stops reporting until the next creation
	 * starts it again.
	 */
	@JavascriptInterface
	public static void onMainActivityDestroy(MainActivity activity) {
		watchdog.stop();
		AppLog.log("onMainActivityDestroy...stop..watchdog...");
	}

	/**
	 * Hands out the single shared splash source; callers all get the same instance.
	 */
	@JavascriptInterface
	public static SplashSource imageLoader(){
		return splashProvider;
	}

	/**
	 * Must run before any WeChat method here; it creates the API object and registers the app id
	 * with it.
	 */
	static public void initWx() {
		AppLog.log("initWx...");
		wxApi = WXAPIFactory.createWXAPI(WebApplication.instance, WxConstants.APP_ID);
		wxApi.registerApp(WxConstants.APP_ID);
	}

	@JavascriptInterface
	public static String getWxAppId(){
		return WxConstants.APP_ID;
	}

	/**
	 * Loader for the mini-program share; it passes 500 to compressImage, where the other loaders
	 * pass 100.
	 */
	static private void loadSizedThumbnail(String iconUrl, HashMap<String, Object> result){
		HttpRequest request = new HttpRequest(iconUrl);
		InputStream input = request.openStream();
		long contentLength = request.contentLength;
		AppLog.log("iconSize:"+contentLength);
		// A zero content length closes the request, posts sharePicSizeZero on the event bus and
		// returns without setting the map's flag, so shareMiniProgram later sends nothing.
		if(contentLength == 0){
			request.close();
			EventBus.instance.send("sharePicSizeZero");
			return ;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CopyJob copyJob = new CopyJob(input, baos);
		copyJob.start(0L);
		// The compressed bytes go into the chain's shared map, and the flag set at the end tells
		// the share step that a result is present.
		MapFlags.instance.setResult(result, ImageCompressor.compressImage(baos.toByteArray(), 500));
		copyJob.run();
		request.close();
		MapFlags.instance.setBoolFlag(result);
	}

	/**
	 * Timeline webpage loader; apart from its name its body matches loadThumbnail, so a change to
	 * one should be made to both.
	 */
	static private void loadThumbnailCopy(String iconUrl, HashMap<String, Object> result){
		HttpRequest request = new HttpRequest(iconUrl);
		InputStream input = request.openStream();
		long contentLength = request.contentLength;
		AppLog.log("iconSize:"+contentLength);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CopyJob copyJob = new CopyJob(input, baos);
		copyJob.start(0L);
		MapFlags.instance.setResult(result, ImageCompressor.compressImage(baos.toByteArray(), 100));
		copyJob.run();
		request.close();
		MapFlags.instance.setBoolFlag(result);
	}

	/**
	 * Session webpage loader paired with shareWebpageToSession through wxShareUrlWithDownload.
	 */
	static private void loadThumbnail(String iconUrl, HashMap<String, Object> result){
		HttpRequest request = new HttpRequest(iconUrl);
		InputStream input = request.openStream();
		long contentLength = request.contentLength;
		AppLog.log("iconSize:"+contentLength);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CopyJob copyJob = new CopyJob(input, baos);
		copyJob.start(0L);
		MapFlags.instance.setResult(result, ImageCompressor.compressImage(baos.toByteArray(), 100));
		copyJob.run();
		request.close();
		MapFlags.instance.setBoolFlag(result);
	}

	/**
	 * Image-share loader: it keeps the full image as a file for WeChat to open and also stores a
	 * compressed thumbnail in the map.
	 */
	static private void saveThumbnailToFile(String iconUrl, HashMap<String, Object> result){
		try {
			HttpRequest request = new HttpRequest(iconUrl);
			InputStream input = request.openStream();
			long contentLength = request.contentLength;
			AppLog.log("iconSize:"+contentLength);

			// The name is img_ followed by the current millisecond time and .jpg, so calls made in
			// different milliseconds never overwrite each other's file.
			File f = new File(WebApplication.instance.getExternalCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
			f.createNewFile();
			FileOutputStream os = new FileOutputStream(f);
			CopyJob copyJob = new CopyJob(input, os);
			copyJob.start(0L);

			// The thumbnail is stored only when readBytes returns data; otherwise the flag is
			// still set but shareImage stops on the null thumbnail.
			byte[] data = FileTask.readBytes(f);
			if (data != null) {
				MapFlags.instance.setResult(result, ImageCompressor.compressImage(data, 100));
			}

			copyJob.run();
			request.close();

			// shareImage reads this exact "file" key, so the key must stay in step with it.
			result.put("file", f);
			MapFlags.instance.setBoolFlag(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares an image to a single WeChat chat, the session scene.
	 */
	@JavascriptInterface
	static public void wxShareImgToChat(String openId, String picUrl, String title, String desc){
		wxShareInner(openId, picUrl, title, desc, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * Shares an image to the WeChat timeline scene.
	 */
	@JavascriptInterface
	static public void wxShareImgToFriends(String openId, String picUrl, String title, String desc){
		wxShareInner(openId, picUrl, title, desc, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	@JavascriptInterface
	static public void wxShareUrlToFriends(String openId, String url, String title, String desc, String picUrl){
		// Loader then share step: the adapted action receives the same map that loadThumbnailCopy
		// filled.
		ActionChain actionChain = new ActionChain();
		actionChain.addAction(t -> loadThumbnailCopy(picUrl, t))
				.addAdaptedAction(t -> shareWebpageToTimeline(url, title, desc, openId, t));
		actionChain.runWith(TaskDispatcher.instance);
	}

	@JavascriptInterface
	static public void wxShareUrlWithDownload(String openId, String url, String title, String desc, String picUrl){
		// Same two-step chain as above, but with loadThumbnail and the session scene.
		ActionChain actionChain = new ActionChain();
		actionChain.addAction(t -> loadThumbnail(picUrl, t))
				.addAdaptedAction(t -> shareWebpageToSession(url, title, desc, openId, t));
		actionChain.runWith(TaskDispatcher.instance);
	}

	@JavascriptInterface
	static public void wxShareInner(String userOpenId, String picUrl, String title, String desc, int scene){
		// The scene value passes through unchanged to the request, which is how the chat and
		// timeline entry points share this one path.
		ActionChain actionChain = new ActionChain();
		actionChain.addAction(t -> saveThumbnailToFile(picUrl, t))
				.addAdaptedAction(t -> shareImage(title, desc, scene, userOpenId, t));
		actionChain.runWith(TaskDispatcher.instance);
	}

	/**
	 * Sends nothing unless the loader set its flag and stored both a thumbnail and a file.
	 */
	static private void shareImage(String title, String desc, int scene, String userOpenId, HashMap<String, Object> t){
		if (MapFlags.instance.getBoolFlag(t)) {
			byte[] thumbData = (byte[]) MapFlags.instance.getResult(t);
			File file = (File) t.get("file");
			if(thumbData == null || file == null){
				return ;
			}
			if(wxApi != null && wxApi.isWXAppInstalled()){
				WXImageObject iMsg = new WXImageObject();
				// WeChat reads the image by URI, not by path, so the cache file is turned into a
				// content URI first.
				Uri uri = UriUtils.getUriForFile(file, WebApplication.instance);
				// Grants read access on that URI to the package com.tencent.mm; without it WeChat
				// could not open the image in the app's cache.
				WebApplication.instance.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				iMsg.setImagePath(uri.toString());

				WXMediaMessage msg = new WXMediaMessage(iMsg);

				msg.title = title;
				msg.description = desc;
				msg.thumbData = thumbData;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction tag img, like webpage and miniApp below, labels the request kind
				// sent to WeChat.
				req.transaction = "img";
				req.message = msg;
				req.scene = scene;

				req.userOpenId = userOpenId;

				wxApi.sendReq(req);
			}

		}
	}

	/**
	 * Scene is fixed to the timeline here, whatever the caller wanted.
	 */
	static private void shareWebpageToTimeline(String url, String title, String desc, String userOpenId, HashMap<String, Object> t){
		if (MapFlags.instance.getBoolFlag(t)) {
			byte[] thumbData = (byte[]) MapFlags.instance.getResult(t);
			if(thumbData == null){
				return ;
			}
			if(wxApi != null && wxApi.isWXAppInstalled()){
				WXWebpageObject webpageObject = new WXWebpageObject();
				webpageObject.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpageObject);

				msg.title = title;
				msg.description = desc;
				msg.thumbData = thumbData;


				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage";
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				req.userOpenId = userOpenId;

				wxApi.sendReq(req);
			}
		}
	}

	/**
	 * Same as the timeline version except the scene is fixed to a single chat.
	 */
	static private void shareWebpageToSession(String url, String title, String desc, String userOpenId, HashMap<String, Object> t){
		if (MapFlags.instance.getBoolFlag(t)) {
			byte[] thumbData = (byte[]) MapFlags.instance.getResult(t);
			if(thumbData == null){
				return ;
			}
			if(wxApi != null && wxApi.isWXAppInstalled()){
				WXWebpageObject webpageObject = new WXWebpageObject();
				webpageObject.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpageObject);

				msg.title = title;
				msg.description = desc;
				msg.thumbData = thumbData;


				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage";
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;

				req.userOpenId = userOpenId;

				wxApi.sendReq(req);
			}
		}
	}

	/**
	 * Unlike the other share steps, this one sets no userOpenId and always targets the session
	 * scene.
	 */
	static private void shareMiniProgram(String webpageUrl, int miniprogramType, String userName, String path, String title, String desc, HashMap<String, Object> t){
		if (MapFlags.instance.getBoolFlag(t)) {
			byte[] thumbData = (byte[]) MapFlags.instance.getResult(t);
			if(thumbData == null){
				return ;
			}
			if(wxApi != null && wxApi.isWXAppInstalled()){
				WXMiniProgramObject obj = new WXMiniProgramObject();
				obj.webpageUrl = webpageUrl;
				obj.miniprogramType = miniprogramType;
				obj.userName = userName;
				obj.path = path;
				WXMediaMessage msg = new WXMediaMessage(obj);
				msg.title = title;
				msg.description = desc;
				msg.thumbData = thumbData;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "miniApp";
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				
				wxApi.sendReq(req);
			}

		}
	}

	/**
	 * type passes straight through as miniprogramType on the shared object.
	 */
	@JavascriptInterface
	static public void wxShareMsgUseMiniApp(int type, String userName, String path, String webpageUrl, String title, String desc, String imgUrl) {
		ActionChain actionChain = new ActionChain();
		actionChain.addAction(t -> loadSizedThumbnail(imgUrl, t))
				.addAdaptedAction(t -> shareMiniProgram(webpageUrl, type, userName, path, title, desc, t));
		actionChain.runWith(TaskDispatcher.instance);
	}

	/**
	 * Requests WeChat authorisation with the snsapi_userinfo scope; it returns quietly when the
	 * API is uninitialised or WeChat is missing.
	 */
	static public void loginWx(){
		AppLog.log("loginWX.." + wxApi);
		if (wxApi != null && wxApi.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			wxApi.sendReq(req);
		}
	}

	/**
	 * Opens a WeChat customer-service chat for the given corpId and url, with no background step.
	 */
	@JavascriptInterface
	static public void wxService(String corpId, String url){
		if (wxApi != null && wxApi.isWXAppInstalled()) {
			WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
			req.corpId = corpId;
			req.url = url;
			wxApi.sendReq(req);
		}
	}

	/**
	 * Unlike the other URL shares, the thumbnail arrives from the page as Base64 and is decoded
	 * and compressed on the calling thread, with no download chain.
	 */
	@JavascriptInterface
	static public void wxShareUrl(String userOpenId, String url, String title, String desc, String imgData){
		AppLog.log("from..constants..wx...share");
		if(wxApi != null && wxApi.isWXAppInstalled()){
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpageObject);

			msg.title = title;
			msg.description = desc;
			// NO_WRAP matches input with no line breaks.
			msg.thumbData = ImageCompressor.compressImage(Base64.decode(imgData, Base64.NO_WRAP), 100);


			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage";
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;

			req.userOpenId = userOpenId;

			wxApi.sendReq(req);
		}
	}

	/**
	 * 打开微信小程序正式版
	 */
	@JavascriptInterface
	static public void openWxApp(String userName, String path){
		if (wxApi != null && wxApi.isWXAppInstalled()) {
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = userName;
			req.path = path;
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
			wxApi.sendReq(req);
		}
	}

	/**
	 * Same as openWxApp except it requests the preview build type.
	 */
	@JavascriptInterface
	static public void openWxAppReview(String userName, String path){
		if (wxApi != null && wxApi.isWXAppInstalled()) {
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = userName;
			req.path = path;
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
			wxApi.sendReq(req);
		}
	}

	/**
	 * Same as openWxApp except it requests the test build type.
	 */
	@JavascriptInterface
	static public void openWxAppTest(String userName, String path){
		if (wxApi != null && wxApi.isWXAppInstalled()) {
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = userName;
			req.path = path;
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
			wxApi.sendReq(req);
		}
	}

	/**
	 * Success and error both go through reportResult, so the page sees one event name either way
	 * and tells them apart by the code.
	 */
	@JavascriptInterface
	public static void icbcBankUrl(MainActivity activity, String url) {
		AppLog.log("icbc.open:" + url);
		FinanceManager.getInstance().openFinanceSignActivity(activity, url, new FinanceResultCallBack() {
			@Override
			public void onSuccess(SignResultVO result) {
				reportResult(result);
			}

			@Override
			public void onError(SignResultVO result) {
				reportResult(result);
			}

			private void reportResult(SignResultVO result) {
				// The payload is tranCode, an underscore and tranMsg, so code 0 with message ok
				// becomes "0_ok".
				String str = result.tranCode + "_" + result.tranMsg;
				AppLog.log("icbc.result:" + str);
				EventBus.instance.send("onIcbcBankResult", str, false);
			}
		});
	}

	@JavascriptInterface
	static public void gtStartEvent(String eventId) {
	}

	/**
	 * Only logs the event; a params string that is not valid JSON becomes an empty JSONObject, so
	 * the log line is still written.
	 */
	@JavascriptInterface
	static public void gtEndEvent(String eventId, String params) {
		JSONObject param = null;
		try {
			param = new JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
			param = new JSONObject();
		}
		AppLog.log("eventId:" + eventId + ",json:" + params + ",jsonObj:" + param);
	}

	/**
	 * Same parse-with-fallback and log as gtEndEvent.
	 */
	@JavascriptInterface
	static public void gtEvent(String eventId, String params) {
		JSONObject param = null;
		try {
			param = new JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
			param = new JSONObject();
		}
		AppLog.log("eventId:" + eventId + ",json:" + params + ",jsonObj:" + param);
	}

	/**
	 * Only writes the profile string to the log.
	 */
	@JavascriptInterface
	static public void gtSetProfile(String profile) {
		AppLog.log("profile:" + profile);
	}
}
