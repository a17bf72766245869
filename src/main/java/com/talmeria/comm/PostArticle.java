/*
 * Screen for composing a new post, a reply or an edit, with the mode taken from the global
 * StaticString.POST_FLAG (1, 2 or 3) and the starting data from the launching intent's extras.
 * Submitting hides the keyboard, shows a progress dialog and runs postArt on a new thread. postArt
 * calls LogicProxy, reduces the JSON reply to a result code and message, and posts them to
 * mHandler, which picks a managed dialog on the UI thread through processLoginData. Dialog 1 sets
 * an activity result and finishes; dialog 2 leaves the editor open. Leaving by the back key or
 * back button asks for confirmation when there is unsent text.
 */
package com.talmeria.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class PostArticle extends Activity
{

    private Button         donepostAticle = null;
    private Intent         intent         = null;
    private Bundle         bundle         = null;
    /**
     * A value of 1 from the extras shows the title as read-only text and judges unsaved changes
     * against the CONTENT extra instead of against emptiness.
     */
    private int            huifu          = 0;
    private LogicProxy     lc             = new LogicProxy();
    private EditText       articleTitle   = null;
    private TextView       articleTitle1  = null;
    private EditText       articleContent = null;
    /**
     * Read by onCreateDialog and onPrepareDialog, so both must be set before showDialog(1) or
     * showDialog(2) is called.
     */
    private String         dialogTitle    = null;
    private String         dialogMessage  = null;
    private String         text           = null;
    private String         name           = null;
    /**
     * Written on the posting thread when the request fails and cleared by mHandler, so each
     * submission starts without a stale error.
     */
    private WSError        mWSError       = null;
    private int            reId;
    private String         title;
    private String         content;
    private int            board_id;
    private ProgressDialog mProgressDialog=null;
    /**
     * Created on the UI thread, so postArt's message is handled there even though postArt runs on
     * a worker thread.
     */
    private Handler        mHandler                  = new Handler()
                                                     {
                                                         @Override
                                                         public void handleMessage( Message msg )
                                                         {
                                                             // Drops a result that arrives after the activity
                                                             // began closing, so no dialog is shown on a
                                                             // finishing window.
                                                             if ( isFinishing() )
                                                             {
                                                                 return;
                                                             }
                                                             mWSError=null;
                                                             mProgressDialog.dismiss();
                                                             Bundle bdl = msg.getData();
                                                             int retCode = bdl.getInt( "resultCode" );
                                                             String faildesc = bdl.getString( "faildesc" );
                                                             processLoginData( retCode, faildesc);
                                                         }
                                                     };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.postarticle );
        setInit();
        getTitleEditViewDate();
        getContentEditViewDate();
    }

    private void setInit()
    {
        donepostAticle = ( Button ) findViewById( R.id.buttonComm );
        articleTitle = ( EditText ) findViewById( R.id.articleTitle );
        articleTitle1 = ( TextView ) findViewById( R.id.articleTitle1 );
        articleContent = ( EditText ) findViewById( R.id.articleContent );
        TextView tView=(TextView)findViewById(R.id.titleContent);
        tView.setText(this.getString(R.string.postArticle));
        donepostAticle.setVisibility( View.VISIBLE );
        intent = getIntent();
        bundle = intent.getExtras();
        // Index into the boardID list, used only for a new post.
        int postion = bundle.getInt( "position" );
        huifu = bundle.getInt( "huifu" );

        if ( huifu == 1 )
        {
            articleTitle.setVisibility( View.GONE );
            articleTitle1.setVisibility( View.VISIBLE );
        }
        final Button backButton = ( Button ) findViewById( R.id.btnBack );
        backButton.setText( bundle.getString( "name" ) );
        backButton.setOnTouchListener( new View.OnTouchListener()
        {

            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                ImageView v1 = ( ImageView ) PostArticle.this.findViewById( R.id.btnBackOne );
                ImageView v3 = ( ImageView ) PostArticle.this.findViewById( R.id.btnBackThree );
                if ( event.getAction() == MotionEvent.ACTION_DOWN )
                {
                    v1.setBackgroundResource( R.drawable.back_btn_normal_select );
                    v3.setBackgroundResource( R.drawable.back_btn_bom_select );
                    backButton.setBackgroundResource( R.drawable.back_btn_title_select );
                }
                else if ( event.getAction() == MotionEvent.ACTION_UP )
                {
                    v1.setBackgroundResource( R.drawable.back_btn_normal );
                    v3.setBackgroundResource( R.drawable.back_btn_bom );
                    backButton.setBackgroundResource( R.drawable.back_btn_title );
                }
                // Returning false lets the button's normal click handling run after the
                // pressed-look swap.
                return false;
            }

        } );

        // Must run after the views above are bound, because it fills them for reply and edit
        // modes.
        getPreData( postion );
        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setTitle("发文");
        mProgressDialog.setMessage(this.getString(R.string.ProgressDialog_post));
    }

    /**
     * For a new post only the board is chosen here, while reply and edit copy their data from the
     * extras. Any other POST_FLAG value leaves board_id at 0 and the fields empty.
     */
    private void getPreData( int postion )
    {
        ArrayList<Integer> boardId_Arraylist = new ArrayList<Integer>();
        // 判断发新文 回复文 修改文
        if ( StaticString.POST_FLAG == 1 )
        {
            boardId_Arraylist = bundle.getIntegerArrayList( "boardID" );
            board_id = boardId_Arraylist.get( postion );
            donepostAticle.setText( this.getString( R.string.postArticle ) );
        }
        else if ( StaticString.POST_FLAG == 2 )
        {
            getReplyData();
        }
        else if ( StaticString.POST_FLAG == 3 )
        {
            getFixData();
        }

    }

    /**
     * Fills both title views and the body from the extras so the existing post can be changed in
     * place.
     */
    private void getFixData()
    {

        reId = bundle.getInt( "RE_ID" );
        title = bundle.getString( "TITLE" );
        articleTitle.setText( title );
        articleTitle1.setText( title );
        board_id = bundle.getInt( "BOARD_ID" );
        content = bundle.getString( "CONTENT" );
        articleContent.setText( content );
        donepostAticle.setText( this.getString( R.string.fixArticle ) );

    }

    /**
     * The "Re: " prefix is added only when "Re:" appears nowhere in the title, e.g. "Hello"
     * becomes "Re: Hello" while "Re: Hello" stays as it is. Here boardID is read as a single int,
     * unlike the list read for a new post.
     */
    private void getReplyData()
    {
        reId = bundle.getInt( "RE_ID" );
        title = bundle.getString( "TITLE" );
        name = bundle.getString( "NAME" );
        text = bundle.getString( "TEXT" );
        if ( title.indexOf( "Re:" ) == -1 )
        {
            title = "Re: " + title;
        }
        content = "\n\n【在" + name + "的大作中提到：】\n" + text;
        articleContent.setText( content );
        articleTitle.setText( title );
        articleTitle1.setText( title );
        board_id = bundle.getInt( "boardID" );
        donepostAticle.setText( this.getString( R.string.reArticle ) );
    }

    /**
     * Keeps title in step with the field as the user types; postArt reads the field again anyway
     * before sending.
     */
    private void getTitleEditViewDate()
    {
        articleTitle.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void afterTextChanged( Editable s )
            {
                title = articleTitle.getText().toString();
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
            }

        } );
    }

    /**
     * Mirrors the body field into content on each change.
     */
    private void getContentEditViewDate()
    {
        articleContent.addTextChangedListener( new TextWatcher()
        {

            @Override
            public void afterTextChanged( Editable s )
            {
                content = articleContent.getText().toString();
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {

            }

        } );

    }

    /**
     * Confirmation for discarding the draft; only the positive button closes the screen.
     */
    private void showDialog()
    {
        new AlertDialog.Builder( this ).setIcon( R.drawable.title ).setTitle( " 提 示" ).setMessage( "确定要放弃当前编辑的文章吗？" )
                .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        PostArticle.this.finish();
                        dialog.dismiss();
                    }
                } ).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {

                        dialog.dismiss();
                    }
                } ).show();
    }

    /**
     * In reply mode any difference from the CONTENT extra counts as an edit; otherwise any text in
     * the title or body does, e.g. a single typed space brings up the dialog.
     */
    private void showIfOutThis()
    {
        // 如果是回复文章时，判断回复内容是否改变
        if ( huifu == 1 )
        {
            if ( !articleContent.getText().toString().equals( bundle.getString( "CONTENT" ) ) )
            {
                Log.e("", "wenzhang"+articleContent.getText().toString()+"llll"+bundle.getString( "CONTENT" ) );
                showDialog();
            }
            else
            {
                finish();
            }
        }
        else
        {
            String ttitle = articleTitle.getText().toString();
            String tcontent = articleContent.getText().toString();
            if ( ttitle.length() > 0 || tcontent.length() > 0 )
            {
                showDialog();
            }
            else
            {
                finish();

            }
        }
    }

    /**
     * The back key is always consumed by returning true, so the system never finishes the activity
     * directly; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean ret = true;
        // 判断按下的是返回键
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            showIfOutThis();
        }
        else
        {
            ret = super.onKeyDown( keyCode, event );
        }
        return ret;
    }

    /**
     * Dispatches clicks by view id; both back paths share showIfOutThis.
     */
    public void myClick( View target ) throws JSONException, ParseException, IOException
    {
        switch ( target.getId() )
        {
            case R.id.btnBack:
            {
                showIfOutThis();
                break;
            }
            // 发文
            case R.id.buttonComm:
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(PostArticle.this.getCurrentFocus().getWindowToken(), 2);   
                // Dismissed by mHandler once postArt posts its result, whether the request
                // succeeded or raised a caught error.
                mProgressDialog.show();
                // The network call runs off the UI thread, and its result comes back only through
                // mHandler.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        postArt();
                    };
                }).start();
                break;
            }
        }
    }

    /**
     * Runs on the worker thread. An empty title or body yields the local code 999 without any
     * request. Otherwise the code and faildesc are read from the first element of the reply's data
     * array, and a caught error replaces the title and message with a network-failure text.
     */
    private void postArt()
    {
        JSONObject reData = null;
        String faildesc = null;
        title = articleTitle.getText().toString();
        content = articleContent.getText().toString();
        int reResult = -1;
        Log.e("", "postarticle  title" + title + " content" + content);
        if( content.equals("") || title.equals("")){
        	reResult = 999;
        	Log.e("", "postarticle  title   reResult " + reResult );
        }
        else{
        try
        {
        	// Splitting and rejoining ends every line with a newline and, since split drops
        	// trailing empty strings, collapses trailing blank lines: "a\n\n" and "a" both become
        	// "a\n", while "a\nb" becomes "a\nb\n".
        	String[] contents = content.split( "\n" );
            content = "";
            for ( int i = 0; i < contents.length; i++ )
            {
                content = content + contents[i] + "\n";
            }
            if ( StaticString.POST_FLAG == 1 )
            {
            	reData = lc.postArticlesBoardId( board_id, 0, title, "", content, "" );
            	Log.e("", "postarticle  title   reResult " + reResult );
                // 发新帖子
                dialogTitle = this.getString( R.string.postArticle );
                // Only new posts raise StaticString.flush_flag; replies and edits leave it
                // unchanged.
                StaticString.flush_flag = true;
            }
            else if ( StaticString.POST_FLAG == 2 )
            {
                // 回复帖子
            	reData = lc.postArticlesBoardId( board_id, reId, title, "", content, "" );
                dialogTitle = this.getString( R.string.reArticle );
            }
            else if ( StaticString.POST_FLAG == 3 )
            {
                // 修改贴子
                if ( !contents[contents.length - 1].equals( this.getString( R.string.articleFrom ) ) )
                {
                }
                reData = lc.UpdateArticlesBoardId( board_id, reId, title, "", content, "" );
                dialogTitle = this.getString( R.string.fixArticle );
            }
            // Edit replies carry their code under faileCode and other replies under result;
            // processLoginData treats 0 as a successful edit and 1 as a successful post or reply.
            if(StaticString.POST_FLAG != 3){
            	JSONObject dataJsonObject = reData.getJSONArray( "data" ).getJSONObject( 0 );
                reResult = dataJsonObject.getInt( "result" );
                faildesc = dataJsonObject.getString( "faildesc" );
                Log.e("", "postarticle  title   reResult22 " + reResult +"faildesc "+faildesc );
            }else{
            	JSONObject dataJsonObject = reData.getJSONArray( "data" ).getJSONObject( 0 );
                reResult = dataJsonObject.getInt( "faileCode" );
                faildesc = dataJsonObject.getString( "faildesc" );
            }
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
            mWSError=new WSError(e.getMessage(),1);
        }
        catch ( WSError e )
        {
            e.printStackTrace();
            mWSError=e;
        }
        }
        // When the error came before any code was read, reResult is still -1, so processLoginData
        // falls to its default branch and shows this text in dialog 2, leaving the editor open.
        if(mWSError!=null){
        	dialogTitle="错误";
        	faildesc="数据提交失败，请检查网络连接！";
        }
        // Packed into a Bundle and posted because the dialogs must be shown on the handler's
        // thread, not this worker.
        Bundle bdl = new Bundle();
        bdl.putInt("resultCode", reResult);
        bdl.putString("faildesc", faildesc);
        Message msg = new Message();
        msg.setData(bdl);
        mHandler.sendMessage(msg);
    }

    /**
     * Maps the code to a dialog: 1 (post or reply), 0 (edit) and 14 (server text) use dialog 1,
     * which finishes the screen on OK, while 999 (empty fields) and any other code use dialog 2,
     * which keeps the draft.
     */
    private void processLoginData(int resultCode, String faildesc)
    {
        switch (resultCode)
		{
        case 999:
        {
        	Log.e("", "postarticle  title  999");
			dialogMessage=this.getString(R.string.postEmporty);
			showDialog(2);
			break;
        }
        case 1:{
        	Log.e("", "postarticle  title  1");
        	if ( StaticString.POST_FLAG == 1 )
            {
            	dialogMessage=this.getString(R.string.postOk);
            }
        	else{
        		dialogMessage=this.getString(R.string.reOk);
        	}
        	showDialog(1);
			break;
        }
		case 14:
		{
			Log.e("", "postarticle  title  default  14 "+faildesc);
			dialogMessage=faildesc;
			showDialog(1);
			break;
		}
		case 0:
		{
			Log.e("", "postarticle  title  0");
			dialogMessage=this.getString(R.string.fixOk);
			showDialog(1);
			break;
		}
		default:
		{
			Log.e("", "postarticle  title  default");
			dialogMessage=faildesc;
			showDialog(2);
			break;
		}		
		}
    }
	 /**
	  * Managed dialogs are built once per id and then reused, which is why onPrepareDialog
	  * reapplies the title and message each time they are shown.
	  */
	 @Override
	    protected Dialog onCreateDialog(int id)
	    {
	        Dialog dialog = null;
	        if (id == 1)
	        {
	            AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
	            emptyInput.setIcon(R.drawable.title);
	            emptyInput.setTitle(dialogTitle);
	            emptyInput.setMessage(dialogMessage);
	            emptyInput.setPositiveButton(R.string.ok,
	                    new DialogInterface.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            // The result code tells the caller what happened: 1 after a new
	                            // post, 2 after a reply or an edit; any other POST_FLAG sets none.
	                            if ( StaticString.POST_FLAG == 1 )
	                            {
	                                // 发新帖子
	                            	PostArticle.this.setResult(1);
	                            }
	                            else if ( StaticString.POST_FLAG == 2 )
	                            {
	                                // 回复帖子
	                            	PostArticle.this.setResult(2);
	                            }
	                            else if ( StaticString.POST_FLAG == 3 )
	                            {
	                            	PostArticle.this.setResult(2);
	                            }
	                            finish();
	                        }
	                    });

	            dialog = emptyInput.create();
	        }
	        if (id == 2)
	        {
	            AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
	            emptyInput.setIcon(R.drawable.title);
	            emptyInput.setTitle(dialogTitle);
	            emptyInput.setMessage(dialogMessage);
	            emptyInput.setPositiveButton(R.string.ok,
	                    new DialogInterface.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                        }
	                    });

	            dialog = emptyInput.create();
	        }

	        return dialog;
	    }

	 @Override
	    protected void onPrepareDialog(int id, Dialog dialog)
	    {
	        super.onPrepareDialog(id, dialog);
	        if (id == 1 || id == 2)
	        {
	            ((AlertDialog) dialog).setTitle(dialogTitle);
	            ((AlertDialog) dialog).setMessage(dialogMessage);
	        }
	    }

    @Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the MobclickAgent analytics SDK; the two calls
		// work as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
