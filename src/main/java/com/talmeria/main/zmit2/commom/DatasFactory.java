/*
 * Turns JSON replies from a single shared LogicProxy into bean lists and result Bundles for the
 * forum screens: boards, clubs, article lists, post threads, news, essence ("jinghua") entries,
 * recommended apps, favorites and search. Each load method sends one request through lc and reads
 * the reply's "data" value as a JSON array. It builds one bean per element and returns the list. A
 * WSError or JSON error stops parsing, but beans added before the failure are still returned, so
 * callers may get a partial or empty list and never null. Action methods return a Bundle whose
 * "resultCode" key is absent when the call or parsing failed.
 */
package com.talmeria.main.zmit2.commom;

import android.os.Bundle;
import android.util.Log;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BbsBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.bean.JinghuaBean;
import com.talmeria.main.zmit2.bean.NewsBean;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.RecommendedApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatasFactory {
	/**
	 * Lazily filled by getInstance; the constructor is public, so other instances with their own
	 * LogicProxy can still exist alongside it.
	 */
	private static DatasFactory datasFactory = null;
	/**
	 * The only proxy every request below goes through; created once per DatasFactory and never
	 * replaced.
	 */
	private LogicProxy lc;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static DatasFactory getInstance() {
		if (datasFactory == null) {
			datasFactory = new DatasFactory();
		}
		return datasFactory;
	}
	
	public DatasFactory() {
		lc = new LogicProxy();
	}
	
	public List<BoardBean> loadHotBoards(String reqType) {
		List<BoardBean> boardBeans = new ArrayList<BoardBean>();
		try {
			// The reply's "data" is fetched with getString and re-parsed, so it works whether the
			// server sends a JSON array or a string holding array text; the same pattern recurs in
			// most loaders below.
			JSONObject jsonObject0 = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(jsonObject0.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				BoardBean boardBean = new BoardBean();
				// Every element must be a JSON object; any required key missing from one element
				// aborts the loop, keeping only the boards parsed before it.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String BoardsName = jsonObject.getString("BoardsName");
				String BoardsEngName = jsonObject.getString("BoardsEngName");
				String boardImgUrl = jsonObject.getString("boardImgUrl");
				int currentOnline = jsonObject.getInt("currentOnline");
				int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
				int boardID = jsonObject.getInt("boardID");
				String fav = jsonObject.getString("fav");
				String fav_id = jsonObject.getString("fav_id");
				// boardBM is a list of moderator names; the first becomes the primary moderator,
				// and all of them are stored.
				JSONArray boardBMList = new JSONArray(jsonObject.getString("boardBM"));
				List<String> boardBMs = new ArrayList<String>();
				for (int j = 0; j < boardBMList.length(); j++) {
					String boardBM = (String) boardBMList.get(j);
					boardBMs.add(boardBM);
				}
				boardBean.setBoardNameCh(BoardsName);
				boardBean.setBoardNameEn(BoardsEngName);
				boardBean.setOnLineNum(currentOnline);
				boardBean.setThemeNum(boardtotalarticle);
				// An empty moderator list leaves the primary moderator unset instead of failing on
				// get(0).
				if (!boardBMs.isEmpty()) {
					boardBean.setModerators(boardBMs.get(0));
				}
				boardBean.setBoardBMs(boardBMs);
				boardBean.setBoardImgUrl(boardImgUrl);
				boardBean.setBoardID(boardID);
				boardBean.setFav_id(fav_id);
				// Only the exact string "1" marks the board as a favorite; "0", "" or any other
				// value gives false.
				if (fav.equals("1")) {
					boardBean.setFav(true);
				} else {
					boardBean.setFav(false);
				}
				boardBeans.add(boardBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boardBeans;
	}
	
	/**
	 * Same flow as loadHotBoards but for clubs: one ClubBean per element, with the first entry of
	 * club_BMlist as the primary moderator.
	 */
	public List<ClubBean> loadHotClubs(String reqType) {
		List<ClubBean> clubBeans = new ArrayList<ClubBean>();
		try {
			JSONObject jsonObject0 = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(jsonObject0.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ClubBean clubBean = new ClubBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String club_cname = jsonObject.getString("club_cname");
				String club_name = jsonObject.getString("club_name");
				int club_articleNum = jsonObject.getInt("club_articleNum");
				String club_img = jsonObject.getString("club_img");
				String club_description = jsonObject.getString("club_description");
				// The member count comes from the "club_member" key.
				int club_totalmember = jsonObject.getInt("club_member");
				int club_joinway = jsonObject.getInt("club_joinway");
				JSONArray clubBMlist = new JSONArray(jsonObject.getString("club_BMlist"));
				List<String> clubBMs = new ArrayList<String>();
				for (int j = 0; j < clubBMlist.length(); j++) {
					String clubBM = (String) clubBMlist.get(j);
					clubBMs.add(clubBM);
				}
				clubBean.setClubBMs(clubBMs);
				clubBean.setClubImg(club_img);
				clubBean.setClubIntro(club_description);
				if (!clubBMs.isEmpty()) {
					clubBean.setClubModerators(clubBMs.get(0));
				}
				clubBean.setClubNameCh(club_cname);
				clubBean.setClubNameEn(club_name);
				clubBean.setClubPostNum(club_articleNum);
				clubBean.setClubMemberNum(club_totalmember);
				clubBean.setClubJoinway(club_joinway);
				clubBeans.add(clubBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clubBeans;
	}
	
	/**
	 * Builds ArticleBeans for a hot-article list from the generic requestComm call;
	 * loadStickArticles and loadNews differ mainly in the request they send and some key names.
	 */
	public List<ArticleBean> loadHotArticles(String reqType) {
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject jsonObject = lc.requestComm(reqType);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObjectClub = (JSONObject) jsonArray.get(i);
				String title = jsonObjectClub.getString("title");
				String readNum = jsonObjectClub.getString("readNum");
				String replyNum = jsonObjectClub.getString("replyNum");
				String BoardsName = jsonObjectClub.getString("BoardsName");
				int imgNum = jsonObjectClub.getInt("imgNum");
				String author = jsonObjectClub.getString("author");
				String groupID = jsonObjectClub.getString("groupID");
				String articleID = jsonObjectClub.getString("groupID");
				String boardID = jsonObjectClub.getString("boardID");
				JSONArray imgList = new JSONArray(jsonObjectClub.getString("imgList"));
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				// Reply and read counts are joined into one display string, e.g. replyNum "5" and
				// readNum "230" give "5/230".
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}
	
	/**
	 * totalPage is passed straight to the proxy; parsing is the same as loadHotArticles except
	 * articleID is read from its own key.
	 */
	public List<ArticleBean> loadStickArticles(String reqType, int totalPage) {
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject jsonObject = lc.requestStickArticles(reqType, totalPage);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObjectClub = (JSONObject) jsonArray.get(i);
				String title = jsonObjectClub.getString("title");
				String readNum = jsonObjectClub.getString("readNum");
				String replyNum = jsonObjectClub.getString("replyNum");
				String BoardsName = jsonObjectClub.getString("BoardsName");
				int imgNum = jsonObjectClub.getInt("imgNum");
				String author = jsonObjectClub.getString("author");
				String groupID = jsonObjectClub.getString("groupID");
				String articleID = jsonObjectClub.getString("articleID");
				String boardID = jsonObjectClub.getString("boardID");
				JSONArray imgList = new JSONArray(jsonObjectClub.getString("imgList"));
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}
	
	/**
	 * News entries use "read_num" and "total_reply" for the counts and also carry source and
	 * postTime.
	 */
	public List<ArticleBean> loadNews(String reqType, int totalPage) {
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject jsonObject = lc.requestNews(reqType, totalPage);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObjectClub = (JSONObject) jsonArray.get(i);
				String title = jsonObjectClub.getString("title");
				String readNum = jsonObjectClub.getString("read_num");
				String replyNum = jsonObjectClub.getString("total_reply");
				String BoardsName = jsonObjectClub.getString("BoardsName");
				int imgNum = jsonObjectClub.getInt("imgNum");
				String author = jsonObjectClub.getString("author");
				String groupID = jsonObjectClub.getString("groupID");
				String articleID = jsonObjectClub.getString("articleID");
				String boardID = jsonObjectClub.getString("boardID");
				String source = jsonObjectClub.getString("source");
				String posttime = jsonObjectClub.getString("postTime");
				JSONArray imgList = new JSONArray(jsonObjectClub.getString("imgList"));
				List<String> picList = new ArrayList<String>();
				for (int j = 0; j < imgList.length(); j++) {
					String pic = (String) imgList.get(j);
					picList.add(pic);
				}
				articleBean.setBoardName(BoardsName);
				articleBean.setPicNum(imgNum);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(picList);
				articleBean.setArticleId(articleID);
				articleBean.setGroupId(groupID);
				articleBean.setBoardId(boardID);
				articleBean.setSource(source);
				articleBean.setPostTime(posttime);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}
	
	/**
	 * Builds one BbsBean per fixed section title, twelve in all, each filled by its own request.
	 */
	public List<BbsBean> loadBBSpicks(String reqType) {
		BbsBean bbsBean;
		String[] bbsNames = new String[] {"新闻中心", "海外生活", "华人世界", "体育健身", "娱乐休闲", "情感杂想", "文学艺术", "校友联谊", "乡里乡情", "电脑网络", "学术学科", "本站系统" };
		List<BbsBean> bbsBeans = new ArrayList<BbsBean>();
		for (int k = 0; k < bbsNames.length; k++) {
			bbsBean = new BbsBean();
			bbsBean.setBbsTitle(bbsNames[k]);
			List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
			try {
				// Sections are numbered from 1, so the title at index k is requested as section
				// k+1, e.g. the first title maps to section 1.
				JSONObject jsonObject = lc.requestSectionHotArticles(reqType, k+1);
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				// The try sits inside the section loop, so a failing section still gets a BbsBean
				// with the articles parsed before the error, and the remaining sections are still
				// fetched.
				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					JSONObject jsonObjectClub = (JSONObject) jsonArray.get(i);
					String title = jsonObjectClub.getString("title");
					String readNum = jsonObjectClub.getString("readNum");
					String replyNum = jsonObjectClub.getString("replyNum");
					String BoardsName = jsonObjectClub.getString("BoardsName");
					int imgNum = jsonObjectClub.getInt("imgNum");
					String author = jsonObjectClub.getString("author");
					JSONArray imgList = new JSONArray(jsonObjectClub.getString("imgList"));
					String articleID = jsonObjectClub.getString("articleID");
					// boardID arrives as a number here and is stored as text, e.g. 123 becomes
					// "123".
					int boardID = jsonObjectClub.getInt("boardID");
					String groupID = jsonObjectClub.getString("groupID");
					List<String> picList = new ArrayList<String>();
					for (int j = 0; j < imgList.length(); j++) {
						String pic = (String) imgList.get(j);
						picList.add(pic);
					}
					articleBean.setBoardName(BoardsName);
					articleBean.setPicNum(imgNum);
					articleBean.setTitle(title);
					articleBean.setWriter(author);
					articleBean.setReplyAndReading(replyNum + "/" + readNum);
					articleBean.setPicList(picList);
					articleBean.setArticleId(articleID);
					articleBean.setBoardId(String.valueOf(boardID));
					articleBean.setGroupId(groupID);
					articleBeans.add(articleBean);
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bbsBean.setArticles(articleBeans);
			bbsBeans.add(bbsBean);
		}
		return bbsBeans;
	}
	
	/**
	 * Loads the picture-carousel entries of one board; the request type is fixed and only the
	 * board id varies.
	 */
	public List<ArticleBean> loadViewPagerPics(int boardId) {
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject jsonObject = lc.requestViewPagerPics("100011", boardId);
			// The board name comes once from the top level of the reply and is copied onto every
			// bean.
			String BoardsName = jsonObject.getString("boardCnName");
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObjectClub = (JSONObject) jsonArray.get(i);
				String title = jsonObjectClub.getString("title");
				String readNum = jsonObjectClub.getString("read_num");
				String replyNum = jsonObjectClub.getString("reply_num");
				String groupid = jsonObjectClub.getString("groupid");
				String board_id = jsonObjectClub.getString("board_id");
				String articleid = jsonObjectClub.getString("articleid");
				String author = jsonObjectClub.getString("owner");
				String imgUrl = jsonObjectClub.getString("imgURL");
				// Each entry has a single image URL, wrapped in a one-element list so it fits the
				// same picList field the other article loaders fill.
				List<String> imgList = new ArrayList<String>();
				imgList.add(imgUrl);
				articleBean.setArticleId(articleid);
				articleBean.setBoardId(board_id);
				articleBean.setGroupId(groupid);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setReplyAndReading(replyNum + "/" + readNum);
				articleBean.setPicList(imgList);
				articleBean.setBoardName(BoardsName);
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}
	
	/**
	 * Loads one page of a thread: thread-wide fields from "oArticle" are copied onto every
	 * PostBean, per-post fields come from each "data" element.
	 */
	public List<PostBean> loadPostContent(int boardId, int groupId, int startPos, int pagesize) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		JSONObject jsonObject0;
		try {
			jsonObject0 = lc.requestGroupArticle(boardId, groupId, startPos, pagesize, 1);
			String dataString = jsonObject0.getString("data");
			JSONObject oArticle = jsonObject0.getJSONObject("oArticle");
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String boardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			String title = oArticle.getString("title");
			JSONArray content = new JSONArray(dataString);
			// The reply and read counts are taken from the first post only and shared by all
			// posts; an empty data array makes get(0) throw, which the broad catch swallows,
			// returning an empty list.
			JSONObject jsonObject0_number = (JSONObject) content.get(0);
			String replyNum = jsonObject0_number.optString("replyNum");
			String read_num = jsonObject0_number.optString("read_num");
			for (int i = 0; i < content.length(); i++) {
				PostBean postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				// opt getters are used per post, so a missing field becomes "" or 0 instead of
				// aborting the page.
				String textString = jsonObject.optString("content");
				String posttime = jsonObject.optString("posttime");
				String ownerNickName = jsonObject.optString("ownerNickName");
				String author = jsonObject.optString("author");
				String headimgURL = jsonObject.optString("headimgURL");
				int groupID = jsonObject.optInt("groupId");
				int articleId = jsonObject.optInt("articleId");
				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleId);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(boardsName);
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setBoardId(boardID);
				postBean.setBoardsNameEn(BoardsEngName);
				postBeans.add(postBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}
	
	/**
	 * Returns a list with at most one post, read from the "article" object of the reply.
	 */
	public List<PostBean> loadSinglePostContent(String boardId, String articleId) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		JSONObject jsonObject0;
		try {
			jsonObject0 = lc.requestSingleNomalArticle(boardId, articleId);
			JSONObject jsonObject = jsonObject0.getJSONObject("article");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			String ownerNickName = jsonObject.getString("ownerNickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");
			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			// articleId must be numeric text; otherwise Integer.valueOf throws
			// NumberFormatException, the silent catch absorbs it, and the list comes back empty
			// because the bean was not yet added.
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);
			postBeans.add(postBean);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}
	
	/**
	 * Fetches one essence file's text; the returned post carries only its content, and the list
	 * holds at most one element.
	 */
	public List<PostBean> loadJinghuaPostContent(String boardName, String boardFilePath, String essencePath, String essenceFileTitle) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		try {
			JSONObject jsonObject = lc.requestJinghuaPostContent("100010", boardName, boardFilePath, essencePath, essenceFileTitle).getJSONObject("data");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			postBean.setContent(textString);
			postBeans.add(postBean);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}
	
	/**
	 * Thread page for a club article; unlike loadPostContent, the reply and read counts come from
	 * "oArticle", and strict getters mean one missing field ends parsing for the rest of the page.
	 */
	public List<PostBean> loadClubArticleContent(String clubName, String groupId, String articleId, int startPos, int pagesize) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		JSONObject jsonObject0;
		try {
			// The first proxy argument is passed as an empty string.
			jsonObject0 = lc.requestArticleReplyByClub("", clubName, groupId, articleId, startPos, pagesize, 1);
			JSONObject oArticle = jsonObject0.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String BoardsEngName = oArticle.getString("BoardsEngName");
			int boardID = oArticle.getInt("boardID");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String replyNum = oArticle.getString("replyNum");
			String read_num = oArticle.getString("read_num");
			String dataString = jsonObject0.getString("data");
			JSONArray content = new JSONArray(dataString);
			for (int i = 0; i < content.length(); i++) {
				PostBean postBean = new PostBean();
				JSONObject jsonObject = (JSONObject) content.get(i);
				String textString = jsonObject.getString("content");
				String posttime = jsonObject.getString("posttime");
				String ownerNickName = jsonObject.getString("ownerNickName");
				String author = jsonObject.getString("author");
				String headimgURL = jsonObject.getString("headimgURL");
				String title = jsonObject.getString("title");
				int groupID = jsonObject.getInt("groupId");
				int articleID = jsonObject.getInt("articleId");
				postBean.setContent(textString);
				postBean.setHeadImg(headimgURL);
				postBean.setPoster(author);
				postBean.setTime(posttime);
				postBean.setNickName(ownerNickName);
				postBean.setTitle(title);
				postBean.setGroupId(groupID);
				postBean.setArticleId(articleID);
				postBean.setIsfav(isfav);
				postBean.setFavId(favId);
				postBean.setBoardsName(BoardsName);
				postBean.setReplyAndReadNum(replyNum + "/" + read_num);
				postBean.setBoardsNameEn(BoardsEngName);
				postBean.setBoardId(boardID);
				postBeans.add(postBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}
	
	/**
	 * Club counterpart of loadSinglePostContent; the nickname is read from "nickName", and a
	 * non-numeric articleId yields an empty list.
	 */
	public List<PostBean> loadSingleClubArticleContent(String clubName, String articleId) {
		List<PostBean> postBeans = new ArrayList<PostBean>();
		JSONObject jsonObject0;
		try {
			jsonObject0 = lc.requestSingleClubArticle(clubName, articleId);
			JSONObject jsonObject = jsonObject0.getJSONObject("article");
			PostBean postBean = new PostBean();
			String textString = jsonObject.getString("content");
			String posttime = jsonObject.getString("postTime");
			String ownerNickName = jsonObject.getString("nickName");
			String author = jsonObject.getString("author");
			String headimgURL = jsonObject.getString("headimgURL");
			String title = jsonObject.getString("title");
			int groupID = jsonObject.getInt("groupId");
			int boardID = jsonObject.getInt("boardID");
			String BoardsName = jsonObject.getString("BoardsName");
			String BoardsEngName = jsonObject.getString("BoardsEngName");
			postBean.setContent(textString);
			postBean.setHeadImg(headimgURL);
			postBean.setPoster(author);
			postBean.setTime(posttime);
			postBean.setNickName(ownerNickName);
			postBean.setTitle(title);
			postBean.setGroupId(groupID);
			postBean.setBoardId(boardID);
			postBean.setArticleId(Integer.valueOf(articleId));
			postBean.setBoardsName(BoardsName);
			postBean.setBoardsNameEn(BoardsEngName);
			postBeans.add(postBean);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return postBeans;
	}
	
	/**
	 * Loads the first 20 entries of a news thread starting at position 1, with mode value 3
	 * instead of the 1 used by loadPostContent.
	 */
	public List<NewsBean> loadNewsContent(int boardId, int groupId) {
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		JSONObject jsonObject0;
		try {
			jsonObject0 = lc.requestGroupArticle(boardId, groupId, 1, 20, 3);
			JSONObject oArticle = jsonObject0.getJSONObject("oArticle");
			// Author, reply count, favorite state, board name, source and time are thread-level
			// values taken once from "oArticle" and copied onto every NewsBean.
			String author = oArticle.getString("author");
			String replyNum = oArticle.getString("replyNum");
			String isfav = oArticle.getString("isfav");
			String favId = oArticle.getString("favId");
			String BoardsName = oArticle.getString("BoardsName");
			String source = oArticle.getString("source");
			String posttime = oArticle.getString("postTime");
			String dataString = jsonObject0.getString("data");
			JSONArray contentJsonArray = new JSONArray(dataString);
			for (int i = 0; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);
				String content = jsonObject.getString("content");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");
				newsBean.setAuthor(author);
				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setBoardName(BoardsName);
				newsBean.setSource(source);
				newsBean.setFavId(favId);
				newsBean.setIsfav(isfav);
				newsBeans.add(newsBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return newsBeans;
	}
	
	/**
	 * Loads a page of news replies with the same request and mode as loadNewsContent but a
	 * caller-chosen start and size.
	 */
	public List<NewsBean> loadNewsReply(int boardId, int groupId, int startPos, int pagesize) {
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		JSONObject jsonObject0;
		try {
			jsonObject0 = lc.requestGroupArticle(boardId, groupId, startPos, pagesize, 3);
			JSONObject oArticle = jsonObject0.getJSONObject("oArticle");
			String BoardsName = oArticle.getString("BoardsName");
			String dataString = jsonObject0.getString("data");
			JSONArray contentJsonArray = new JSONArray(dataString);
			// Starts at index 1, so the first element of each returned page is skipped; a page of
			// 5 entries yields 4 beans, and an empty or one-element page yields none.
			for (int i = 1; i < contentJsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) contentJsonArray.get(i);
				String content = jsonObject.getString("content");
				String posttime = jsonObject.getString("posttime");
				String read_num = jsonObject.getString("read_num");
				String title = jsonObject.getString("title");
				String replyNum = jsonObject.getString("replyNum");
				String headimgURL = jsonObject.getString("headimgURL");
				String author = jsonObject.getString("author");
				newsBean.setContent(content);
				newsBean.setTime(posttime);
				newsBean.setReadNum(read_num);
				newsBean.setTitle(title);
				newsBean.setReplyNum(replyNum);
				newsBean.setImg(headimgURL);
				newsBean.setAuthor(author);
				newsBean.setBoardName(BoardsName);
				newsBeans.add(newsBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return newsBeans;
	}
	
	/**
	 * Loads news related to a board; the board id from the top level of the reply is set on every
	 * bean.
	 */
	public List<NewsBean> loadSameHotNews(String boardId) {
		List<NewsBean> newsBeans = new ArrayList<NewsBean>();
		JSONObject jsonObject0;
		try {
			jsonObject0 = lc.requestSameHotNews(boardId);	
			String boardID = jsonObject0.getString("boardId");
			JSONArray jsonArray = new JSONArray(jsonObject0.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsBean newsBean = new NewsBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String posttime = jsonObject.getString("posttime");
				String title = jsonObject.getString("title");
				String groupId = jsonObject.getString("groupId");
				String article_id = jsonObject.getString("article_id");
				newsBean.setTime(posttime);
				newsBean.setTitle(title);
				newsBean.setGroupId(groupId);
				newsBean.setArticleId(article_id);
				newsBean.setBoardId(boardID);
				newsBeans.add(newsBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return newsBeans;
	}
	
	/**
	 * Maps each element's pic, url, title and description onto a RecommendedApp; paging values are
	 * passed through as strings.
	 */
	public List<RecommendedApp> loadRecommendedApp(String reqType, String startPos, String pageNum) {
		List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();
		try {
			JSONObject jsonObject = lc.requestRecommendedApp(reqType, startPos, pageNum);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				RecommendedApp app = new RecommendedApp();
				JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
				app.setPic(jsonObject2.getString("pic"));
				app.setUrl(jsonObject2.getString("url"));
				app.setTitle(jsonObject2.getString("title"));
				app.setDescription(jsonObject2.getString("description"));
				recommendedApps.add(app);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendedApps;
	}
	
	/**
	 * Loads one page of a board's article list, mode 1; numeric ids are stored as text, e.g.
	 * articleID 4501 becomes "4501".
	 */
	public List<ArticleBean> loadBoardArticleList(int boardId, int startPos, int pagesize) {
		List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
		try {
			JSONObject jsonObject0 = lc.requestArticleListByBoard(boardId, startPos, pagesize, 1);
			JSONArray jsonArray = new JSONArray(jsonObject0.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleBean articleBean = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String title = jsonObject.getString("title");
				String author = jsonObject.getString("author");
				String postTime = jsonObject.getString("postTime");
				int replyNum = jsonObject.getInt("replyNum");
				int readnum = jsonObject.getInt("readnum");
				String stick = jsonObject.getString("stick");
				String headimgURL = jsonObject.getString("headimgURL");
				int boardID = jsonObject.getInt("boardID");
				int groupID = jsonObject.getInt("groupID");
				int articleID = jsonObject.getInt("articleID");
				String BoardsName = jsonObject.getString("BoardsName");
				String flagtype = jsonObject.getString("flagtype");
				String attflag = jsonObject.getString("attflag");
				articleBean.setArticleId(String.valueOf(articleID));
				articleBean.setBoardId(String.valueOf(boardID));
				articleBean.setGroupId(String.valueOf(groupID));
				articleBean.setWriterImg(headimgURL);
				// Both counts are ints here, and adding the "/" string turns them into text, e.g.
				// 3 and 120 give "3/120".
				articleBean.setReplyAndReading(replyNum + "/" + readnum);
				articleBean.setPostTime(postTime);
				articleBean.setTitle(title);
				articleBean.setWriter(author);
				articleBean.setBoardName(BoardsName);
				articleBean.setFlagtype(flagtype);
				articleBean.setAttflag(attflag);
				// Only "1" marks the article as sticky.
				if (stick.equals("1")) {
					articleBean.setSticked(true);
				} else {
					articleBean.setSticked(false);
				}
				articleBeans.add(articleBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return articleBeans;
	}
	
	/**
	 * Lists an essence directory; each element is either kept with its flag, title, time and path
	 * or dropped.
	 */
	public List<JinghuaBean> loadJinghuaList(String boardName, String boardFilePath) {
		List<JinghuaBean> jinghuaBeans = new ArrayList<JinghuaBean>();
		try {
			JSONObject jsonObject = lc.requestJinghua("100010", boardName, boardFilePath);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JinghuaBean jinghuaBean = new JinghuaBean();
				JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
				String essenceFileTitle = jsonObject2.getString("essenceFileTitle");
				int essenceFileTime = jsonObject2.getInt("essenceFileTime");
				String essenceFlag = jsonObject2.getString("essenceFlag");
				String essenceFilePath = jsonObject2.getString("essenceFilePath");
				// Only entries flagged "1" carry essencePath and boardID; for other flags these
				// fields stay unset.
				if (essenceFlag.equals("1")) {
					jinghuaBean.setEssencePath(jsonObject2.getString("essencePath"));
					jinghuaBean.setBoardID(jsonObject2.getString("boardID"));
				}
				jinghuaBean.setFlag(essenceFlag);
				// The file time is read as an int and stored as its decimal text, e.g. 1400000000
				// becomes "1400000000".
				jinghuaBean.setTime(String.valueOf(essenceFileTime));
				jinghuaBean.setName(essenceFileTitle);
				jinghuaBean.setBoardFilePath(essenceFilePath);
				// Entries whose flag is neither "1" nor "2" are parsed but not returned.
				if (essenceFlag.equals("1") || essenceFlag.equals("2")) {
					jinghuaBeans.add(jinghuaBean);
				}
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jinghuaBeans;
	}
	
	/**
	 * Deletes a board post by reply id and returns the server's "result" under "resultCode"; two
	 * proxy arguments are sent as empty strings.
	 */
	public Bundle deletePost(int boardId, int reId, String title, String content) {
		Bundle b = new Bundle();
		try {
			String resultCode = lc.deleteArticleByArticleId(boardId, reId, title, "", content, "").getString("result");
			// On failure this key is never put, so callers reading it from the Bundle get null.
			b.putString("resultCode", resultCode);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Club counterpart of deletePost with the same Bundle contract.
	 */
	public Bundle deleteClubArticle(String clubName, String reId, String title, String content) {
		Bundle b = new Bundle();
		try {
			String resultCode = lc.deleteClubArticleByArticleId(clubName, reId, title, "", content, "").getString("result");
			b.putString("resultCode", resultCode);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Posts a news comment; "resultCode" is always written first when the call succeeds, and
	 * "resultDesc" is added only for codes other than "1".
	 */
	public Bundle sendNewsComments(int boardId, int reId, String title, String content) {
		Bundle bundle = new Bundle();
		String resultCode;
		String resultDesc;
		try {
			JSONObject resultJsonObject = lc.postArticlesBoardId(boardId, reId, title, "", content, "");
			resultCode = resultJsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			if (!resultCode.equals("1")) {
				// If "faildesc" is missing, the JSONException leaves a Bundle with the code but
				// without a description.
				resultDesc = resultJsonObject.getString("faildesc");
				bundle.putString("resultDesc", resultDesc);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * Adds a favorite; the Bundle's keys depend on the result code: "1" adds "favId", "14" adds
	 * both "resultDesc" and "favId", and any other code adds only "resultDesc".
	 */
	public Bundle favorite(String favType, String boardid, String articleid, String favTitle, String favDesc) {
		Bundle bundle = new Bundle();
		String resultCode;
		String resultDesc;
		try {
			JSONObject jsonObject = lc.favorite(favType, boardid, articleid, favTitle, favDesc);
			resultCode = jsonObject.getString("result");
			// Logs the full reply at error level on every call, including successful ones.
			Log.e("favorite", jsonObject.toString());
			bundle.putString("resultCode", resultCode);
			if (resultCode.equals("14")) {
				resultDesc= jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
				// For code 14 the id is read from the "fav_id" key, while the success branch below
				// reads "favId".
				String favId = jsonObject.getString("fav_id");
				bundle.putString("favId", favId);
 			} else if (!resultCode.equals("1")) {
				resultDesc= jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			} else {
				String favId = jsonObject.getString("favId");
				bundle.putString("favId", favId);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * Removes a favorite and reports "resultCode", plus "resultDesc" when the code is not "1".
	 */
	public Bundle deleteFavoriteNew(String reqType, String favId) {
		Bundle bundle = new Bundle();
		String resultCode;
		String resultDesc;
		try {
			JSONObject jsonObject = lc.delFavorite(reqType, favId);
			resultCode = jsonObject.getString("result");
			bundle.putString("resultCode", resultCode);
			if (!resultCode.equals("1")) {
				resultDesc= jsonObject.getString("exception_desc");
				bundle.putString("resultDesc", resultDesc);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * Same request as deleteFavoriteNew but returns only the result code, or "" when the request
	 * or parsing fails.
	 */
	public String deleteFavorite(String reqType, String favId) {
		String result = "";
		try {
			result = lc.delFavorite(reqType, favId).getString("result");
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Searches boards by keyword using a fixed request type; the keys differ from loadHotBoards
	 * ("ChineseName", "EnglishName", "member").
	 */
	public List<BoardBean> searchBoards(String key) {
		List<BoardBean> boardBeans = new ArrayList<BoardBean>();
		try {
			JSONObject jsonObject0 = lc.search("08051", key);
			JSONArray jsonArray = new JSONArray(jsonObject0.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				BoardBean boardBean = new BoardBean();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String BoardsName = jsonObject.getString("ChineseName");
				String BoardsEngName = jsonObject.getString("EnglishName");
				String boardImgUrl = jsonObject.getString("boardImgUrl");
				int currentOnline = jsonObject.getInt("member");
				int boardtotalarticle = jsonObject.getInt("boardtotalarticle");
				int boardID = jsonObject.getInt("boardID");
				int groupFlag = jsonObject.getInt("groupFlag");
				// childBoardNum is read only for group boards (groupFlag 1); every other board
				// keeps 0.
				int childBoardNum = 0;
				if (groupFlag == 1) {
					childBoardNum = jsonObject.getInt("childBoardNum");
				}
				JSONArray boardBMList = new JSONArray(jsonObject.getString("boardBM"));
				List<String> boardBMs = new ArrayList<String>();
				for (int j = 0; j < boardBMList.length(); j++) {
					String boardBM = (String) boardBMList.get(j);
					boardBMs.add(boardBM);
				}
				boardBean.setBoardNameCh(BoardsName);
				boardBean.setBoardNameEn(BoardsEngName);
				boardBean.setOnLineNum(currentOnline);
				boardBean.setThemeNum(boardtotalarticle);
				if (!boardBMs.isEmpty()) {
					boardBean.setModerators(boardBMs.get(0));
				}
				boardBean.setBoardBMs(boardBMs);
				boardBean.setBoardImgUrl(boardImgUrl);
				boardBean.setBoardID(boardID);
				boardBean.setGroupFlag(groupFlag);
				boardBean.setChildBoardNum(childBoardNum);
				boardBeans.add(boardBean);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boardBeans;
	}
	
	/**
	 * Searches users with a fixed request type; opt getters turn any missing field into "" rather
	 * than skipping the user.
	 */
	public ArrayList<MyFriend> searchFriend(String key) {
		ArrayList<MyFriend> friendList = new ArrayList<MyFriend>();
		try {
			JSONObject jsonObject0 = lc.search("08053", key);
			JSONArray jsonArray = new JSONArray(jsonObject0.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				MyFriend friend = new MyFriend();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				friend.setUserID(jsonObject.optString("user_id"));
				friend.setIsOnline(jsonObject.optString("user_status"));
				friend.setIconURL(jsonObject.optString("headimgURL"));
				friend.setNum_userID(jsonObject.optString("numUserId"));
				friendList.add(friend);
			}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friendList;
	}
	
	/**
	 * Always returns a BoardBean, which stays unpopulated if the request or parsing fails before
	 * the setters run.
	 */
	public BoardBean getBoardDetail(String boardName) {
		BoardBean board = new BoardBean();
		try {
			JSONObject jsonObject = lc.queryBoardDetail(boardName);
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			com.umeng.common.Log.e("getBoardDetail-data", dataJsonObject.toString());
			String cnName = dataJsonObject.getString("cnName");
			String enName = dataJsonObject.getString("enName");
			int boardtotalarticle = dataJsonObject.getInt("boardtotalarticle"); //文章数
			int currentNum = dataJsonObject.getInt("currentNum");
			int maxNum = dataJsonObject.getInt("maxNum");
			int boardSub = dataJsonObject.getInt("boardSub"); //主题数
			String boardDES = dataJsonObject.getString("boardDES");
			String boardIMG = dataJsonObject.getString("boardIMG");
			String fav = dataJsonObject.getString("fav");
			String fav_id = dataJsonObject.getString("fav_id");
			JSONArray boardBMList = new JSONArray(dataJsonObject.getString("boardBM"));
			List<String> boardBMs = new ArrayList<String>();
			for (int j = 0; j < boardBMList.length(); j++) {
				String boardBM = (String) boardBMList.get(j);
				boardBMs.add(boardBM);
			}
			board.setBoardNameCh(cnName);
			board.setBoardNameEn(enName);
			board.setBoardImgUrl(boardIMG);
			board.setThemeNum(boardSub);
			board.setArticleNum(boardtotalarticle);
			// Online users are shown as current over maximum, e.g. 12 and 300 give "12/300".
			board.setOnLineMaxNum(currentNum+"/"+maxNum);
			board.setBoardDesc(boardDES);
			if (fav.equals("1")) {
				board.setFav(true);
			} else {
				board.setFav(false);
			}
			board.setFav_id(fav_id);
			// The first moderator name becomes the primary moderator whenever at least one is
			// listed.
			if (boardBMList.length() >= 1) {
				board.setModerators(boardBMs.get(0));
			}
			// The second name becomes the vice moderator only when exactly two are listed; with
			// three or more, no vice moderator is set.
			if (boardBMList.length() == 2) {
				board.setViceWebmaster(boardBMs.get(1));
			}
			board.setBoardBMs(boardBMs);
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return board;
	}
	
}
