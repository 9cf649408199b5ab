/*
 * Hosts a web page in a WebView. It appends the stored login token to the page URL as "ptoken" and
 * exposes a JavaScript bridge named AndroidJS. Through the bridge the page can read the token,
 * show toasts, ask to go back, and open native work-order screens through toMyWorkorder. Links to
 * any other host are handed to the system, so only pages on the Network.baseStr host load here.
 * The back key and the page's setBack both end in setForwardGo, which uses the first history
 * entry, stored in firstUrl, as the home page. onPause also records that entry and then clears the
 * history.
 */
package com.nortazo.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortazo.battery.R;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.ToastUtil;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity{
    private WebView webView;
    /**
     * The launching intent must supply "myUrl"; onCreate calls contains on it straight away.
     */
    private String myUrl = "";
    private ArrayList<String> loadHistoryUrls = new ArrayList<>();
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Bridge methods are not called on the main thread, so setBack posts message 1 here. This
     * Handler is created with the activity on the main thread, so setForwardGo then touches the
     * WebView from that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setForwardGo();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);
        AppManager.getAppManager().addActivity(this);
        myUrl = getIntent().getStringExtra("myUrl");
        // The token is joined with "&" if the URL already has a query and with "?" otherwise; for
        // example "…/list?id=3" becomes "…/list?id=3&ptoken=abc", and an empty stored token still
        // adds "ptoken=".
        if(myUrl.contains("?")){
            String pToken = "&ptoken="+ MyApplication.getInstance().sharedPreferences.getString("token","");
            myUrl = myUrl + pToken;
        }else {
            String pToken = "?ptoken="+ MyApplication.getInstance().sharedPreferences.getString("token","");
            myUrl = myUrl + pToken;
        }
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.activity_main_webview);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置WebView组件可以执行JavaScript脚本
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setBuiltInZoomControls(true);//设置WebView组件可以缩放网页
        //添加页面交互接口
        webView.addJavascriptInterface(new JSService(NoticeActivity.this), "AndroidJS");
        webView.setWebViewClient(new WebViewClient() {
            // Holds the URL of the most recent page start, so a redirect to that same URL is
            // loaded directly by the view.
            private String startUrl;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //获取开始加载的url
                startUrl = url;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                //即将加载的url与开始加载的url相同时，由WebView自己再加载一次
                if (startUrl != null && startUrl.equals(url)) {
                    view.loadUrl(url);
                    handled = true;
                } else if (!Uri.parse(Network.baseStr).getAuthority().equals(Uri.parse(url).getAuthority())) {
                    //不是本应用服务器的页面交给系统打开，不在本页加载（本页的AndroidJS可取得token）
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    handled = true;
                } else {
                    // Same-host URLs that are not the current start URL fall back to the default
                    // WebViewClient decision.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }
        });
        webView.loadUrl(myUrl);
    }

    /**
     * Only actType 1 to 5 and states 2 to 5 do anything; other values are ignored. States 2 and 4
     * open the native screen for the type. States 3 and 5 open another NoticeActivity on that
     * type's h503x page with "workorderId=" appended; that page also gets the token. For example,
     * actType 2 with state 4 opens CuringBatteryActivity with both ids. Type 1 does not forward
     * stationId.
     */
    public void toMyWorkorder(int workorderId,int stationId,int actType,int state){
        //新建基站
        if(actType == 1){
            if(state == 2 || state == 4){
                Intent intent = new Intent(NoticeActivity.this,NewStationActivity.class);
                intent.putExtra("workorderId",workorderId);
                startActivity(intent);
            }
            if(state == 3||state == 5){
                Intent intent = new Intent(NoticeActivity.this,NoticeActivity.class);
                intent.putExtra("myUrl",Network.h5030+"workorderId="+workorderId);
                startActivity(intent);
            }
        }
        //养护
        if(actType == 2){
            if(state == 2 || state == 4){
                Intent intent = new Intent(NoticeActivity.this,CuringBatteryActivity.class);
                intent.putExtra("workorderId",workorderId);
                intent.putExtra("stationId",stationId);
                startActivity(intent);
            }
            if(state == 3 || state == 5){
                Intent intent = new Intent(NoticeActivity.this,NoticeActivity.class);
                intent.putExtra("myUrl",Network.h5031+"workorderId="+workorderId);
                startActivity(intent);
            }
        }
        //单独拆电池
        if(actType == 3){
            if(state == 2 || state == 4){
                Intent intent = new Intent(NoticeActivity.this,DownBatteryActivity.class);
                intent.putExtra("workorderId",workorderId);
                intent.putExtra("stationId",stationId);
                startActivity(intent);
            }
            if(state == 3 || state == 5){
                Intent intent = new Intent(NoticeActivity.this,NoticeActivity.class);
                intent.putExtra("myUrl",Network.h5033+"workorderId="+workorderId);
                startActivity(intent);
            }
        }
        //单独上电池
        if(actType == 4){
            if(state == 2 || state == 4){
                Intent intent = new Intent(NoticeActivity.this,UpBatteryActivity.class);
                intent.putExtra("workorderId",workorderId);
                intent.putExtra("stationId",stationId);
                startActivity(intent);
            }
            if(state == 3 || state == 5){
                Intent intent = new Intent(NoticeActivity.this,NoticeActivity.class);
                intent.putExtra("myUrl",Network.h5032+"workorderId="+workorderId);
                startActivity(intent);
            }
        }
        //更换电池
        if(actType == 5){
            if(state == 2 || state == 4){
                Intent intent = new Intent(NoticeActivity.this,ReplaceBatteryActivity.class);
                intent.putExtra("workorderId",workorderId);
                intent.putExtra("stationId",stationId);
                startActivity(intent);
            }
            if(state == 3 || state == 5){
                Intent intent = new Intent(NoticeActivity.this,NoticeActivity.class);
                intent.putExtra("myUrl",Network.h5034+"workorderId="+workorderId);
                startActivity(intent);
            }
        }
    }

    /**
     * Registered under the name AndroidJS, so page scripts call these methods as
     * AndroidJS.getToken() and so on.
     */
    public class JSService {
        Activity context;

        public JSService(Activity context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getToken() {
            // Gives the page the same stored token that was added to the first URL, read fresh on
            // each call.
            return getXco();
        }
        @JavascriptInterface
        public void setBack(){
            Message message=new Message();
            message.what=1;
            handler.sendMessage(message);
        }
        @JavascriptInterface
        public void setToastSuccess(String message){
            setSuccessToast(context,message);
        }
        @JavascriptInterface
        public void setToastError(String message){
            setErrorToast(context,message);
        }
        @JavascriptInterface
        public void toWorkorder(String workorderId,String stationId,String actType,String state){
            if(TextUtils.isEmpty(workorderId)){
                ToastUtil.show(NoticeActivity.this,"工单编号为空!");
            }else{
                if(TextUtils.isEmpty(actType)){
                    ToastUtil.show(NoticeActivity.this,"工单类型为空!");
                }else{
                    if(TextUtils.isEmpty(stationId)){
                        toMyWorkorder(Integer.parseInt(workorderId),0,Integer.parseInt(actType),Integer.parseInt(state));
                    }else{
                        toMyWorkorder(Integer.parseInt(workorderId),Integer.parseInt(stationId),Integer.parseInt(actType),Integer.parseInt(state));
                    }
                }
            }
        }
    }

    public void setSuccessToast(Activity activity,String message){
        ToastUtil.show(activity,message);
    }

    public void setErrorToast(Activity activity,String message){
        ToastUtil.show(activity,message);
    }

    /**
     * Falls back to the empty string, so the page never gets null even when no token is stored.
     */
    public String getXco(){
        String token = MyApplication.getInstance().sharedPreferences.getString("token","");
        if(TextUtils.isEmpty(token)){
            token = "";
        }
        return token;
    }

    /**
     * Captured once from history entry 0 and kept across clearHistory calls. setForwardGo uses
     * firstUrl as the home page; firstTitle is only stored.
     */
    private String firstUrl = "";
    private String firstTitle = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to setForwardGo, so the WebView's own history is never
        // stepped. Any other key pressed down closes the activity and is then also passed to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    setForwardGo();
                    return true;
                default:
                    //其他按键直接关闭页面
                    finish();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //此处为连续跳转页面，重定向到首页。
    public void setForwardGo() {
        // Records entry 0 before the history is cleared below, because clearing would lose the
        // first page.
        WebBackForwardList list = webView.copyBackForwardList();
        if (TextUtils.isEmpty(firstUrl) && list.getSize() > 0) {
            firstUrl = list.getItemAtIndex(0).getUrl();
        }
        if (TextUtils.isEmpty(firstTitle) && list.getSize() > 0) {
            firstTitle = list.getItemAtIndex(0).getTitle();
        }

        webView.clearHistory();
        list = webView.copyBackForwardList();

        if (list != null) {
            // Only the part before "?" is compared, so "…/notice?ptoken=a" and "…/notice?id=2"
            // count as the same page.
            String firstPath = firstUrl.split("[?]")[0];

            // Runs once per entry left after clearing. Each entry on the home path calls
            // onBackPressed, and any other entry reloads firstUrl.
            for (int i = list.getSize() - 1; i >= 0; i--) {
                String url = list.getItemAtIndex(i).getUrl();

                String path = url.split("[?]")[0];

                if (firstPath.equals(path)) {
                    onBackPressed();
                } else {
                    //跳转
                    webView.loadUrl(firstUrl);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Captures the first entry while history still exists, then clears it, so a later
        // setForwardGo still knows the home URL.
        WebBackForwardList list = webView.copyBackForwardList();
        if (list != null && list.getSize() > 0) {
            if (TextUtils.isEmpty(firstUrl)) {
                firstUrl = list.getItemAtIndex(0).getUrl();
            }
            if (TextUtils.isEmpty(firstTitle)) {
                firstTitle = list.getItemAtIndex(0).getTitle();
            }
        }
        webView.clearHistory();
    }
}
