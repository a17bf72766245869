/*
 * Lets the user pick one tag for a shop, either a dish or an environment as chosen by the "type"
 * extra, from a grid filled from the server, and returns it to the caller. onCreate starts a
 * background thread running loadData, which fetches the tags for type and shop_id, fills
 * dataListMore and posts message 0. handler then creates or refreshes the adapter on the main
 * thread, dismisses the loading dialog and shows any error left in mWSError. Tapping a grid item
 * returns its text under "disname" and finishes. input opens a dialog for a custom entry, limited
 * by MaxLengthWatcher, and stores it in StaticString.newInput.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.InfoChoiceAdapter;
import com.talmeria.main.zmit2.bean.ImageBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品选择和封面环境选择 页面
 */
public class InfoChoiceActivity extends MBaseActivity {
    private GridView gridView;
    private ImageBean bean;
    private InfoChoiceAdapter adapter;
    private TextView title;
    /**
     * Replaced by the "type" extra in onCreate, so it is null whenever the caller sent no type.
     */
    private String type = "dish";
    private RelativeLayout back;
    private LogicProxy lc = new LogicProxy();

    /**
     * Public and static, so every instance shares it; each onCreate overwrites it with the
     * "disName" extra.
     */
    public static String disName = "";
    private JSONArray jsonArrayGroup = null;
    private WSError mWSError = null;
    private List<String> datas;
   
    private TipsFactory tipsFactory;//加载菜单对话框
    private Thread myThread =null;
    private ArrayList<String> dataListMore;// 保存用户输出的列表
    private int shop_id;
    /**
     * super.onCreate is called last, after the layout, click handlers and loader thread are
     * already set up, so MBaseActivity's own onCreate work runs after all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_infochoice);
        tipsFactory=TipsFactory.getInstance();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        disName = intent.getStringExtra("disName");
        shop_id = intent.getIntExtra("id", 0);
        title = (TextView) findViewById(R.id.title);
        // Only "dish" and "env" set a title; any other value keeps the layout's default text.
        if (type != null) {
            if (type.equals("dish")) {
                title.setText("菜品选择");
            } else if (type.equals("env")) {
                title.setText("环境选择");
            }
        }
        gridView = (GridView) findViewById(R.id.choice);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The tapped cell is marked as chosen before the screen closes.
                TextView textView = ((TextView) arg1
                        .findViewById(R.id.choice_item));
                textView.setBackgroundResource(R.drawable.ischoice_yes);
                textView.setTextColor(Color.RED);
                Intent intent = new Intent();
                intent.putExtra("disname",
                        (String) arg0.getAdapter().getItem(arg2));
                // The chosen text goes back under "disname" with result code 0, and the screen
                // closes straight away.
                setResult(0, intent);
                finish();
            }
        });
        // The tag request runs off the main thread; results reach the UI only through handler.
        new Thread() {
            public void run() {
                loadData();
            }
        }.start();
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        super.onCreate(savedInstanceState);
    }

    public void input() {
        View view = LayoutInflater.from(InfoChoiceActivity.this).inflate(
                R.layout.input, null);
        final Dialog dialog = new Dialog(InfoChoiceActivity.this,
                R.style.NOBackGroundDialog);
        dialog.setContentView(view);
        dialog.show();
        Button cancel = (Button) view.findViewById(R.id.button1);
        Button yes = (Button) view.findViewById(R.id.dianlog_yes);
        TextView null_tv = (TextView) view.findViewById(R.id.null_tv);
        final EditText et = (EditText) view.findViewById(R.id.input_et);
        // The dialog's heading and hint follow type the same way the screen title does.
        if (type.equals("dish")) {
            null_tv.setText("添加菜品");
            et.setHint("输入菜品");
        } else if (type.equals("env")) {
            null_tv.setText("添加环境");
            et.setHint("输入环境");
        }
        // Entries are capped at 20 units, where an ASCII character counts 1 and any other counts
        // 2.
        et.addTextChangedListener(new MaxLengthWatcher(20, et));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only a completely empty entry is rejected; text made only of spaces is accepted.
                if (et.getText().toString().equals("")) {
                    showShortToast("请编辑内容");
                } else {
                    // The entry leaves this screen only through StaticString.newInput, since this
                    // path calls no setResult before finishing.
                    StaticString.newInput = et.getText().toString();
                    dataListMore.add(et.getText().toString());
                    adapter.refresh(dataListMore);
                    dialog.dismiss();
                    finish();
                }

            }
        });
    }
    
    /**
     * 读取数据
     */
    public void loadData() {
        // A fresh list on every load, so a reload replaces the tags instead of appending; handler
        // reads this field afterwards.
        dataListMore = new ArrayList<String>();
        mWSError = null;
        try {
            JSONObject json = lc.requestTag("getTags", type, shop_id);
            String dataString = json.getString("data");
            // A "data" value of the text "null" or an empty string is treated as no tags and
            // reported as a WSError with code 2.
            if (dataString.equals("null") || dataString.equals("")) {
                throw new WSError("NO DATA", 2);
            }
            jsonArrayGroup = new JSONArray(dataString);
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
                // Tags whose name is an empty string are skipped.
                if(!jsonObject.getString("tag_name").equals("")){
                    dataListMore.add(jsonObject.getString("tag_name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), 1);

        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), 1);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }
        // This is sent whether or not loading failed, so the loading dialog is always dismissed.
        // The error is kept in mWSError and shown by the handler.
        handler.sendEmptyMessage(0);
    }
    //消息通知加载UI
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // The first message builds the adapter and attaches it to the grid; later ones
                    // only refresh it with the new list.
                    if (adapter == null) {
                        adapter = new InfoChoiceAdapter(
                                InfoChoiceActivity.this, dataListMore,
                                handler);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.refresh(dataListMore);
                    }

                    tipsFactory.dismissLoadingDialog();//移除加载图标
                    // mWSError was set by loadData before message 0 was sent, so a failed load
                    // still leaves an adapter in place, possibly empty or partly filled, and shows
                    // the error as a toast.
                    if (mWSError != null) {
                        showShortToast(mWSError.getTip(InfoChoiceActivity.this));
                    }
                    break;
                
            }
        }

    };
    /*
     * 限制输入长度（非ASCII字符按2个计）
     */
    public class MaxLengthWatcher implements TextWatcher {

        /**
         * Length limit in units, where an ASCII character counts 1 and any other counts 2.
         */
        private int maxLen = 0;
        private EditText editText = null;

        public MaxLengthWatcher(int maxLen, EditText editText) {
            this.maxLen = maxLen;
            this.editText = editText;
        }

        public void afterTextChanged(Editable arg0) {
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // The selection is read before the text is changed so the cursor can be put back one
            // place left of where the extra character was typed.
            int editStart = editText.getSelectionStart();
            int editEnd = editText.getSelectionEnd();
            String temp = arg0.toString();
            int count = 0;
            int dindex = 0;
            // Stops as soon as count passes maxLen, so long text is not scanned to the end; with
            // maxLen 20, ten Chinese characters give 20 and pass, and an eleventh gives 22.
            for (; count <= maxLen && dindex < temp.length(); dindex++) {
                // Characters below 128 count 1, all others count 2.
                if (temp.charAt(dindex) < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }

            }
            // When over the limit, a toast shows, the characters from one before the selection
            // start to the selection end are deleted (the character just typed when the cursor is
            // collapsed), the text is set again and the cursor goes back to editStart - 1.
            if (count > maxLen) {
                ToastUtil.showShortToast(InfoChoiceActivity.this,
                        "最多10个汉字或20个英文字符!");
                editText.getText().delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                editText.setText(arg0.toString());
                editText.setSelection(tempSelection);
            }
        }

    }
}
