/*
 * Shows a ranking screen with five tabs (weekly hot, best, taste, environment and service), each a
 * fragment registered through TabsAdapter with the TabHost and the LazyViewPager. Checking a radio
 * button selects a tab by tag. Selecting a page checks the matching button and calls
 * loadAnimation, which slides an underline image under the chosen title and scrolls the title
 * strip. go and back compute the underline's new x offset from its previous offset, the slot width
 * position_one and the screen width sw; when the underline would leave the screen, they shift the
 * title strip instead. loadAnimation then stores the new offsets, so each move starts from where
 * the last one ended.
 */
package com.talmeria.main.zmit2.comment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.fragment.BestFragment;
import com.talmeria.main.zmit2.comment.fragment.EnvironmentFragment;
import com.talmeria.main.zmit2.comment.fragment.ServiceFragment;
import com.talmeria.main.zmit2.comment.fragment.TasteFragment;
import com.talmeria.main.zmit2.comment.fragment.WeeklyHotFragment;
import com.talmeria.main.zmit2.view.LazyViewPager;
import com.talmeria.util.TabsAdapter;

public class SortActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * These tags name the tabs, select them from the radio group and are what onSaveInstanceState
     * stores.
     */
    private static final String TAB_WEEKLYHOT = "HOT_FRAGMENT";
    private static final String TAB_BEST = "BEST_FRAGMENT";
    private static final String TAB_TASTE = "TASTE_FRAGMENT";
    private static final String TAB_ENVIRNMENT = "ENVIRNMENT_FRAGMENT";
    private static final String TAB_SERVICE = "SERVICE_FRAGMENT";
    private LinearLayout ll_rank_back; // 返回键
    private TextView titleTv;
    private View v;
    private LazyViewPager mViewPager;
    private RadioGroup mTabButtonGroup;
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private HorizontalScrollView HSV;
    // 下面滑动线
    private ImageView ivBottomLine = null;
    /**
     * Screen width in pixels, read once in onCreate; go compares the underline's right edge
     * against it.
     */
    private int sw;
    private int currIndex = 0;// 当前页卡编号
    /**
     * Width in pixels of one title slot and of the underline, set from 80dp in initTabBottomLine.
     */
    private int position_one;// 两个相邻页面的偏移量

    /**
     * Copied from position_nowpic after each move; go and back measure the next move from it.
     */
    private int position_prepic;// 每次滑动前保存图片本身的当前位置

    /**
     * Copied from position_nowtit after each move; go subtracts from it and back adds to it.
     */
    private int position_pretit;// 每次滑动前保存标题摇晃幅度

    private int position_nowpic;// 保存滑动后图片的当前位置

    private int position_nowtit;// 保存滑动后标题摇晃的幅度

    /**
     * How far a move overshoots the screen edge, which is the amount the title strip is shifted.
     */
    private int position_xpic;// 标题摇晃的最大实际幅度（用于小屏幕标题控制）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paihang);
        // sw must be known before any page change reaches go.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sw = dm.widthPixels;
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        titleTv = (TextView) findViewById(R.id.title_sort);
        titleTv.setText("排行榜");
        // Sets up the underline before the pager can report a page change.
        initTabBottomLine();
        ll_rank_back = (LinearLayout) findViewById(R.id.ll_rank_back);
        ll_rank_back.setOnClickListener(this);

        mTabButtonGroup = (RadioGroup) findViewById(R.id.paihang_button_group);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup before tabs are added to it.
        mTabHost.setup();

        mViewPager = (LazyViewPager) findViewById(R.id.paihang_pager);
        HSV = (HorizontalScrollView) findViewById(R.id.ph_hsv);
        // Consuming every touch stops the user from scrolling the title strip, so only
        // smoothScrollTo in loadAnimation moves it and it stays in line with the stored offsets.
        HSV.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                return true;
            }
            
        });

		// The order of the addTab calls fixes the page indices 0 to 4 that onPageSelected maps
		// back to radio buttons.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_WEEKLYHOT)
                                    .setIndicator(TAB_WEEKLYHOT),
                            WeeklyHotFragment.class,
                            null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BEST).setIndicator(TAB_BEST),
                            BestFragment.class,
                            null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TASTE)
                                    .setIndicator(TAB_TASTE),
                            TasteFragment.class,
                            null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_ENVIRNMENT)
                                    .setIndicator(TAB_ENVIRNMENT),
                            EnvironmentFragment.class,
                            null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_SERVICE)
                                    .setIndicator(TAB_SERVICE),
                            ServiceFragment.class,
                            null);

        // Reselects the tab stored by onSaveInstanceState after the activity is recreated.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_week:
                        mTabHost.setCurrentTabByTag(TAB_WEEKLYHOT);
                        break;
                    case R.id.tab_best:
                        mTabHost.setCurrentTabByTag(TAB_BEST);
                        break;
                    case R.id.tab_taste:
                        mTabHost.setCurrentTabByTag(TAB_TASTE);
                        break;
                    case R.id.tab_enviroment:
                        mTabHost.setCurrentTabByTag(TAB_ENVIRNMENT);
                        break;
                    case R.id.tab_service:
                        mTabHost.setCurrentTabByTag(TAB_SERVICE);
                        break;

                    default:
                        break;
                }
            }
        });

        // Checking a radio button here also fires the group listener above, which selects the tab
        // with the same tag.
        mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                    	((RadioButton) findViewById(R.id.tab_week)).setChecked(true);
                        break;
                    case 1:
                    	((RadioButton) findViewById(R.id.tab_best)).setChecked(true);
                        break;
                    case 2:
                    	((RadioButton) findViewById(R.id.tab_taste)).setChecked(true);
                        break;
                    case 3:
                    	((RadioButton) findViewById(R.id.tab_enviroment)).setChecked(true);
                        break;
                    case 4:
                    	((RadioButton) findViewById(R.id.tab_service)).setChecked(true);
                        break;
                    default:
                        break;
                }
                // The underline moves after the button is checked, with currIndex still holding
                // the page being left.
                loadAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }
    
    private void initTabBottomLine() {
        float dens = this.getResources().getDisplayMetrics().density;
        // Slot width in pixels from 80dp: at density 2.0, 80*2.0+0.3 = 160.3, truncated to 160; at
        // density 1.5 it is 120.
        int len = (int) (80 * dens + 0.3f);
        ivBottomLine = (ImageView) findViewById(R.id.paihang_bottom_line);

        position_one = len;

        position_prepic = 0;
        position_pretit = 0;
        position_nowpic = 0;
        position_nowtit = 0;
        position_xpic = 0;

        ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
        lp.width = position_one;
        // The underline is 4 pixels high.
        lp.height = 4;
        ivBottomLine.setLayoutParams(lp);
    }
    
    /**
     * Moving right by d pages calls go with d+1, and moving left calls back with d; for example,
     * page 1 to page 3 is go(3, 3) and page 4 to page 1 is back(3). When position equals currIndex
     * no helper runs, so the line stays where it is.
     */
    private void loadAnimation(int position) {
        ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
        switch (position) {
            case 0:
                if (currIndex == 1) {

                    back(1);
                } else if (currIndex == 2) {

                    back(2);
                } else if (currIndex == 3) {

                    back(3);
                } else if (currIndex == 4) {

                    back(4);
                }
                lp.width = position_one;
                break;
            case 1:
                if (currIndex == 0) {
                    go(2, position);
                } else if (currIndex == 2) {

                    back(1);
                } else if (currIndex == 3) {

                    back(2);
                } else if (currIndex == 4) {

                    back(3);

                }
                lp.width = position_one;
                break;
            case 2:
                if (currIndex == 0) {

                    go(3, position);
                } else if (currIndex == 1) {

                    go(2, position);
                } else if (currIndex == 3) {

                    back(1);
                } else if (currIndex == 4) {

                    back(2);
                }
                lp.width = position_one;
                break;
            case 3:
                if (currIndex == 0) {

                    go(4, position);
                } else if (currIndex == 1) {

                    go(3, position);
                } else if (currIndex == 2) {

                    go(2, position);
                } else if (currIndex == 4) {

                    back(1);
                }
                lp.width = position_one;
                break;
            case 4:

                if (currIndex == 0) {
                    go(5, position);
                } else if (currIndex == 1) {
                    go(4, position);
                } else if (currIndex == 2) {
                    go(3, position);
                } else if (currIndex == 3) {
                    go(2, position);
                }
                lp.width = position_one;
                break;
        }
        // The animation must be built from the old offset before position_prepic is overwritten
        // with the new one on the next line.
        Animation animation = new TranslateAnimation(position_prepic, position_nowpic, 0, 0);
        position_prepic = position_nowpic;
        position_pretit = position_nowtit;
        currIndex = position;
        // A TranslateAnimation does not move the view itself, so fill-after keeps the line drawn
        // at the end offset, which is where the next animation starts.
        animation.setFillAfter(true);
        animation.setDuration(300);
        ivBottomLine.startAnimation(animation);
        // go subtracts from position_nowtit and back adds to it, so its negation is the scroll x:
        // after a shift of 80 it is -80 and the strip scrolls to x 80.
        HSV.smoothScrollTo(-position_nowtit, 0);
    }
    /**
     * count is one more than the pages moved, so position_prepic + position_one * count is the
     * right edge of the target slot. For example, with position_one 160 and sw 720, starting from
     * page 0: going to page 2 is go(3), and 480 fits, so the line moves to 320. Going to page 4 is
     * go(5), and 800 exceeds 720 by 80, so the line stops at 720 - 160 = 560 and the strip shifts
     * by 80.
     */
    private void go(int count, int position) {

        if (position_prepic + position_one * count > sw) {
            position_xpic = position_prepic + position_one * count
                            - sw;
            if (position == 5) {
                position_nowpic = sw - position_one * 2;
            } else {
                position_nowpic = sw - position_one;
            }
            position_nowtit = position_pretit - position_xpic;
        } else {
            position_nowpic = position_prepic + position_one
                              * (count - 1);
        }
    }

    /**
     * count is the number of pages moved. If the target slot would start left of 0, the line stops
     * at 0 and the strip offset gains the shortfall. For example, from 560 moving four pages left
     * gives 560 - 640 = -80, so the line goes to 0 and the strip offset gains 80.
     */
    private void back(int count) {
        if (position_prepic - position_one * count < 0) {

            position_xpic = position_one * count - position_prepic;
            position_nowpic = 0;
            position_nowtit = position_pretit + position_xpic;
        } else {
            position_nowpic = position_prepic - position_one * count;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current tab tag for the restore in initView.
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back entry closes the ranking screen.
            case R.id.ll_rank_back: // 回到发现
                finish();
                break;

            default:
                break;
        }
    }
}
