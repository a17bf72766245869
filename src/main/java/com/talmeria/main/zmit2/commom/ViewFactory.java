/*
 * Builds and fills list-row views for boards, board groups, articles and clubs from bean data,
 * following the convertView recycling pattern of list adapters. Each method inflates its layout
 * only when convertView is null and keeps a ViewHolder with the found child views in the view's
 * tag. On reuse it takes the holder back from the tag before writing the bean's fields. Images go
 * through AppApplication.imageDownloader with a placeholder resource, or the placeholder is set
 * directly when there is no URL. The instance from getInstance holds the thumbnail size computed
 * once from the screen width for the three-picture rows.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.model.StaticString;

/**
 * ViewHolder is one class for every layout, so a recycled convertView must come from the same
 * method that now fills it; holder fields that another method never looked up stay null.
 */
public class ViewFactory {
    /**
     * Shared instance created lazily; the constructor is public as well, so separate instances can
     * also be made.
     */
    private static ViewFactory viewFactory = null;
    /**
     * Width in pixels of each of the three thumbnails in getThreePicView; height keeps a 4:3 ratio
     * to it.
     */
    private int width;
    private int height;

    public static ViewFactory getInstance() {
        // Created on the first call and returned on later ones; SCREEN_WIDTH is read only at
        // construction, so later changes to it do not resize thumbnails.
        if (viewFactory == null) {
            viewFactory = new ViewFactory();
        }
        return viewFactory;
    }

    public ViewFactory() {
        // Screen width less 20 and 50 pixels, split in three; e.g. SCREEN_WIDTH 1080 gives (1080 -
        // 70) / 3 = 336 and height (int)(336 × 0.75) = 252. Integer division drops any remainder.
        width = (StaticString.SCREEN_WIDTH - 20 - 50) / 3;
        height = (int) (width * 0.75);
    }

    //热门推荐的标题
    public View getHotTitleView(Context context, View convertView, String title) {
        // Single-TextView header row; on reuse only the text is rewritten.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_hot_recommended_item_title, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_hot_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(title);
        return convertView;
    }

    //版面的view
    public View getBoardView(Context context, View convertView, BoardBean boardBean) {
        // Board row holding the picture, favorite button, names, moderators, online count and
        // article count.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_item, null);
            holder.imgOne = (ImageView) convertView.findViewById(R.id.img);
            holder.imgTwo = (ImageView) convertView.findViewById(R.id.btn_favorite);
            holder.boardNameCh = (TextView) convertView.findViewById(R.id.tv_board_name_ch);
            holder.boardNameEn = (TextView) convertView.findViewById(R.id.tv_board_name_en);
            holder.moderators = (TextView) convertView.findViewById(R.id.tv_moderators);
            holder.onLineNum = (TextView) convertView.findViewById(R.id.tv_online_num);
            holder.themeNum = (TextView) convertView.findViewById(R.id.tv_theme_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.boardNameCh.setText(boardBean.getBoardNameCh());
        holder.boardNameEn.setText(boardBean.getBoardNameEn());
        holder.moderators.setText(boardBean.getModerators());
        // The online and article counts are shown after fixed Chinese labels.
        holder.onLineNum.setText("在线人数：" + boardBean.getOnLineNum());
        holder.themeNum.setText("文章总数：" + boardBean.getThemeNum());

        // The favorite icon is set in both branches on every call, so a recycled row never keeps
        // the previous board's state.
        if (boardBean.isFav()) {
            holder.imgTwo.setImageResource(R.drawable.zmit_favorite);
        } else {
            holder.imgTwo.setImageResource(R.drawable.zmit_cabcel_favorite);
        }

        // A non-empty URL is downloaded with the square placeholder as fallback; an empty one sets
        // the placeholder directly, which also replaces a picture left from a recycled row.
        if (boardBean.getBoardImgUrl().length() > 0) {
            AppApplication.imageDownloader.download(boardBean.getBoardImgUrl(), holder.imgOne, R.drawable.zmit_default_fangxingpic);
        } else {
            holder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
        }

        return convertView;
    }

    //版面的view
    public View getGroupBoardView(Context context, View convertView, BoardBean boardBean) {
        // Group rows inflate a different layout from getBoardView and bind only the two names,
        // child-board count and picture, so their convertViews cannot be swapped with board rows.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_item_other, null);
            holder.imgOne = (ImageView) convertView.findViewById(R.id.img);
            holder.boardNameCh = (TextView) convertView.findViewById(R.id.tv_board_name_ch);
            holder.boardNameEn = (TextView) convertView.findViewById(R.id.tv_board_name_en);
            holder.childBoardNum = (TextView) convertView.findViewById(R.id.tv_child_board_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.boardNameCh.setText(boardBean.getBoardNameCh());
        holder.boardNameEn.setText(boardBean.getBoardNameEn());
        // Concatenating with "" produces a String, so setText always receives text.
        holder.childBoardNum.setText("" + boardBean.getChildBoardNum());

        if (boardBean.getBoardImgUrl().length() > 0) {
            AppApplication.imageDownloader.download(boardBean.getBoardImgUrl(), holder.imgOne, R.drawable.zmit_default_board_group);
        } else {
            holder.imgOne.setImageResource(R.drawable.zmit_default_board_group);
        }

        return convertView;
    }

    //列表下面的文章view
    public View getBoardArticleNomalView(Context context, View convertView, ArticleBean articleBean) {
        // Article row for a board list; the title gets leading icons for the pinned state (attflag
        // "1") and for flagType "1", "2" or "3".
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_article1, null);
            holder.imgOne = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.writer = (TextView) convertView.findViewById(R.id.tv_writer);
            holder.postTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.replyAndReading = (TextView) convertView.findViewById(R.id.tv_reply_and_read);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imgM = (ImageView) convertView.findViewById(R.id.iv_m);
            holder.imgG = (ImageView) convertView.findViewById(R.id.iv_g);
            holder.imgMG = (ImageView) convertView.findViewById(R.id.iv_mg);
            holder.imgTu = (ImageView) convertView.findViewById(R.id.iv_tu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String flagType = articleBean.getFlagtype();
        // Seven-character text whose ranges the image spans replace: indices 0–3 "icon", 4 a
        // space, 5–6 "tu".
        String text = "icon tu";

        // getAttflag must be non-null here, while flagType is compared through "1".equals(...) and
        // may be null. Pinned articles always show the pin image.
        if (articleBean.getAttflag().equals("1")) {
            //置顶
            Bitmap zhiding = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_zhiding_tu);
            ImageSpan span = new ImageSpan(context, zhiding);
            SpannableString spannableString = new SpannableString(text);
            if ("1".equals(flagType)) {
                Bitmap g = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_g);
                ImageSpan is = new ImageSpan(context, g);
                // With a flag type, the pin image replaces "tu" (5–7) and the flag image replaces
                // "icon" (0–4), leaving the space at index 4 between the two images.
                spannableString.setSpan(span, 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(is, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("2".equals(flagType)) {
                Bitmap m = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m);
                ImageSpan is = new ImageSpan(context, m);
                spannableString.setSpan(span, 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(is, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("3".equals(flagType)) {
                Bitmap m_g = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m_g);
                ImageSpan is = new ImageSpan(context, m_g);
                spannableString.setSpan(span, 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(is, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // With no recognized flag type, the pin image covers all 7 characters and shows as
                // a single icon.
                spannableString.setSpan(span, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.title.setText(spannableString);
            // Two spaces and the title follow the icons, e.g. "[flag] [pin]  Title".
            holder.title.append("  " + articleBean.getTitle());
        } else {
            SpannableString spannableString = new SpannableString(text);
            if ("1".equals(flagType)) {
                Bitmap g = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_g);
                ImageSpan is = new ImageSpan(context, g);
                // Unpinned rows with a flag type show only that image over the whole
                // seven-character text.
                spannableString.setSpan(is, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("2".equals(flagType)) {
                Bitmap m = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m);
                ImageSpan is = new ImageSpan(context, m);
                spannableString.setSpan(is, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("3".equals(flagType)) {
                Bitmap m_g = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m_g);
                ImageSpan is = new ImageSpan(context, m_g);
                spannableString.setSpan(is, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Null marks "no icon", so the branch below sets the plain title without the
                // placeholder text.
                spannableString = null;
            }
            if (spannableString == null) {
                holder.title.setText(articleBean.getTitle());
            } else {
                holder.title.setText(spannableString);
                holder.title.append("  " + articleBean.getTitle());
            }
        }

        holder.writer.setText(articleBean.getWriter());
        holder.postTime.setText(articleBean.getPostTime());
        holder.replyAndReading.setText(articleBean.getReplyAndReading());
        // Avatar: downloaded when the writer image URL is non-empty, otherwise the default head
        // picture is set directly.
        if (articleBean.getWriterImg().length() > 0) {
            AppApplication.imageDownloader.download(articleBean.getWriterImg(), holder.imgOne, R.drawable.zmit_head);
        } else {
            holder.imgOne.setImageResource(R.drawable.zmit_head);
        }
        return convertView;
    }

    //版面置顶帖子的view
    public View getBoardArticleTopView(Context context, View convertView, ArticleBean articleBean) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_article_top_view, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the title is bound in this layout, with no icon spans.
        holder.title.setText(articleBean.getTitle());
        return convertView;
    }

    //俱乐部的view
    public View getClubView(Context context, View convertView, ClubBean clubBean) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_club, null);
            holder.imgOne = (ImageView) convertView.findViewById(R.id.ivClub);
            holder.clubNameCh = (TextView) convertView.findViewById(R.id.tvName);
            holder.clubNameEn = (TextView) convertView.findViewById(R.id.tvNameEn);
            holder.clubIntro = (TextView) convertView.findViewById(R.id.tvDesc);
            holder.moderators = (TextView) convertView.findViewById(R.id.tvClubManager);
            holder.clubMemberNum = (TextView) convertView.findViewById(R.id.tvMember);
            holder.clubPostNum = (TextView) convertView.findViewById(R.id.tvArticle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.clubNameCh.setText(clubBean.getClubNameCh());
        holder.clubNameEn.setText(clubBean.getClubNameEn());
        holder.clubIntro.setText(clubBean.getClubIntro());
        // Moderators get a fixed label prefix; member and post counts become strings through
        // concatenation with "".
        holder.moderators.setText("版主：" + clubBean.getClubModerators());
        holder.clubMemberNum.setText("" + clubBean.getClubMemberNum());
        holder.clubPostNum.setText("" + clubBean.getClubPostNum());

        // Same URL check as the board rows, using the square placeholder.
        if (clubBean.getClubImg().length() > 0) {
            AppApplication.imageDownloader.download(clubBean.getClubImg(), holder.imgOne, R.drawable.zmit_default_fangxingpic);
        } else {
            holder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
        }
        return convertView;
    }

    //有一张图片的view
    public View getOnePicView(Context context, View convertView, ArticleBean articleBean) {
        ViewHolder holderOne;
        if (convertView == null) {
            holderOne = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_one_pic, null);
            holderOne.title = (TextView) convertView.findViewById(R.id.tv_title);
            holderOne.writer = (TextView) convertView.findViewById(R.id.tv_writer);
            holderOne.boardNameCh = (TextView) convertView.findViewById(R.id.tv_board_name);
            holderOne.replyAndReading = (TextView) convertView.findViewById(R.id.tv_reply_and_reading);
            holderOne.imgOne = (ImageView) convertView.findViewById(R.id.img_url);
            convertView.setTag(holderOne);
        } else {
            holderOne = (ViewHolder) convertView.getTag();
        }
        holderOne.title.setText(articleBean.getTitle());
        holderOne.writer.setText(articleBean.getWriter());
        // The article's board name goes into the boardNameCh field that board rows use for the
        // Chinese name.
        holderOne.boardNameCh.setText(articleBean.getBoardName());
        holderOne.replyAndReading.setText(articleBean.getReplyAndReading());

        // A count of 0 sets the placeholder without reading picList; otherwise only the first
        // entry of picList is shown, cast to String.
        if (articleBean.getPicNum() == 0) {
            holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
        } else {
            AppApplication.imageDownloader.download((String) articleBean.getPicList().get(0), holderOne.imgOne, R.drawable.listview_default_pic);
        }

        return convertView;
    }

    //有三张图片的view
    public View getThreePicView(Context context, View convertView, ArticleBean articleBean) {

        ViewHolder holderThree;
        if (convertView == null) {
            holderThree = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_three_pic, null);
            holderThree.title = (TextView) convertView.findViewById(R.id.tv_title);
            holderThree.writer = (TextView) convertView.findViewById(R.id.tv_writer);
            holderThree.boardNameCh = (TextView) convertView.findViewById(R.id.tv_board_name);
            holderThree.replyAndReading = (TextView) convertView.findViewById(R.id.tv_reply_and_reading);
            holderThree.imgOne = (ImageView) convertView.findViewById(R.id.img_one);
            holderThree.imgTwo = (ImageView) convertView.findViewById(R.id.img_two);
            holderThree.imgThree = (ImageView) convertView.findViewById(R.id.img_three);
            convertView.setTag(holderThree);
        } else {
            holderThree = (ViewHolder) convertView.getTag();
        }
        holderThree.title.setText(articleBean.getTitle());
        holderThree.writer.setText(articleBean.getWriter());
        holderThree.boardNameCh.setText(articleBean.getBoardName());
        holderThree.replyAndReading.setText(articleBean.getReplyAndReading());

        // The size is set on each bind from the width and height computed in the constructor, so
        // all three thumbnails match, e.g. 336×252 px on a 1080 px screen.
        LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(width, height);
        holderThree.imgOne.setLayoutParams(paramsImg);

        // imgTwo and imgThree share one params object with a 15 px left margin, which spaces them
        // after imgOne.
        LinearLayout.LayoutParams paramsImg1 = new LinearLayout.LayoutParams(width, height);
        paramsImg1.setMargins(15, 0, 0, 0);
        holderThree.imgTwo.setLayoutParams(paramsImg1);
        holderThree.imgThree.setLayoutParams(paramsImg1);

        // Reads picList entries 0, 1 and 2 without checking picNum, so the list must hold at least
        // three entries.
        AppApplication.imageDownloader.download((String) articleBean.getPicList().get(0), holderThree.imgOne, R.drawable.listview_default_pic);
        AppApplication.imageDownloader.download((String) articleBean.getPicList().get(1), holderThree.imgTwo, R.drawable.listview_default_pic);
        AppApplication.imageDownloader.download((String) articleBean.getPicList().get(2), holderThree.imgThree, R.drawable.listview_default_pic);

        return convertView;
    }

    //没有图片的view
    public View getNoPicView(Context context, View convertView, ArticleBean articleBean) {
        // Text-only article row: title, writer, board name and reply/read text.
        ViewHolder holderNo;
        if (convertView == null) {
            holderNo = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_no_pic, null);
            holderNo.title = (TextView) convertView.findViewById(R.id.tv_title);
            holderNo.writer = (TextView) convertView.findViewById(R.id.tv_writer);
            holderNo.boardNameCh = (TextView) convertView.findViewById(R.id.tv_board_name);
            holderNo.replyAndReading = (TextView) convertView.findViewById(R.id.tv_reply_and_reading);
            convertView.setTag(holderNo);
        } else {
            holderNo = (ViewHolder) convertView.getTag();
        }
        holderNo.title.setText(articleBean.getTitle());
        holderNo.writer.setText(articleBean.getWriter());
        holderNo.boardNameCh.setText(articleBean.getBoardName());
        holderNo.replyAndReading.setText(articleBean.getReplyAndReading());

        return convertView;
    }

    public View getNoPicViewNew(Context context, View convertView, ArticleBean articleBean) {
        // Like getNoPicView but with its own layout and no reply/read field; holders from the two
        // methods are not interchangeable because this one never sets replyAndReading.
        ViewHolder holderNo;
        if (convertView == null) {
            holderNo = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_no_pic_new, null);
            holderNo.title = (TextView) convertView.findViewById(R.id.tv_title);
            holderNo.writer = (TextView) convertView.findViewById(R.id.tv_writer);
            holderNo.boardNameCh = (TextView) convertView.findViewById(R.id.tv_board_name);
            convertView.setTag(holderNo);
        } else {
            holderNo = (ViewHolder) convertView.getTag();
        }
        holderNo.title.setText(articleBean.getTitle());
        holderNo.writer.setText(articleBean.getWriter());
        holderNo.boardNameCh.setText(articleBean.getBoardName());
        return convertView;
    }

    /**
     * Union of the child views used by every layout above; each method fills only the fields its
     * layout has, and the rest stay null.
     */
    public class ViewHolder {
        //版面
        TextView boardNameCh;
        TextView boardNameEn;
        TextView moderators;
        TextView onLineNum;
        TextView themeNum;
        TextView childBoardNum;

        //俱乐部
        TextView clubNameCh;
        TextView clubNameEn;
        TextView clubIntro;
        TextView clubMemberNum;
        TextView clubPostNum;

        // 公用
        TextView title;
        TextView writer;
        TextView postTime;
        TextView replyAndReading;
        ImageView imgM;
        ImageView imgG;
        ImageView imgMG;
        ImageView imgTu;
        ImageView imgOne;
        ImageView imgTwo;
        ImageView imgThree;
    }
}
