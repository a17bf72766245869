/*
 * Builds the JSON requests this app sends to its two back ends and adds a few local helpers for
 * SMS verification codes, distances, rounded bitmaps and package version info. Most public methods
 * fill a JSONObject whose operation sits under reqType (for StaticString.BBS_HOST) or under method
 * (for StaticString.DIANPING_HOST). They hand it to sendRequestJson or sendDianpingRequestJson,
 * which stamp session fields, decide whether the session cookie is sent and then call a doPost
 * variant. Each doPost variant posts the JSON as a field named msg, parses a 200 reply as JSON and
 * turns every failure into WSError with code 0 or 1. Shared state lives in StaticString: appData
 * supplies the cookie values, and processSession rewrites them after a 0601 or 0004 reply; lat,
 * lng, user_name and auth are also read or written here. Two multipart builders return xUtils
 * RequestParams for the caller to send instead of posting themselves.
 */
package com.talmeria.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ImageBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogicProxy {

	/**
	 * Starts true; getBoardSections switches it to false when its argument is true, and nothing in
	 * this class sets it back.
	 */
	Boolean flag = true;

	final String rawkey="YOUR_RAW_KEY";

    /**
     * Read only by getIdentityCode. accountId and authkoten are concatenated with a timestamp to
     * form the MD5 signature. accountId also goes into the request path and the Authorization
     * value, and appId goes into the JSON body.
     */
    private String accountId;//容联云通讯的账户ID
    private String authkoten;//容联云通讯的授权令牌
    private String appId;//容联云通讯的应用ID

	/**
	 * key and secret are read only by getIdentityCodeForeign, which appends them as query
	 * parameters of its GET request.
	 */
	private String key;
	private String secret;

	/**
	 * Only assigns the credential fields; no request is made here, so building an instance is
	 * cheap and each instance carries its own copy of these values.
	 */
	public LogicProxy(){
		accountId= "YOUR_ACCOUNT_SID";
		authkoten = "YOUR_AUTH_TOKEN";
		appId="YOUR_APP_ID";
		key="YOUR_API_KEY";
		secret="YOUR_API_SECRET";
	}

	/**
	 * 基础接口，发送请求Json数据
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private JSONObject doPost(JSONObject json, Boolean cookieFlag)
			throws WSError {
		// Posts json as the single form field msg to StaticString.BBS_HOST and returns the parsed
		// reply. A non-200 status throws WSError code 0. cookieFlag false marks a login-type
		// request, whose reply is passed to processSession so the stored session is refreshed.
		JSONObject reJsonObject = null;
		// 设置连接超时10s
		HttpParams httpParams = new BasicHttpParams();
		// Both timeouts apply only to this call's client: 10000 ms to connect and 30000 ms between
		// reads. A new DefaultHttpClient is built on every call and shut down in finally, so no
		// connection is reused between requests.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		// 设置数据读取超时30s
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		// The whole request travels as one URL-encoded form field. For example {"reqType":"0101"}
		// is sent as msg=%7B%22reqType%22%3A%220101%22%7D, and the server gets the JSON back by
		// decoding that one field.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("msg", json.toString()));
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost request = new HttpPost(StaticString.BBS_HOST);
		Log.e("banben", "" + request.getProtocolVersion());
		request.setHeader("Charset", "UTF-8");
		request.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		// With cookieFlag true the three UTMP values from appData are sent as a cookie. For
		// example key 123, num 4 and user id abc give UTMPKEY=123;UTMPNUM=4;UTMPUSERID=abc. This
		// branch needs StaticString.appData to be non-null.
		if (cookieFlag) {
			String cookieStr = String.format(
					"UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(),
					StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			request.setHeader("Cookie", cookieStr);
		}

		try {
			for (int i = 0; i < list.size(); i++) {
				Log.e("LogicProxy",
						"requestaes: list.object  "
								+ list.get(i).getName());
			}
			// UTF-8 is passed so that non-ASCII text inside the JSON, such as Chinese titles, is
			// percent-encoded byte by byte rather than replaced.
			request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			// 获得服务器返回的JSON字符串
			HttpResponse response = httpclient.execute(request);
			// The body is read in full before the status check, so the connection can be released.
			// It is parsed as JSON only when the status is 200.
			String body = EntityUtils.toString(response.getEntity());
			Log.v("xy LogicProxy", "body length: " + body.length());
			Log.e("LogicProxy",
					"request: com  httpcode  "
							+ response.getStatusLine().getStatusCode());
			Log.e("LogicProxy",
					"request: com" + body.length() + "  httpcode  "
							+ response.getStatusLine().getStatusCode());

			// Only 200 counts as success. Any other status, including other 2xx codes, throws
			// WSError code 0, and the body is discarded.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reJsonObject = new JSONObject(body);
				// Only requests sent without the cookie (0601 and 0004) have their replies copied
				// into the session. A JSONException thrown by processSession surfaces as WSError
				// code 1.
				if (!cookieFlag) {
					processSession(reJsonObject);
				}

			} else {
				
				throw new WSError("http返回状态异常", 0);

			}
		} catch (WSError e) {
			// The status WSError thrown above is caught here first and rethrown unchanged, so the
			// catch-all Exception handler below does not rewrap it with code 1.
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Code 0 marks failures on the transport side: protocol errors, I/O errors and
			// timeouts, and HTTP parse errors.
			throw new WSError(e.getMessage(), 0);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (org.apache.http.ParseException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (JSONException e) {
			// Code 1 marks failures after a reply arrived or inside client code: unparseable JSON,
			// null dereferences and any other exception.
			throw new WSError(e.getMessage(), 1);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), 1);
		} finally {
			// Runs on success and on every failure path, closing the connections of the client
			// built for this call.
			httpclient.getConnectionManager().shutdown();
		}
		return reJsonObject;

	}

	/**
	 * 上传用户头像
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private JSONObject doPostUserImage(JSONObject json, String filePath,
			Boolean cookieFlag, String username) throws WSError {
		// Multipart counterpart of doPost for a single file. Part msg holds the JSON as UTF-8
		// text, and the file goes in a part named by the username argument; sendUserImage passes
		// its imagename there. Cookie, status and error handling follow doPost.
		JSONObject reJsonObject = null;
		// 设置连接超时10s
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		// 设置数据读取超时30s
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		Log.e("", "tupianshagnchuan post");
		// As in doPost, a fresh client is built with the two timeouts above and shut down in
		// finally.
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(StaticString.BBS_HOST);
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("msg", new StringBody(json.toString(), Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The file is not checked here. A missing or unreadable path fails only when execute
		// writes the entity, as an IOException, so the caller sees WSError code 0.
		File file = new File(filePath);
		FileBody fb = new FileBody(file);
		entity.addPart(username, fb);
		// Same cookie string as doPost, built from appData, which must be non-null when cookieFlag
		// is true.
		if (cookieFlag) {
			String cookieStr = String.format(
					"UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(),
					StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			post.setHeader("Cookie", cookieStr);
		}
		post.setEntity(entity);

		try {
			// 获得服务器返回的JSON字符串
			HttpResponse response = httpclient.execute(post);
			String body = EntityUtils.toString(response.getEntity());
			Log.e("", "tupianshagnchuan tupian");
			// A 200 reply is parsed as JSON. Any other status throws WSError code 0, which the
			// first catch below rethrows unchanged.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reJsonObject = new JSONObject(body);
				if (!cookieFlag) {
					processSession(reJsonObject);
				}

			} else {
				Log.e("", "tupianshagnchuan type exception");
				throw new WSError("http返回状态异常", 0);
			}
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), 0);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (org.apache.http.ParseException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), 1);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return reJsonObject;
	}

	/**
	 * 请求发送，接收Json数据
	 * 
	 * @param json
	 *            发送json
	 * @return 接收json
	 * @throws WSError
	 *             异常
	 */
	private JSONObject sendRequestJson(JSONObject json) throws WSError {
		// Common path for BBS_HOST requests. It writes sessionID and userID into the caller's
		// object, picks the cookie mode and calls doPost. When appData is null nothing is stamped;
		// requests other than 0601 and 0004 still need appData, because doPost reads the cookie
		// values from it.
		if (StaticString.appData != null) {
			try {
				json.put("sessionID", StaticString.appData.getSessionID());
				// Registration (100007) is sent without userID. For every other type the value
				// written last, StaticString.user_name, is sent, and it replaces any userID the
				// caller set.
				if (!json.getString("reqType").equals("100007")) {
					json.put("userID", StaticString.appData.getUTMPUSERID());
					json.put("userID", StaticString.user_name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// 登录(0601)和0004请求不带Cookie，由响应更新会话信息
		Boolean cFlag = true;
		try {
			// Login 0601 and 0004 go out without the cookie, so doPost passes their replies to
			// processSession. Every other reqType sends the stored cookie.
			if (json.getString("reqType").equals("0601")
					|| json.getString("reqType").equals("0004")) {
				cFlag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return doPost(json, cFlag);
	}

	// 发送用户头像
	public JSONObject sendUserImage(String type, String str, String imagename)
			throws WSError {
		// Posts one image file at path str through doPostUserImage rather than sendRequestJson.
		// Here userID is appData's UTMPUSERID, not user_name, and the part name is imagename.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", type);
			// For the part name attachfile the request also carries act=add and the bare file
			// name. For example str /sdcard/pics/a.jpg splits on '/' and gives attachname a.jpg; a
			// path with no '/' is used whole.
			if ("attachfile".equals(imagename)) {
				String[] strs = str.split("/");
				js.put("act", "add");
				js.put("attachname", strs[strs.length - 1]);
				Log.e("act", "" + strs[strs.length - 1]);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// sessionID and userID are stamped only when appData exists; the upload is sent either
		// way.
		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Same cookie rule as sendRequestJson: only reqType 0601 or 0004 is sent without the
		// cookie.
		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004")) {
				cFlag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return doPostUserImage(js, str, cFlag, imagename);
	}

	// 请求sessionID
	public JSONObject requestSessionID(String requestType) throws WSError {
		// Sends only reqType. Passing 0004 makes sendRequestJson drop the cookie and lets
		// processSession replace the four stored UTMP values from the reply.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	// 邮箱找回密码
	public JSONObject getPsdByEmail(String CodeNum, String userName,
			String emailAddress) throws WSError {
		// Password recovery by mail under reqType 100012. The account name goes under lower-case
		// userid, a separate key from the userID that sendRequestJson writes.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100012");
			js.put("userid", userName);
			js.put("mail", emailAddress);
			js.put("verify", CodeNum);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);

	}

	// 注册用户名
	public JSONObject registUsername(int sixCodeNum, String userName,
			String password, String emailAddress) throws WSError {
		// reqType 100007 is the one type that sendRequestJson sends without userID, so userId here
		// is the account identifier. code is sent as a JSON number, and lat and lng come from
		// StaticString.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100007");
			js.put("userId", userName);
			js.put("password", password);
			js.put("code", sixCodeNum);
			js.put("mail", emailAddress);
			js.put("lat", StaticString.lat);
			js.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	// 注册邮箱
	public JSONObject registEmail(String emailAddress) throws WSError {
		// Sends only the mail address under reqType 100005, plus the session fields added by
		// sendRequestJson.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100005");
			js.put("mail", emailAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	public JSONObject requestChangePassword(String oldPassword,
			String newPassword, String nickName) throws WSError {
		// Sends old password, new password and nickname together under reqType 100003.
		JSONObject js = new JSONObject();

		try {
			js.put("reqType", "100003");
			js.put("oldpasswd", oldPassword);
			js.put("newpasswd", newPassword);
			js.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	/**
	 * 取消收藏
	 * 
	 * @param requestType
	 * @param articleFavid
	 * @return
	 * @throws WSError
	 */
	public JSONObject cancleCollection(String requestType,
			String articleFavid) throws WSError {
		// The caller supplies the reqType; favId names the entry. The body has the same shape as
		// delFavorite's.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("favId", articleFavid);

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return sendRequestJson(js);

	}

	/**
	 * 获取公共数据
	 * 
	 * @param requestType
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestComm(String requestType) throws WSError {
		// Sends a body holding only reqType. The fixed-type getters below (0603, 0101, 0104, 0102,
		// 0103, 0201, 0204, 0310, 0400) and the two sub-group helpers all route through it.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return sendRequestJson(js);
	}

	public JSONObject requestYiminArticle(String requestType, int page) throws WSError {
		// page is sent as a JSON number here, while requestNews and requestStickArticles send it
		// as a string, for example 3 against "3".
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}
	
	/**
	 * Same shape as requestYiminArticle except that page is sent as a string.
	 */
	public JSONObject requestNews(String requestType, int page) throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			String str = String.valueOf(page);
			js.put("page", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}
	
	/**
	 * Body identical to requestNews: reqType plus page as a string.
	 */
	public JSONObject requestStickArticles(String requestType, int page) throws WSError {
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			String str = String.valueOf(page);
			js.put("page", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	/**
	 * 精华区的数据
	 * 
	 * @param requestType
	 * @param boardName
	 * @param boardFilePath
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestJinghua(String requestType, String boardName,
			String boardFilePath) throws WSError {
		// Requests the essence area of one board by name.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("boardName", boardName);
			// boardFilePath is left out when it is the empty string. It must not be null, because
			// equals would throw a NullPointerException that this try does not catch.
			if(!(boardFilePath.equals("")))
			js.put("boardFilePath", boardFilePath);

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);
	}

	/**
	 * 精华区，帖子详细信息
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestJinghuaPostContent(String requestType,
			String boardName, String boardFilePath,
			String essencePath,
			String essenceFileTitle) throws WSError {

		// getcontent is fixed at 1. Board, file path, essence path and title are all sent even
		// when empty.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("getcontent", 1);
			js.put("boardName", boardName);
			js.put("boardFilePath", boardFilePath);
			js.put("path", essencePath);
			js.put("title", essenceFileTitle);

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);

	}

	public JSONObject requestViewPagerPics(String requestType, int boardid) throws WSError {

		// boardid is sent as a number under the caller's reqType.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("boardid", boardid);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);

	}

	public JSONObject requestSameHotNews(String boardid) throws WSError {

		// reqType is fixed at 100008, and the board id is sent as a string under boardId.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100008");
			js.put("boardId", boardid);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);

	}

	/**
	 * 板块热点
	 * 
	 * @param requestType
	 * @param id
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestSectionHotArticles(String requestType, int id) throws WSError {
		// Keys in a JSON object carry no order, so putting sectionId before reqType changes
		// nothing in what the server reads.
		JSONObject js = new JSONObject();
		try {
			js.put("sectionId", id);
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);

	}

	/**
	 * 按请求类型获取数据
	 * 
	 * @param requestType
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestdata(String requestType) throws WSError {
		// Body identical to requestComm: reqType only.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param userPwd
	 * @return
	 * @throws WSError
	 *             0601
	 */
	public JSONObject requestLogin(String userName, String userPwd,
			int loginFlag) throws WSError {
		// reqType 0601 makes sendRequestJson skip the cookie, so doPost passes the reply to
		// processSession. That stores the new UTMP values and the user name only when loginResult
		// is "1". kickmulti is always "yes".
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "0601");
			js.put("username", userName);
			js.put("password", userPwd);
			js.put("kickmulti", "yes");
			js.put("lat", StaticString.lat);
			js.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);

	}

	/**
	 * 家业章节的基础函数
	 * 
	 * @param type
	 * @param username
	 * @return
	 * @throws WSError
	 */
	public JSONObject refreshJiaYeData(String type, String username) throws WSError {
		// The caller picks the type; username is sent under lower-case username next to the userID
		// added by sendRequestJson.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", type);
			js.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(js);

	}

	/**
	 * 登出
	 * 
	 * @return
	 * @throws WSError
	 *             0603
	 */
	public JSONObject getLogoutData() throws WSError {
		// Sends 0603 with the cookie. Because processSession runs only for cookie-less requests,
		// the stored UTMP values are not cleared by this call.
		return requestComm("0603");
	}

	/**
	 * 得到文章至顶的数据
	 * 
	 * @return
	 * @throws WSError
	 *             0101
	 */
	public JSONObject getTopArticle() throws WSError {
		// Fixed reqType 0101 through requestComm.
		return requestComm("0101");
	}

	/**
	 * 得到热门板块数据
	 * 
	 * @return
	 * @throws WSError
	 *             0104
	 */
	public JSONObject getHotBoard() throws WSError {
		// Fixed reqType 0104 through requestComm.
		return requestComm("0104");
	}

	/**
	 * 得到文章热点的数据
	 * 
	 * @return
	 * @throws WSError
	 *             0102
	 */
	public JSONObject getHotArticle() throws WSError {
		// Fixed reqType 0102 through requestComm.
		return requestComm("0102");
	}

	/**
	 * 得到文章推荐数据
	 * 
	 * @return
	 * @throws WSError
	 *             0103
	 */
	public JSONObject getRecArticle() throws WSError {
		// Fixed reqType 0103 through requestComm.
		return requestComm("0103");
	}

	/**
	 * 得到律师列表
	 * 
	 * @return
	 * @throws WSError
	 *             0201
	 */
	public JSONObject getLawyerList() throws WSError {
		// Fixed reqType 0201 through requestComm.
		return requestComm("0201");
	}

	/**
	 * 楼中楼
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestGroupArticle(int boardID, int groupID, int startPos, int num, int articleType) throws WSError {

		Log.e("", "newshuifu2  boardid :" + boardID + ", group_id :" + groupID + ", pagenum "
				+ startPos + ",   num" + num + ", articleType " + articleType);
		// reqType 0002 with board, group, start position, count under getNum and article type, all
		// as JSON numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "0002");
			js.put("boardId", boardID);
			js.put("groupId", groupID);
			js.put("startPos", startPos);
			js.put("getNum", num);
			js.put("articleType", articleType);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);
	}

	/**
	 * 单篇文章内容
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestSingleNomalArticle(String boardId, String articleId) throws WSError {
		Log.e("", "newshuifu2  boardid :" + boardId + ", articleId :" + articleId);
		// Same reqType 0024 as getArticleContentByAticleId, but the ids are sent as strings rather
		// than numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "0024");
			js.put("boardId", boardId);
			js.put("articleId", articleId);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);
	}

	/**
	 * 俱乐部单篇文章内容
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestSingleClubArticle(String clubName, String articleId) throws WSError {
		Log.e("", "newshuifu2   clubName :" + clubName + ", articleId :" + articleId);
		// Club counterpart under reqType 1108, keyed by club name instead of board id.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "1108");
			js.put("clubName", clubName);
			js.put("articleId", articleId);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendRequestJson(js);
	}

	public JSONObject requestArticleListByBoard(int boardId, int start_pos, int show_num, int sort_type) throws WSError {
		// reqType 0003 list with startPos, showNums and sortType as numbers.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("reqType", "0003");
			jsonObject.put("boardId", boardId);
			jsonObject.put("startPos", start_pos);
			jsonObject.put("showNums", show_num);
			jsonObject.put("sortType", sort_type);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	
	public JSONObject getArticleContentByAticleId(int boardId, int articleId) throws WSError{
		// reqType 0024 with numeric boardId and articleId.
		JSONObject jsonObject = new JSONObject();
		Log.e("", "nimeide0024  0024   " + boardId + "   " + articleId);

		try {
			jsonObject.put("reqType", "0024");
			jsonObject.put("boardId", boardId);
			jsonObject.put("articleId", articleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	/**
	 * 移民版面文章列表
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject getYiminBoardAticleList(String boardId, int pageSize, int from, int currentPage)
			throws WSError {
		// Same reqType 0003 as requestArticleListByBoard, but boardId is a string, pageNumber is
		// added and sortType is fixed at 1.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("reqType", "0003");
			jsonObject.put("boardId", boardId);
			jsonObject.put("startPos", from);
			jsonObject.put("showNums", pageSize);
			jsonObject.put("pageNumber", currentPage);
			jsonObject.put("sortType", 1);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 移民群组基础函数
	 * 
	 * @return
	 * @throws WSError
	 *             0204
	 */
	public JSONObject requestYiminGroup() throws WSError {
		// Fixed reqType 0204 through requestComm.
		return requestComm("0204");
	}

	/**
	 * 移民次群的基础函数
	 * 
	 * @param type
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestYinminSub(String type) throws WSError {
		// Passes the caller's type straight to requestComm.
		return requestComm(type);
	}

	/**
	 * 新闻群组基础函数
	 * 
	 * @return
	 * @throws WSError
	 *             0310
	 */
	public JSONObject requestNewsGroup() throws WSError {
		// Fixed reqType 0310 through requestComm.
		return requestComm("0310");
	}

	/**
	 * 新闻次群基础函数
	 * 
	 * @param type
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestNewsSub(String type) throws WSError {
		// Passes the caller's type straight to requestComm.
		return requestComm(type);
	}

	/**
	 * 获取版面分区
	 * 
	 * @param blag
	 * @return
	 * @throws WSError
	 *             0400
	 */
	public JSONObject getBoardSections(Boolean blag) throws WSError {
		// When blag is true the instance field flag is set to false before the 0400 request; when
		// blag is false the field is left as it is.
		if (blag) {
			flag = false;
		}
		return requestComm("0400");
	}

	/**
	 * 请求分区下面的版面
	 * 
	 * @return
	 * @throws WSError
	 *             0501
	 */
	public JSONObject requestGetBoardsBySection(int sectionId, int groupId, int ylevel) throws WSError {

		// ylevel is sent under the key yank, next to groupId and sectionId.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0501");
			jsonObject.put("groupId", groupId);
			jsonObject.put("sectionId", sectionId);
			jsonObject.put("yank", ylevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	public JSONObject requestGetTypeClub(int groupId, int pagen, int pagesize) throws WSError {

		// groupId is sent under the key group; paging uses pagen and pagesize.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1102");
			jsonObject.put("group", groupId);

			jsonObject.put("pagen", pagen);
			jsonObject.put("pagesize", pagesize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	public JSONObject requestClubGroupList() throws WSError {

		// reqType 1101 with no other fields beyond those sendRequestJson adds.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1101");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	/**
	 * 搜索俱乐部 { "reqType":"1118", "en_name", "group", "pagen", "pagesize" }
	 * 
	 * @param en_name
	 * @param ch_name
	 * @param group
	 * @param pagen
	 * @param pagesize
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestSearchClubByName(String en_name, String ch_name, int group, int pagen, int pagesize) throws WSError {

		// The body carries en_name, group and the paging values under reqType 1118.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1118");
			jsonObject.put("en_name", en_name);
			jsonObject.put("group", group);
			jsonObject.put("pagen", pagen);
			jsonObject.put("pagesize", pagesize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	/**
	 * 根据俱乐部名获取它的详细信息
	 * 
	 * @return
	 * @throws WSError
	 *             1103
	 */
	public JSONObject requestClubDetail(String clubId, String clubName, int sort_type) throws WSError {

		// In the 1103 body the club is identified by clubName alone.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1103");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	public JSONObject requestGetClubMemberList(String clubName, int pagen, int pagesize) throws WSError {
		// Member list under reqType 1112, paged with pagen and pagesize.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1112");
			jsonObject.put("clubName", clubName);
			jsonObject.put("pagen", pagen);
			jsonObject.put("pagesize", pagesize);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 加入俱乐部
	 * 
	 * @return
	 * @throws WSError
	 *             1104
	 */
	public JSONObject requestJoinClub(String clubId, String clubName, String desc) throws WSError {

		// desc is sent along with the club name under 1104.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1104");
			jsonObject.put("clubName", clubName);
			jsonObject.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	/**
	 * 检测加入俱乐部
	 * 
	 * @return
	 * @throws WSError
	 *             1117
	 */
	public JSONObject checkMember(String clubName) throws WSError {
		// reqType 1117 with only the club name.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1117");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject queryBoardDetail(String boardName) throws WSError {
		// Looks up a board by name under reqType 100009.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "100009");
			jsonObject.put("boardName", boardName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 退出俱乐部
	 * 
	 * @return
	 * @throws WSError
	 *             1105
	 */
	public JSONObject requestQuitClub(String clubId, String clubName) throws WSError {
		// reqType 1105 with only the club name.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("reqType", "1105");
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return sendRequestJson(jsonObject);
	}

	/**
	 * 俱乐部中的帖子
	 * 
	 * @return
	 * @throws WSError
	 *             1106
	 */
	public JSONObject requestArticleListByClub(String clubId, String clubName, int start_pos, int show_num, int sort_type) throws WSError {
		// The club list (1106) uses the same startPos, showNums and sortType keys as the board
		// list (0003).
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("reqType", "1106");
			jsonObject.put("clubName", clubName);
			jsonObject.put("startPos", start_pos);
			jsonObject.put("showNums", show_num);
			jsonObject.put("sortType", sort_type);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 俱乐部中的楼中楼
	 * 
	 * @return
	 * @throws WSError
	 *             1107
	 */
	public JSONObject requestArticleReplyByClub(String clubId, String clubName, String groupId, String articleId,
			int start_pos, int show_num, int sort_type) throws WSError {
		// Unlike the club list, show_num is sent under getNum and sort_type under ORIGIN; groupId
		// and articleId are strings.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1107");
			jsonObject.put("clubName", clubName);
			jsonObject.put("groupId", groupId);
			jsonObject.put("articleId", articleId);
			jsonObject.put("startPos", start_pos);
			jsonObject.put("getNum", show_num);
			jsonObject.put("ORIGIN", sort_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 家业公用的基础函数
	 * 
	 * @param requestType
	 *            请求类型
	 * @param fromindex
	 *            起始位置
	 * @param getnum
	 *            得到的数字个数
	 * @return JSONObject
	 * @throws WSError
	 */
	public JSONObject requestJiayeComm(String requestType, int fromindex, int getnum, int pageNo) throws WSError {

		// Reads appData.getUserName(), so appData must be non-null or a NullPointerException
		// escapes before any request is made. sendRequestJson then replaces this userID with
		// StaticString.user_name.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", requestType);
			jsonObject.put("from", fromindex);
			jsonObject.put("num", getnum);
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 请求收藏数据 "user": 用户ID, "type": 收藏类型, "from": 起始位置, "num": 一次取的条数
	 * 
	 * @param requestype
	 * @param userId
	 * @param type
	 * @param from
	 * @param num
	 * @return
	 * @throws WSError
	 */
	public JSONObject getConllectionData(String requestype, String userId,
			String type, String from, String num) throws WSError {
		// All paging values are strings exactly as passed; user is a separate key from the userID
		// that sendRequestJson writes.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("reqType", requestype);
			jsonObject.put("user", userId);
			jsonObject.put("type", type);
			jsonObject.put("from", from);
			jsonObject.put("num", num);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);

	}

	/**
	 * 用户在线状态 { "reqType":"0006" }
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject getOnlineNum() throws WSError {
		// Body identical to getOnLineUserList: reqType 0006 only.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0006");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 加入黑名单 { "reqType":"08041", "userID", "black_user_id", "expr" }
	 * 
	 * @param userId
	 * @param friendId
	 * @return
	 * @throws WSError
	 */
	public JSONObject sendBlackList(String userId, String friendId) throws WSError {
		// Adds black_user_id to the block list under 08041; expr is always the empty string.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "08041");
			jsonObject.put("userID", userId);
			jsonObject.put("black_user_id", friendId);
			jsonObject.put("expr", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);

	}

	/**
	 * 黑名单请求 { "reqType":"0804", "userID", "nickname" }
	 * 
	 * @param userId
	 * @param nickName
	 * @return
	 * @throws WSError
	 */
	public JSONObject getMyBlackList(String userId, String nickName) throws WSError {
		// Block list under 0804 with nickname; the userID set here is replaced in sendRequestJson.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0804");
			jsonObject.put("userID", userId);
			jsonObject.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 得到朋友列表 { "reqType":"0803", "userID", "nickname" }
	 * 
	 * @param userId
	 * @param nickName
	 * @return
	 * @throws WSError
	 */
	public JSONObject getMyFriendList(String userId, String nickName) throws WSError {
		// Friend list under 0803 with the same keys as getMyBlackList.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0803");
			jsonObject.put("userID", userId);
			jsonObject.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);

	}

	/**
	 * 得到在线好友列表 { "reqType":"0006" }
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject getOnLineUserList() throws WSError {
		// Same reqType 0006 body as getOnlineNum.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0006");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 发送电邮：userID 发信人，touserid 收信人，title 电邮标题，text 电邮内容，
	// backup 是否备份，signature 是否包含签名档
	public JSONObject sendEmailToFriend(String myID, String friendsID, String email_text, String email_title) throws WSError {
		// backup and signature are fixed at 0, and the sender userID set here is replaced in
		// sendRequestJson.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0908");
			jsonObject.put("userID", myID);
			jsonObject.put("touserid", friendsID);
			jsonObject.put("text", email_text);
			jsonObject.put("title", email_title);
			jsonObject.put("backup", 0);
			jsonObject.put("signature", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 删除邮箱
	public JSONObject deleteEmailBox(String boxname, String path, String index) throws WSError {
		// Sends box name, path and index as strings under 0905.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0905");
			jsonObject.put("boxname", boxname);
			jsonObject.put("path", path);
			jsonObject.put("index", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 删除电邮
	public JSONObject deleteEmail(String dir, String filename) throws WSError {
		// Sends directory and file name under 0914.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0914");
			jsonObject.put("dir", dir);
			jsonObject.put("filename", filename);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 从黑名单中删除
	public JSONObject deleteFromBlack(String myID, String friendID) throws WSError {
		// Body identical to deleteBlackFriend: reqType 08042 with numBlackId.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "08042");
			jsonObject.put("userID", myID);
			jsonObject.put("numBlackId", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 加好友
	public JSONObject addFriend(String myID, String friendID) throws WSError {
		// 08031 adds a friend and 08032 (deleteFriend) removes one. The add sends friend_user_id,
		// the removal numFriendsId.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "08031");
			jsonObject.put("userID", myID);
			jsonObject.put("friend_user_id", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 删除朋友
	public JSONObject deleteFriend(String myID, String friendID) throws WSError {
		// Removal counterpart of addFriend under 08032.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "08032");
			jsonObject.put("userID", myID);
			jsonObject.put("numFriendsId", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 从黑名单中删除
	public JSONObject deleteBlackFriend(String myID, String friendID) throws WSError {
		// Same 08042 body as deleteFromBlack.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "08042");
			jsonObject.put("userID", myID);
			jsonObject.put("numBlackId", friendID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 个人信息请求 { "reqType":"0604", "userid", "nid" }
	 * 
	 * @param num_userid
	 * @param userName
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestUserInfo(int num_userid, String userName) throws WSError {
		// Both the numeric nid and the name under lower-case userid are sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0604");
			jsonObject.put("nid", num_userid);
			jsonObject.put("userid", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 文章权限查询
	public JSONObject getPostArticlePermission(int boardID) throws WSError {
		// Reads appData.getUserName(), so appData must be set; the board id is a number.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0007");
			jsonObject.put("boardId", boardID);
			jsonObject.put("userID", StaticString.appData.getUserName());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 发表文章，reID 不为0时作为回复
	public JSONObject postArticlesBoardId(int boardID, int reID, String title,
			String VerifyCode, String content, String keyWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "0701");
			jsonObject.put("boardId", boardID);
			// reID 0 marks a new post and the key is left out; any other value sends reID, making
			// the post a reply to that article.
			if (reID != 0) {
				jsonObject.put("reID", reID);
			}
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("clientType", "android");
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 收藏
	public JSONObject favorite(String favType, String boardid, String articleid, String favTitle, String favDesc) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", "1001");
			jsonObject.put("favType", favType);
			jsonObject.put("boardid", boardid);
			// The same id goes under both boardid and clubId, so one call serves board and club
			// favourites.
			jsonObject.put("clubId", boardid);
			// articleid is sent only when non-empty, and it must not be null, because length()
			// would throw outside the JSONException catch.
			if (articleid.length() > 0) {
				jsonObject.put("articleid", articleid);
			}

			jsonObject.put("favTitle", favTitle);
			jsonObject.put("favDesc", favDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 删除收藏
	public JSONObject delFavorite(String reqType, String favId) throws WSError {
		// The caller supplies reqType; favId names the entry to remove.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("favId", favId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 搜索
	public JSONObject search(String reqType, String key) throws WSError {
		// Sends the search text under key with the caller's reqType.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 俱乐部发表文章
	public JSONObject postArticlesClubId(String clubId, String clubName, String reID, String title, String VerifyCode,
			String content, String keyWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// reID is always sent here, as a string. The club id goes under the key ClUB_ID
			// spelled as shown, and clientType is fixed to android.
			jsonObject.put("reqType", "1110");
			jsonObject.put("ClUB_ID", clubId);
			jsonObject.put("clubName", clubName);
			jsonObject.put("reID", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("clientType", "android");
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 修改版面文章
	public JSONObject UpdateArticlesBoardId(int boardID, int reID, String title, String VerifyCode, String content, String keyWord)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// For an edit, reID is sent as articleId and names the article being changed.
			jsonObject.put("reqType", "0023");
			jsonObject.put("boardId", boardID);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 修改俱乐部文章
	public JSONObject UpdateArticlesClubId(String clubId, String clubName, String reID, String title, String VerifyCode,
			String content, String keyWord) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Club edit under 1115; this one sends the club id under clubId.
			jsonObject.put("reqType", "1115");
			jsonObject.put("clubId", clubId);
			jsonObject.put("clubName", clubName);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());
			jsonObject.put("lat", StaticString.lat);
			jsonObject.put("lng", StaticString.lng);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	// 删除文章
	public JSONObject deleteArticleById(String boardID, String reID) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Delete under 0022 with string ids. deleteArticleByArticleId sends the same type with
			// int ids plus title, content and keywords.
			jsonObject.put("reqType", "0022");
			jsonObject.put("boardId", boardID);
			jsonObject.put("articleId", reID);
			jsonObject.put("userID", StaticString.appData.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteArticleByArticleId(int boardID, int reID, String title, String VerifyCode, String content, String keyWord)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same 0022 type as deleteArticleById, with numeric ids and the article's text fields.
			jsonObject.put("reqType", "0022");
			jsonObject.put("boardId", boardID);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject deleteClubArticleByArticleId(String clubName, String reID, String title, String VerifyCode,
			String content, String keyWord) throws WSError {

		JSONObject jsonObject = new JSONObject();
		try {
			// Club deletion under 1116, keyed by club name and article id.
			jsonObject.put("reqType", "1116");
			jsonObject.put("clubName", clubName);
			jsonObject.put("articleId", reID);
			jsonObject.put("title", title);
			jsonObject.put("verifyCode", VerifyCode);
			jsonObject.put("content", content);
			jsonObject.put("keyWord", keyWord);
			jsonObject.put("userID", StaticString.appData.getUserName());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 收件箱
	 * 
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestEmailList(String reqType, String option, int page, String path) throws WSError {
		Log.e("", "email  reqtype ;" + reqType + "  option  ;" + option + "page ;"
				+ page + " path ;" + path);

		JSONObject jsonObject = new JSONObject();
		try {

			// option, page and path are passed through for the caller's reqType.
			jsonObject.put("reqType", reqType);
			jsonObject.put("option", option);
			jsonObject.put("page", page);
			jsonObject.put("path", path);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestEmail(String reqType, String dir, int num) throws WSError {
		Log.e("", "email  +reqType" + reqType + " dir " + dir + " num " + num);

		JSONObject jsonObject = new JSONObject();
		try {

			// dir and num pick one message for the caller's reqType.
			jsonObject.put("reqType", reqType);
			jsonObject.put("dir", dir);
			jsonObject.put("num", num);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestEmailBox(String reqType) throws WSError {
		Log.e("", "email  + reqtype" + reqType);

		JSONObject jsonObject = new JSONObject();
		try {

			// Body with only the caller's reqType.
			jsonObject.put("reqType", reqType);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestPostEmail(String reqType, EmailBean email) throws WSError {
		Log.e("", "email  retqtype" + reqType + "email" + email);

		JSONObject jsonObject = new JSONObject();

		try {

			// All values come from the EmailBean getters. email must be non-null, since a
			// NullPointerException here is not caught.
			jsonObject.put("reqType", reqType);
			jsonObject.put("touserid", email.getReceiver());
			jsonObject.put("title", email.getTitle());
			jsonObject.put("text", email.getContent());
			jsonObject.put("signature", email.getSignature());
			jsonObject.put("backup", email.getBackup());

		} catch (JSONException e) {

			e.printStackTrace();

		}
		return sendRequestJson(jsonObject);
	}

	/**
	 * 获取用户名 用户ID 和 Session,并保存在全局变量中
	 * 
	 * @param js
	 * @throws JSONException
	 */
	private void processSession(JSONObject js) throws JSONException {

		// Copies fresh session values from a 0004 or login (0601) reply into StaticString.appData.
		// The reply's data field is a string holding a JSON array, and its first object carries
		// UTMPKEY, UTMPNUM, LOGINTIME and UTMPUSERID.
		if (js != null) {
			// A missing data key gives an empty string, which new JSONArray rejects with
			// JSONException; the doPost caller turns that into WSError code 1.
			String data = js.optString("data");
			if (data != null) {
				Log.e("", "cookieee data length " + data.length());
				JSONArray array = new JSONArray(data);
				// opt(0) returns null for an empty array, so an empty data array leaves the stored
				// session untouched.
				JSONObject jsonObject = (JSONObject) array.opt(0);
				if (jsonObject != null) {
					Log.e("", "cookieee data reqtype"
							+ js.optString("reqType").toString() + " LOGINTIME  "
							+ jsonObject.optInt("LOGINTIME") + " UTMPUSERID  "
							+ jsonObject.optString("UTMPUSERID"));
					// The branch uses the reqType read from the reply object. A 0004 reply
					// overwrites all four values with no further check and clears LASTACCESS.
					if (js.optString("reqType").equals("0004")) {
						StaticString.appData.setUTMPKEY(jsonObject
								.optInt("UTMPKEY"));
						StaticString.appData.setUTMPNUM(jsonObject
								.optInt("UTMPNUM"));
						StaticString.appData.setLOGINTIME(jsonObject
								.optInt("LOGINTIME"));
						StaticString.appData.setUTMPUSERID(jsonObject
								.optString("UTMPUSERID"));
						StaticString.appData.LASTACCESS=null;
					} else if (js.optString("reqType").equals("0601")) {
						// A login reply updates the session only when loginResult is the string
						// "1", so a failed login keeps the previous cookie values. optInt gives 0
						// for a missing key, so a reply without UTMPNUM stores 0.
						if (jsonObject.has("loginResult")
								&& jsonObject.optString("loginResult").equals(
										"1")) {
							StaticString.appData
									.setUTMPKEY(jsonObject.optInt("UTMPKEY"));
							StaticString.appData
									.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
							StaticString.appData.setUTMPUSERID(jsonObject
									.optString("UTMPUSERID"));
							StaticString.appData.setLOGINTIME(jsonObject
									.optInt("LOGINTIME"));
							StaticString.appData.LASTACCESS=null;
							// The user name comes from the reply's top-level username field, not
							// from the data object.
							StaticString.appData.setUserName(js
									.optString("username"));

						}
					}
				}
			}

		}
	}

	public JSONObject reqCheckUUID(String reqType, String UUID, String type, String app_type)
			throws WSError {
		// UUID check with the caller's type and app_type.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("UUID", UUID);
			jsonObject.put("type", type);
			jsonObject.put("app_type", app_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject registNewUser(String reqType, String UUID, String type,
			String userName, String mail) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("UUID", UUID);
			jsonObject.put("type", type);
			jsonObject.put("userName", userName);
			jsonObject.put("mail", mail);
			// app_type is fixed here, while reqCheckUUID and bindOldUser take it from the caller.
			jsonObject.put("app_type", "dianping");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject bindOldUser(String reqType, String UUID, String type,
			String userName, String passWord, String app_type) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("UUID", UUID);
			jsonObject.put("type", type);
			jsonObject.put("userName", userName);
			jsonObject.put("passWord", passWord);
			// Binds the UUID to an existing account by name and password, with the caller's
			// app_type.
			jsonObject.put("app_type", app_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject checkUsername(String reqType, String userName, String mail)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("userName", userName);
			jsonObject.put("mail", mail);
			// Name and mail check with the same fixed app_type as registNewUser.
			jsonObject.put("app_type", "dianping");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestRecommendedApp(String reqType, String startPos,
			String pageNum) throws WSError {
		// Paging values are strings exactly as passed.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("startPos", startPos);
			jsonObject.put("pageNum", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestVisaNews(String reqType) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Body with only the caller's reqType.
			jsonObject.put("reqType", reqType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestYiminNews(String reqType, int page) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			// page is sent as a JSON number.
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject reqClubPermission(String reqType, String clubName)
			throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			// Permission query keyed by club name.
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestRecommendedArticle(String reqType, String page,
			String group_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// page and group_id are strings exactly as passed.
			jsonObject.put("reqType", reqType);
			jsonObject.put("page", page);
			jsonObject.put("group_id", group_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestHotClub(String reqType, String startPos,
			String pageNum, String group_id) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Same paging keys as requestRecommendedApp, plus group_id.
			jsonObject.put("reqType", reqType);
			jsonObject.put("startPos", startPos);
			jsonObject.put("pageNum", pageNum);
			jsonObject.put("group_id", group_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestCreateClub(String reqType, String enName,
			String cnName, String desc, String group_id, String access_method,
			String write_method, String join_method) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reqType", reqType);
			jsonObject.put("enName", enName);
			jsonObject.put("cnName", cnName);
			jsonObject.put("desc", desc);
			jsonObject.put("group_id", group_id);
			jsonObject.put("access_method", access_method);
			jsonObject.put("write_method", write_method);
			jsonObject.put("join_method", join_method);
			// Only reqType 1122 adds the current lat and lng; any other type sends the club fields
			// alone.
			if ("1122".equals(reqType)) {
				jsonObject.put("lat", StaticString.lat);
				jsonObject.put("lng", StaticString.lng);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestUndeterminedUserList(String reqType,
			String clubName) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// Pending-member list for one club.
			jsonObject.put("reqType", reqType);
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	public JSONObject requestUndeterminedUser(String reqType, String act,
			String userName, String clubName) throws WSError {
		JSONObject jsonObject = new JSONObject();
		try {
			// act carries the decision for userName in clubName, as the caller passes it.
			jsonObject.put("reqType", reqType);
			jsonObject.put("act", act);
			jsonObject.put("userName", userName);
			jsonObject.put("clubName", clubName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(jsonObject);
	}

	/************************************ 点评 *************************************/
	public JSONObject requestTuiJian(String requestType, String city)
			throws WSError {
		// Requests to the second host name their operation under method rather than reqType and go
		// through sendDianpingRequestJson.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("city", city);

		} catch (JSONException e) {
			e.printStackTrace();

		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);

	}

	/**
	 * 发送点评Json数据
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private JSONObject sendDianpingRequestJson(JSONObject json) throws WSError {
		// DIANPING_HOST counterpart of sendRequestJson. It stamps sessionID, and userID from
		// StaticString.user_name except for shop_recommend, then calls doPostDianping.
		if (StaticString.appData != null) {
			try {

				json.put("sessionID", StaticString.appData.getSessionID());
				// shop_recommend is sent without userID. For every other method any userID the
				// caller set is replaced by StaticString.user_name.
				if (!json.getString("method").equals("shop_recommend")) {
					json.put("userID", StaticString.user_name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Boolean cFlag = true;
		try {
			// Same cookie rule as sendRequestJson, but checked against the method value.
			if (json.getString("method").equals("0601")
					|| json.getString("method").equals("0004")) {
				cFlag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("test2", json.toString());

		return doPostDianping(json, cFlag);
	}

	/**
	 * 基础接口，发送点评请求Json数据
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private JSONObject doPostDianping(JSONObject json, Boolean cookieFlag)
			throws WSError {
		// Same flow as doPost, posted to StaticString.DIANPING_HOST; the error codes and the
		// processSession step are identical.
		JSONObject reJsonObject = null;
		// 设置连接超时10s
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		// 设置数据读取超时30s
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("msg", json.toString()));
		Log.e("test3", json.toString());
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost request = new HttpPost(StaticString.DIANPING_HOST);
		// setHeader replaces an earlier header of the same name, so the form-urlencoded value is
		// the Content-Type that is sent.
		request.setHeader("Content-Type", "text/html;charset=UTF-8");
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		if (cookieFlag) {
			String cookieStr = String.format(
					"UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(),
					StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			request.setHeader("Cookie", cookieStr);
		}

		try {
			for (int i = 0; i < list.size(); i++) {
				Log.e("test4",
						"requestaes: list.object  "
								+ list.get(i).toString());
			}
			request.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			// 获得服务器返回的JSON字符串
			HttpResponse response = httpclient.execute(request);
			String body = EntityUtils.toString(response.getEntity());
			Log.e("LogicProxy", "request: com  httpcode  "
					+ response.getStatusLine().getStatusCode());
			// Unlike doPost, this logs the whole reply body, not just its length.
			Log.e("LogicProxy",
					"request: com" + body + "  httpcode  "
							+ response.getStatusLine().getStatusCode());
			// Only 200 is accepted; any other status throws WSError code 0, which the first catch
			// below rethrows as is.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reJsonObject = new JSONObject(body);
				if (!cookieFlag) {
					processSession(reJsonObject);
				}

			} else {
				throw new WSError("http返回状态异常", 0);
			}
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), 0);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (org.apache.http.ParseException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), 1);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return reJsonObject;

	}

	/**
	 * 请求最佳商家
	 * 
	 * @param requestType
	 * @param city
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestBestshop(String requestType, String city)
			throws WSError {
		// Sends the caller's method with the city name.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("city", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 搜索商家
	 * 
	 * @param requestType
	 * @param id
	 * @param startPos
	 * @param pageSize
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestSearchMerchant(String requestType, int id,
			String startPos, int pageSize) throws WSError {
		// Sends shop_id as a number, startPos as the caller's string and pageSize as a number.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", id);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);
			js.put("method", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取商家信息
	 * 
	 * @param requestType
	 * @param id
	 * @param tagLimit 请求标签数量
	 * @param commentLimit 请求商铺评论数量
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestMerchant(String requestType, int id,
			int tagLimit, int commentLimit) throws WSError {
		// shop_id, tagLimit and commentLimit are all sent as numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", id);
			js.put("tagLimit", tagLimit);
			js.put("commentLimit", commentLimit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取城市
	 * 
	 * @param requestType
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestCity(String requestType) throws WSError {
		// Body with only the method.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取评论
	 * 
	 * @param requestType
	 * @param shop_id
	 * @param startPos
	 * @param pageSize
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestCommentList(String requestType, int shop_id,
			int startPos, int pageSize) throws WSError {
		// Paging values are sent as numbers here, unlike userComment, which sends strings.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", shop_id);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取图片
	 * 
	 * @param requestType
	 * @param shop_id
	 * @param startPos
	 * @param pageSize
	 * @param type
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestIcon(String requestType, int shop_id,
			int startPos, int pageSize, String type) throws WSError {
		// Like requestCommentList, plus a type filter.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", shop_id);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);
			js.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 对商家搜索结果
	 * 
	 * @param requestType
	 * @return
	 * @throws WSError
	 */

	public JSONObject keySearchMerchant(String requestType, int startPos,
			int pageSize, String type, double lng, double lat, String distance,
			String keywords, String city, int hasLike, String sortType)
			throws WSError {

		// Every numeric argument is converted to a string, for example lng 2.35 becomes "2.35" and
		// hasLike 1 becomes "1".
		JSONObject js = new JSONObject();

		try {
			js.put("method", requestType);
			js.put("startPos", String.valueOf(startPos));
			js.put("pageSize", String.valueOf(pageSize));
			js.put("type", type);
			js.put("lng", String.valueOf(lng));
			js.put("lat", String.valueOf(lat));
			js.put("distance", distance);
			js.put("keywords", keywords);
			js.put("city", city);
			js.put("hasLike", String.valueOf(hasLike));
			js.put("sortType", sortType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 搜索结果
	 * 
	 * @param requestType
	 * @param keywords
	 * @param city
	 * @throws WSError
	 */
	public JSONObject searchResult(String requestType, String keywords,
			String city) throws WSError {

		JSONObject js = new JSONObject();

		try {

			// The search text goes under keyword (singular), unlike keywords in keySearchMerchant.
			js.put("method", requestType);
			js.put("keyword", keywords);
			js.put("city", city);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 附近商家
	 * 
	 * @param requestType
	 * @param startPos
	 * @param pageSize
	 * @return
	 * @throws WSError
	 * 
	 */
	public JSONObject requetFuJinMerchant(String requestType, int startPos,
			int pageSize, String type, double lng, double lat, String distance,
			String city, String sortType, String hasLike, String keywords)
			throws WSError {

		// Same fields as keySearchMerchant, but hasLike arrives as a string and is sent unchanged.
		JSONObject js = new JSONObject();

		try {
			js.put("method", requestType);
			js.put("startPos", String.valueOf(startPos));
			js.put("pageSize", String.valueOf(pageSize));
			js.put("type", type);
			js.put("lng", String.valueOf(lng));
			js.put("lat", String.valueOf(lat));
			js.put("distance", distance);
			js.put("city", city);
			// sortType is trimmed, so " 2 " is sent as "2". It must not be null, since trim would
			// throw outside the JSONException catch.
			js.put("sortType", sortType.trim());
			js.put("hasLike", hasLike);
			js.put("keywords", keywords);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 写评论
	 * 
	 * @param requestType
	 * @param id
	 * @return
	 * @throws WSError
	 */
	public RequestParams requestComment(String requestType, int id,
			int comment, int tasteComment, int envirComment,
			int serviceComment, String content, String cost, String hasPark,
			String hasWifi, double lng, double lat,
			List<ImageBean> iconsList) throws WSError {
		// Builds, but does not send, a review with photos: the return value is the RequestParams
		// from doPostMutiPhoto, which the caller must post. env_score is put as a number while the
		// other scores are strings.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", String.valueOf(id));
			js.put("avg_score", String.valueOf(comment));
			js.put("taste_score", String.valueOf(tasteComment));
			js.put("env_score", envirComment);
			js.put("sev_score", String.valueOf(serviceComment));
			js.put("content", content);
			js.put("consume", cost);
			js.put("park", hasPark);
			js.put("wifi", hasWifi);
			js.put("lng", lng);
			js.put("lat", lat);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// sessionID and userID (UTMPUSERID) are added here directly, because this path does not go
		// through sendDianpingRequestJson.
		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004")) {
				cFlag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// iconsList must be non-null, because doPostMutiPhoto iterates it without a check.
		return doPostMutiPhoto(js, iconsList, cFlag);
	}

	/**
	 * 上传图片
	 * 
	 * @throws WSError
	 */
	public JSONObject wtSendUserImage(String requestType, int shop_id,
			String type, String tag_name, String description, String str)
			throws WSError {

		// Posts one shop photo through doPostDianpingImage; shop_id is sent as a string.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", String.valueOf(shop_id));
			js.put("type", type);
			js.put("tag_name", tag_name);
			js.put("description", description);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// sessionID and userID are added directly here, as in requestComment.
		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Boolean cFlag = true;
		if (js.optString("reqType").equals("0601")
				|| js.optString("reqType").equals("0004")) {
			cFlag = false;
		}

		return doPostDianpingImage(js, str, cFlag);
	}

	/**
	 * 上传商铺图片
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private JSONObject doPostDianpingImage(JSONObject json, String filePath,
			Boolean cookieFlag) throws WSError {
		// Single-file upload to DIANPING_HOST. The file always goes in a part named photo, next to
		// the msg part.
		JSONObject reJsonObject = null;
		// 设置连接超时10s
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		// 设置数据读取超时10s
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(StaticString.DIANPING_HOST);
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("msg", new StringBody(json.toString(), Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		File file = new File(filePath);
		FileBody fb = new FileBody(file);
		Log.i("LogicProxy", "--->" + filePath);
		// getContentLength is the file's byte length; it is only logged.
		long len = fb.getContentLength();
		Log.e("图片上传", "报文头部大小：" + len);
		entity.addPart("photo", fb);
		if (cookieFlag) {
			String cookieStr = String.format(
					"UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(),
					StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			post.setHeader("Cookie", cookieStr);
		}
		post.setEntity(entity);
		try {
			// 获得服务器返回的JSON字符串
			Log.e("post", post.toString());
			HttpResponse response = httpclient.execute(post);
			String body = EntityUtils.toString(response.getEntity());
			// Same status and error handling as doPost: 200 is parsed as JSON, anything else
			// throws WSError code 0.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reJsonObject = new JSONObject(body);
				if (!cookieFlag) {
					processSession(reJsonObject);
				}

			} else {
				Log.e("", "tupianshagnchuan type exception");
				throw new WSError("http返回状态异常", 0);
			}
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), 0);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (org.apache.http.ParseException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), 1);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return reJsonObject;
	}

	/**
	 * 用户评论
	 * 
	 * @param requestType
	 * @param startPos
	 * @param pageSize
	 * @return
	 * @throws WSError
	 */
	public JSONObject userComment(String requestType, int startPos, int pageSize)
			throws WSError {
		// startPos and pageSize are sent as strings.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("startPos", String.valueOf(startPos));
			js.put("pageSize", String.valueOf(pageSize));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 店铺收藏
	 * 
	 * @param requestType
	 * @param shop_id
	 * @return
	 * @throws WSError
	 */

	public JSONObject favShop(String requestType, int shop_id)
			throws WSError {
		// shop_id is sent as a string.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", String.valueOf(shop_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 收藏列表
	 * 
	 * @param requestType
	 * @param startPos
	 * @param pageSize
	 * @return
	 * @throws WSError
	 */

	public JSONObject getFavShop(String requestType, int startPos,
			int pageSize) throws WSError {
		// Paging values are sent as strings, while getMyCollectMerchant sends them as numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("startPos", String.valueOf(startPos));
			js.put("pageSize", String.valueOf(pageSize));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	/**
	 * 更改评论
	 * 
	 * @param requestType
	 * @param id
	 * @return
	 * @throws WSError
	 */

	public JSONObject alertComment(String requestType, int id, int comment,
			int tasteComment, int envirComment, int serviceComment,
			String content, String cost) throws WSError {
		// Edits an existing review named by comment_id. No photos are sent, and env_score is again
		// the only numeric score.
		JSONObject js = new JSONObject();

		try {
			js.put("method", requestType);
			js.put("comment_id", String.valueOf(id));
			js.put("avg_score", String.valueOf(comment));
			js.put("taste_score", String.valueOf(tasteComment));
			js.put("env_score", envirComment);
			js.put("sev_score", String.valueOf(serviceComment));
			js.put("content", content);
			js.put("consume", cost);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendDianpingRequestJson(js);
	}

	/**
	 * 根据评分查看评论
	 * 
	 * @param requestType
	 * @param id
	 * @return
	 * @throws WSError
	 */

	public JSONObject getCommentByScore(String requestType, int id, int start,
			int startPos, int pageSize) throws WSError {
		// start and startPos are separate keys; start is the score filter named in the method's
		// own doc.
		JSONObject js = new JSONObject();

		try {
			js.put("method", requestType);
			js.put("shop_id", id);
			js.put("start", start);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendDianpingRequestJson(js);
	}

	/**
	 * 加入商家
	 * 
	 * @param requestType
	 * @return
	 * @throws WSError
	 */
	public JSONObject addMerchant(String requestType, String name,
			String enName, String location, String contact,
			String business_time, String city_type, String type, String lat,
			String lng) throws WSError {
		// lat and lng arrive as strings and are sent unchanged.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("cnName", name);
			js.put("enName", enName);
			js.put("location", location);
			js.put("contact", contact);
			js.put("business_time", business_time);
			js.put("city_type", city_type);
			js.put("type", type);
			js.put("lat", lat);
			js.put("lng", lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	public JSONObject modifyMerchant(String requestType, String name,
			String enName, String location, String contact,
			String business_time, String city_type, String type, String lat,
			String lng, int shopid) throws WSError {
		// Same fields as addMerchant plus a numeric shopid naming the shop to change.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("cnName", name);
			js.put("enName", enName);
			js.put("location", location);
			js.put("contact", contact);
			js.put("business_time", business_time);
			js.put("city_type", city_type);
			js.put("type", type);
			js.put("lat", lat);
			js.put("lng", lng);
			js.put("shopid", shopid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);

	}

	/**
	 * 获取标签分类或标签信息
	 * 
	 * @param requestType
	 *            请求类型
	 * @param type
	 *            请求方式
	 * @param shop_id
	 *            商铺ID
	 */

	public JSONObject requestTag(String requestType, String type, int shop_id)
			throws WSError {
		// type chooses between categories and tags as the javadoc notes; shop_id is a number.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("type", type);
			js.put("shop_id", shop_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	public JSONObject setCity(String requestType, String city)
			throws WSError {
		// Sends the chosen city under the caller's method.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("city", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	public JSONObject requestUserBoundList(String requestType,
			String app_type) throws WSError {
		// Goes to BBS_HOST through sendRequestJson, unlike the DIANPING_HOST calls around it.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("app_type", app_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson(js);
	}

	public JSONObject getMyCity(String requestType) throws WSError {
		// Body with only the method.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	public JSONObject requestMyIcon(String requestType, int startPos,
			int pageSize) throws WSError {
		// Paging values are sent as numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);

			js.put("startPos", startPos);
			js.put("pageSize", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendDianpingRequestJson(js);
	}

	public JSONObject requestUnBound(String requestType, String type)
			throws WSError {
		// BBS_HOST request with a fixed app_type value.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("type", type);
			js.put("app_type", "dianping");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson(js);
	}

	public JSONObject requestBound(String requestType, String uuid,
			String type, String app_type) throws WSError {
		// BBS_HOST request that binds the UUID with the caller's type and app_type.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", requestType);
			js.put("UUID", uuid);
			js.put("type", type);
			js.put("app_type", app_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("test1", js.toString());
		return sendRequestJson(js);
	}

	public JSONObject getMyCollectMerchant(String requestType,
			int startPos, int pageSize) throws WSError {
		// Paging values are sent as numbers.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("startPos", startPos);
			js.put("pageSize", pageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendDianpingRequestJson(js);
	}

	public JSONObject requestDelectMyComment(String requestType,
			int comment_id) throws WSError {
		// comment_id names the review to remove.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("comment_id", comment_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	public JSONObject requestFixMyPhoto(String requestType, int img_id,
			String type, String tag_name) throws WSError {
		// Changes type and tag_name of the photo img_id.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("img_id", img_id);
			js.put("type", type);
			js.put("tag_name", tag_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	public JSONObject requestDelectMyPhoto(String requestType, int img_id)
			throws WSError {
		// img_id names the photo to remove.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("img_id", img_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	public JSONObject getMyShopsPhotosList(String requestType, int shop_id)
			throws WSError {
		// Lists photos for one shop by numeric shop_id.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
			js.put("shop_id", shop_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	/************************************** 注册 ****************************************/

	public JSONObject isLogin(String requestType) throws WSError {
		// Body with only the method; the session fields come from sendDianpingRequestJson.
		JSONObject js = new JSONObject();
		try {
			js.put("method", requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取国外验证码
	 */
	public void getIdentityCodeForeign(String number) {

		/*** 产生验证码，并保存 */
		SecureRandom random = new SecureRandom();
		// Four calls to nextInt(10) give four digits 0 to 9, appended as text, so leading zeros
		// are kept: for example 0, 4, 7, 2 give "0472".
		StringBuffer authStr = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			authStr.append(random.nextInt(10));
		}
		// The code is stored in StaticString.auth before sending, so it is available for
		// comparison even when the SMS request fails.
		StaticString.auth = authStr.toString();

		/*** 拼接路由 */
		String router = "https://rest.nexmo.com/sms/json?api_key=" + key
				+ "&api_secret=" + secret + "&from=jiaoyou8&to=" + Uri.encode(number)
				+ "&text=" + authStr.toString();
		// A plain client with no timeouts set; only the phone number is passed through Uri.encode,
		// while key, secret and code are appended as they are.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(router);
		String responseStr = "";
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// Every exception is swallowed and nothing is returned. The caller learns nothing about
		// delivery, and the response is only logged.
		try {
			HttpResponse httpResponse = httpclient.execute(request);
			responseStr = EntityUtils.toString(httpResponse.getEntity());
			Log.e("消息", responseStr);
		} catch (Exception e) {

		}

	}

	/**
	 * MD5摘要，返回32位大写十六进制字符串，用于生成signature（签名字符串）
	 * 
	 * @param src
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public String md5Digest(String src) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		// MD5 yields 16 bytes, which byte2HexStr turns into 32 upper-case hex characters; the
		// input is encoded as UTF-8 first.
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");

		byte[] byteArray = messageDigest.digest(src.getBytes("utf-8"));
		return byte2HexStr(byteArray);
	}

	/**
	 * 子函数，上面子函数用到
	 * 
	 * @param b
	 * @return
	 */
	private String byte2HexStr(byte[] b) {
		// Builds two hex characters per byte, so the output length is twice b.length; an empty
		// array gives an empty string.
		StringBuilder sb = new StringBuilder();

		String tmp = "";
		for (int i = 0; i < b.length; i++) {
			// The mask with 0xFF turns a negative byte into 0 to 255 before conversion: byte -1
			// becomes 255, which gives "ff".
			tmp = (Integer.toHexString(b[i] & 0XFF));
			// Single-digit values get a leading zero so every byte takes exactly two characters:
			// byte 10 gives "a", sent as "0A".
			if (tmp.length() == 1) {
				// 前面添加一个0
				sb.append("0");
			}
			sb.append(tmp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Base64编码，用于得到Authorization(授权字符串）
	 * 
	 * @param src
	 * @return
	 * @throws UnsupportedEncodingException
	 */

	public String base64Encoder(String src) throws UnsupportedEncodingException {
		// Encodes the UTF-8 bytes of src. For example "a:1" (bytes 61 3A 31) becomes "YTox".
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(src.getBytes("utf-8"));

	}

	/**
	 * 通过短信平台发送验证码，返回平台的状态码
	 * 
	 * @param phoneNum
	 * @return
	 * @throws JSONException 
	 */
	public String getIdentityCode(String phoneNum) throws JSONException {
		/*** 连接超时和数据读取超时的设置 */
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		// 10000 ms to connect and 30000 ms to read, as in doPost.
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);

		/*** 获得时间的字符串 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The timestamp has 14 digits in year, month, day, hour, minute, second order. The same
		// value feeds both the signature and the Authorization string, so they always match each
		// other.
		String timestamp = dateFormat.format(new Date(System
				.currentTimeMillis()));

		/*** 对字符串进行MD5摘要，得到signature */
		String src = accountId + authkoten + timestamp;
		// If digesting fails the signature stays empty and the request is still sent.
		String signature = "";
		try {
			signature = md5Digest(src);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/*** 拼接路由 */
		String router = "https://sandboxapp.cloopen.com:8883/2013-12-26/Accounts/"
				+ accountId + "/SMS/TemplateSMS?sig=" + signature;

		/*** 设置Http头部 */
		DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		// The signature is appended to the URL as the sig query parameter before this post is
		// built.
		HttpPost httpPost = new HttpPost(router);
		httpPost.setHeader("Accept", "application/json;");
		httpPost.setHeader("Content-Type", "application/json;charset=utf-8");

		/*** 基本身份验证,得到字符串 */
		String authorStr = accountId + ":" + timestamp;
		// Authorization is the Base64 of accountId, a colon and the same timestamp. If encoding
		// failed, author stays null and setHeader receives that null.
		String author = null;
		try {
			author = base64Encoder(authorStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpPost.setHeader("Authorization", author);

		/*** 设置Json请求数据 */
		JSONObject jsonObject = new JSONObject();
		// The body names the recipient, the appId and a fixed template id, with datas holding the
		// template values.
		try {
			jsonObject.put("to", phoneNum);
			jsonObject.put("appId", appId);
			jsonObject.put("templateId", "11328");
			// Same four-digit generation as getIdentityCodeForeign; leading zeros are kept.
			SecureRandom random = new SecureRandom();
			StringBuffer authStr = new StringBuffer();
			for (int i = 0; i < 4; i++) {
				authStr.append(random.nextInt(10));
			}
			JSONArray jsonArray = new JSONArray();
			// The new code replaces StaticString.auth before the request is sent.
			StaticString.auth = authStr.toString();
			// datas holds the code at index 0 and the string "1" at index 1.
			jsonArray.put(0, authStr.toString());
			jsonArray.put(1, "1");
			jsonObject.put("datas", jsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The JSON is sent as raw UTF-8 bytes, not as a form field, to match the application/json
		// Content-Type set above.
		BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
		try {
			basicHttpEntity.setContent(new ByteArrayInputStream(jsonObject
					.toString().getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(basicHttpEntity);

		/*** 执行请求，并得到返回信息 */
		JSONObject reJsonObject = null;
		String responStr = "";
		// The client here is never shut down explicitly, unlike in the doPost variants.
		try {
			HttpResponse response = httpClient.execute(httpPost);
			responStr = EntityUtils.toString(response.getEntity());
			Log.e("error", responStr);
		} catch (Exception e) {
			Log.e("error", "error");
			// Every failure of the call is rethrown as JSONException with the original message, so
			// callers handle a single checked type.
			throw new JSONException("request failed: " + e.getMessage());
		}
		
		// A body that is not JSON throws JSONException here.
		reJsonObject = new JSONObject(responStr);
		
		// get throws JSONException when statusCode is missing; the value is returned as the
		// platform's status string.
		String code = (String) reJsonObject.get("statusCode");
		return code;
	}

	public JSONObject requestRegisterAuth(int type, String phone_num,
			String area_code) throws WSError {
		// The four registration and password calls below share reqType 100021 and are told apart
		// by type and by which fields are present.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phone_num);
			js.put("area_code", area_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestRegisterUserInfo(int type, String phone_num,
			String area_code, String user_id, String passwd, String email)
			throws WSError {
		// 100021 with the full account data: phone, area code, user id, password and mail.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phone_num);
			js.put("area_code", area_code);
			js.put("user_id", user_id);
			js.put("passwd", passwd);
			js.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestReturnPassword(int type, String phone_num)
			throws WSError {
		// 100021 with type and phone number only.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phone_num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	public JSONObject requestReturnPassword(int type, String phone_num,
			String passwd) throws WSError {
		// Same as the previous overload, plus the new password.
		JSONObject js = new JSONObject();
		try {
			js.put("reqType", "100021");
			js.put("type", type);
			js.put("phone_num", phone_num);
			js.put("passwd", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequestJson(js);
	}

	/*********************************** 签到 *********************************/
	/**
	 * 签到并上传多张图片
	 * 
	 * @throws WSError
	 */

	public JSONObject requestToJoinModifyLawyer(int shopid, String cnName,
			String city_type, String content, List<ImageBean> iconsList,
			String photo) throws WSError {
		// iconsList must be non-null, because this log line calls toString on it before any other
		// step.
		Log.i("info", "--->info:" + shopid + ",cnname:" + cnName
				+ ",city_type:" + city_type + ",content:" + content
				+ ",srcPath:" + iconsList.toString() + ",photo:" + photo);
		// The method is fixed to signIn; shopid is sent as a number.
		JSONObject js = new JSONObject();
		try {
			js.put("method", "signIn");
			js.put("shopid", shopid);
			js.put("cnName", cnName);
			js.put("city_type", city_type);
			js.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004")) {
				cFlag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends at once through doPostDianpingPhotos, unlike requestToQianDao, which only returns
		// RequestParams.
		return doPostDianpingPhotos(js, iconsList, cFlag, photo);
	}

	/**
	 * 基础接口，发送请求，并且携带多张图片
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private JSONObject doPostDianpingPhotos(JSONObject json, List<ImageBean> imgList,
			Boolean cookieFlag, String photo) throws WSError {
		// Multipart post to DIANPING_HOST carrying msg and any number of files, with the same
		// status and error handling as doPost.
		JSONObject reJsonObject = null;
		// 设置连接超时10s
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		// 设置数据读取超时30s
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(StaticString.DIANPING_HOST);
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("msg", new StringBody(json.toString(), Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 多张图片一起上传
		if (imgList != null) {
			// Every file shares the part name passed in photo: two images with photo "img" give
			// two parts, both named img. A null list sends msg alone.
			for (int i = 0; i < imgList.size(); i++) {
				entity.addPart(photo,
						new FileBody(new File(imgList.get(i).getPicPath())));
			}
		}

		if (cookieFlag) {
			String cookieStr = String.format(
					"UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(),
					StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			post.setHeader("Cookie", cookieStr);
		}
		post.setEntity(entity);

		try {
			// 获得服务器返回的JSON字符串
			HttpResponse response = httpclient.execute(post);
			String body = EntityUtils.toString(response.getEntity());
			Log.e("", "tupianshagnchuan tupian");
			// Same status check as doPost: 200 is parsed as JSON, anything else throws WSError
			// code 0.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reJsonObject = new JSONObject(body);
				if (!cookieFlag) {
					processSession(reJsonObject);
				}

			} else {
				Log.e("", "tupianshagnchuan type exception");
				throw new WSError("http返回状态异常", 0);
			}
		} catch (WSError e) {
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), 0);
		} catch (IOException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (org.apache.http.ParseException e) {
			throw new WSError(e.getMessage(), 0);
		} catch (JSONException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (NullPointerException e) {
			throw new WSError(e.getMessage(), 1);
		} catch (Exception e) {
			throw new WSError(e.getMessage(), 1);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return reJsonObject;
	}

	/**
	 * 请求签到列表
	 * 
	 * @throws WSError
	 */
	public JSONObject requestQianDaoList(int shop_id, int startPos)
			throws WSError {
		// The shop id goes under shopid; the startPos argument is sent under page.
		JSONObject js = new JSONObject();
		try {
			js.put("method", "getShopSign");
			js.put("shopid", shop_id);
			js.put("page", startPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取我的签到列表
	 * 
	 * @throws WSError
	 */
	public JSONObject requestMySign(int startPos) throws WSError {
		// The startPos argument is sent under page.
		JSONObject js = new JSONObject();
		try {
			js.put("method", "getMySign");
			js.put("page", startPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	/**
	 * 申请签到
	 * 
	 * @throws WSError
	 */
	public RequestParams requestToQianDao(String method, int shopid,
			String cnName, String city_type, String context,
			List<ImageBean> icons) throws WSError {
		// Builds the sign-in body and returns unsent RequestParams from doPostMutiPhoto. icons
		// must be non-null.
		JSONObject js = new JSONObject();
		try {
			js.put("method", method);
			js.put("shopid", shopid);
			js.put("cnName", cnName);
			js.put("city_type", city_type);
			js.put("content", context);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// sessionID and userID are added directly, since this path skips sendDianpingRequestJson.
		if (StaticString.appData != null) {
			try {
				js.put("sessionID", StaticString.appData.getSessionID());
				js.put("userID", StaticString.appData.getUTMPUSERID());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Boolean cFlag = true;
		try {
			if (js.getString("reqType").equals("0601")
					|| js.getString("reqType").equals("0004")) {
				cFlag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPostMutiPhoto(js, icons, cFlag);
	}

	/**
	 * 基础接口,组装带多张图片的请求参数
	 * 
	 * @param json
	 * @return
	 * @throws WSError
	 */
	private RequestParams doPostMutiPhoto(JSONObject json,
			List<ImageBean> imgList, Boolean cookieFlag) throws WSError {
		// Only assembles xUtils RequestParams and sends nothing. Field msg holds the JSON, and
		// each file gets an indexed name: three images give photo[0], photo[1] and photo[2].
		RequestParams params = new RequestParams();

		params.addBodyParameter("msg", json.toString());
		// imgList must not be null; an empty list yields msg alone.
		for (int i = 0; i < imgList.size(); i++) {
			String srcPath = imgList.get(i).getPicPath();
			params.addBodyParameter("photo[" + i + "]", new File(srcPath));
		}

		// The cookie goes in as a header on the params, built from appData as in doPost.
		if (cookieFlag) {
			String cookieStr = String.format(
					"UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s",
					StaticString.appData.getUTMPKEY(),
					StaticString.appData.getUTMPNUM(),
					StaticString.appData.getUTMPUSERID());
			params.addHeader("Cookie", cookieStr);
		}

		return params;
	}

	/**
	 * 请求最新商家
	 * 
	 * @param eNNAME
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestNewShop(String eNNAME) throws WSError {
		// The argument is sent as the city under the fixed method new_shop.
		JSONObject js = new JSONObject();
		try {
			js.put("method", "new_shop");
			js.put("city", eNNAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDianpingRequestJson(js);
	}

	/**
	 * 获取距离信息
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public String getDistanceInfo(double lat, double lng) {
		// Scales the latitude and longitude differences from StaticString.lat and lng by two fixed
		// factors, shrinks the longitude part by the cosine of the target latitude (degrees turned
		// to radians), then takes the straight-line length.
		double semiMajorAxis = 111111;
		double semiMinorAxis = 110880;

		/*** 计算与当前距离 */
		double distance = Math.sqrt(Math.pow(
				(semiMajorAxis * (lat - StaticString.lat)), 2)
				+ Math.pow(((semiMinorAxis * (lng - StaticString.lng) * Math
						.cos(Math.PI * lat / 180))), 2));
		String distanceInfo;
		// For example a target 0.01 degrees north gives 111111 × 0.01 = 1111.11, which falls in
		// this branch, and 1111.11 / 83 truncates to 13 minutes on foot.
		if (distance <= 1660) {
			// Truncation means results of 0 or 1 both fall to the fixed one-minute text below; the
			// branch ends at 1660, which gives 20 minutes.
			int minute = (int) (distance / 83);
			if (minute > 1) {
				distanceInfo = "距离很近,步行需" + minute + "分钟";
			} else {
				distanceInfo = "距离很近,步行需1分钟";
			}
		} else if (distance > 1660 && distance <= 20000) {
			// Above 1660 and up to 20000 the value is divided by 1000 and truncated, so 5000 gives
			// 5 minutes by car.
			int minute = (int) (distance / 1000);
			distanceInfo = "距离较近,开车需要" + minute + "分钟";
		} else {
			// Anything beyond 20000 gets the fixed "far" text with no number.
			distanceInfo = "距离较远";
		}

		return distanceInfo;
	}

	/**
	 * 获取与当前位置的距离
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public double getDistance(double lat, double lng) {
		// Same formula as getDistanceInfo, returning the raw value instead of text.
		double semiMajorAxis = 111111;
		double semiMinorAxis = 110880;

		/*** 计算与当前距离 */
		double distance = Math.sqrt(Math.pow(
				(semiMajorAxis * (lat - StaticString.lat)), 2)
				+ Math.pow(((semiMinorAxis * (lng - StaticString.lng) * Math
						.cos(Math.PI * lat / 180))), 2));

		// The square root is never negative, so the else branch returns 0 for an exact zero and
		// also for NaN, since NaN > 0 is false.
		if (distance > 0) {
			return distance;
		} else {
			return 0;
		}
	}

	public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

		// Output has the same size as the input, with an alpha channel, so the corners outside the
		// rounded shape can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output); // 绘图画布

		// The colour itself never shows; its full alpha makes the rounded shape an opaque mask for
		// SRC_IN.
		final int color = 0xff424242;
		final Paint paint = new Paint(); // 绘图笔
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// pixels is used as both corner radii; 0 gives a plain rectangle, so the output is an
		// unrounded copy.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask is opaque, so the bitmap shows through
		// the rounded shape and the corners stay clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect for source and destination copies the bitmap 1:1 with no scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 错误提交
	 * 
	 * @throws WSError
	 */
	public JSONObject requestErrorData(String reqType, String cnName,
			String enName, String cityType, String errorInfo, int shop_id)
			throws WSError {
		// errorInfo is sent under the key type and shop_id under shopid.
		JSONObject object = new JSONObject();
		try {
			object.put("method", reqType);
			object.put("cnName", cnName);
			object.put("enName", enName);
			object.put("city_type", cityType);
			object.put("type", errorInfo);
			object.put("shopid", shop_id);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return sendDianpingRequestJson(object);
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public int getVersionCode(Context context) {
		// -1 is returned only when the package lookup fails; otherwise the try returns the code
		// directly.
		int versionCode = -1;

		PackageManager pm = context.getPackageManager();
		try {
			// Flag 0 asks for the basic package info only, which already holds versionCode and
			// versionName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
			return versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 获取版本名
	 * 
	 * @param context
	 * @return
	 */
	public String getversionName(Context context) {
		// Returns null when the lookup fails, unlike getVersionCode, which falls back to -1.
		String versionName = null;

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 获取当前版本号
	 * 
	 * @param comment_Android
	 * @return
	 * @throws WSError
	 */
	public JSONObject requestVersionCode(String comment_Android)
			throws WSError {
		// reqType is fixed at 100027; the argument is sent as app_type.
		JSONObject obj = new JSONObject();
		try {
			obj.put("reqType", "100027");
			obj.put("app_type", comment_Android);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sendRequestJson(obj);

	}

}
