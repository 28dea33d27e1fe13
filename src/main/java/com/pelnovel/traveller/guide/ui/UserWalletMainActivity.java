/*
 * Shows a guide's wallet: the balance, the guarantee balance and the bound withdrawal account,
 * loaded once in onCreate by a GET to the deposit-account endpoint. The loaded GuideDepositAccount
 * is kept in the account field. The click handlers read that field, and onActivityResult replaces
 * it after UserWalletAddActivity returns an edited account. onCreate calls initView before
 * setListener and setContent because both use the views it looks up. Clicks open the bill list,
 * the withdrawal screen (only on the 1st or 15th of the month and only with a bound account), the
 * bind/update screen for a result, or a web page about the wallet and guarantee.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuideDepositAccount;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向导我的钱包
 */
public class UserWalletMainActivity extends Activity implements View.OnClickListener {
    TextView balance;
    String access_token;
    TextView guarantee;
    FrameLayout depositBtn;
    FrameLayout combineBtn;
    TextView combineBtnTx;
    TextView accountRealname;
    TextView accountInfo;
    TextView accountPlatform;
    /**
     * Shared state: set by the load in handleResult, replaced in onActivityResult, and passed to
     * the withdrawal and bind screens. It stays null until a load succeeds.
     */
    GuideDepositAccount account;
    TextView accountText;
    LinearLayout walletPolicy;
    /**
     * Explicit reference to this activity for use inside the anonymous task, where this would mean
     * the task.
     */
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupStyledActionBar(this, getResources().getString(R.string.user_home_wallet),this,getResources().getString(R.string.user_home_wallet_detail), R.mipmap.ic_arrow_back_white,
                 R.color.bg_blue, R.color.color_white);
        setContentView(R.layout.user_home_wallet);
        initView();
        setListener();
        setContent();
    }

    private void setListener() {
        depositBtn.setOnClickListener(this);
        combineBtn.setOnClickListener(this);
        walletPolicy.setOnClickListener(this);
    }

    private void initView() {
        balance = (TextView) findViewById(R.id.user_wallet_balance);
        guarantee = (TextView) findViewById(R.id.user_wallet_grantee);
        depositBtn = (FrameLayout) findViewById(R.id.user_wallet_deposit);
        combineBtn = (FrameLayout) findViewById(R.id.user_wallet_deposit_combine);
        combineBtnTx = (TextView) findViewById(R.id.user_wallet_deposit_combine_text);
        accountRealname = (TextView) findViewById(R.id.user_wallet_acount_realname);
        accountInfo = (TextView) findViewById(R.id.user_wallet_acount_info);
        accountPlatform = (TextView) findViewById(R.id.user_wallet_acount_platform);
        accountText = (TextView) findViewById(R.id.use_wallet_account_text);
        walletPolicy = (LinearLayout) findViewById(R.id.user_wallet_policy);

    }

    private void setContent() {
        String userId = PreferenceUtil.getString(this, "user_id");
        // The only request parameter is the stored user id. The map is final so the background
        // method can capture it.
        final Map params = new HashMap();
        params.put("userId",userId);

        AsyncTask wxRegTask = new AsyncTask<Void, Void, ResponseResult>() {
            private Dialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                // The Void arguments are unused; sendRequest reads the captured params map.
                return sendRequest(params);
            }

            protected void handleResult(ResponseResult r) {
                super.onPostExecute(r);
                if (r.isOK()) {
                    // The bind/update button is made clickable only after a successful load and
                    // disabled on failure, so the bind screen opens only once account data is
                    // present.
                    combineBtn.setClickable(true);
                    account = (GuideDepositAccount)r.getResultObject();
                    balance.setText(String.valueOf(account.getBalance()));
                    guarantee.setText(String.valueOf(account.getGuaranteeBalance()));
                    // A missing account number or real name counts as unbound. The account labels
                    // keep their layout text and the button offers to add one.
                    if(account.getAccount() == null || account.getRealName() == null ){
                        combineBtnTx.setText(getResources().getString(R.string.user_wallet_account_add));
                    }else{
                        accountRealname.setText(account.getRealName());
                        accountInfo.setText(account.getAccount());
                        accountPlatform.setText(getType(account));
                        // Clearing the add flag makes UserWalletAddActivity open in update mode
                        // and prefill the form from this object.
                        account.setAdd(false);
                        combineBtnTx.setText(getResources().getString(R.string.user_wallet_account_update));
                        accountText.setText("提现账号(已绑定)");
                    }
                } else {
                    UiHelper.showShortToast(activity, r.getMessage());
                    combineBtn.setClickable(false);
                }
                // Dismissed after either branch, so the dialog closes whether the load succeeded
                // or not.
                dialog.dismiss();
            }

            @Override
            protected void onPostExecute(ResponseResult r) {
                handleResult(r);
            }

            protected ResponseResult sendRequest(Void... voids) {
                ResponseResult r = new ResponseResult();
                // The token is fetched on the background thread for every request.
                access_token = PreferenceUtil.getAccessToken(activity);
                try {
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideDepositAccountUrl, "GET",params, access_token, "UTF-8");
                    Integer status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    r.setStatus(status);
                    r.setMessage(message);
                    // Only a 200 status carries an account object to parse; otherwise the result
                    // holds just the status and message for the toast.
                    if (status == 200) {
                        JSONObject accountJSon = jsonObject.getJSONObject("depositAccount");
                        GuideDepositAccount depositAccount = new Gson().fromJson(accountJSon.toString(), GuideDepositAccount.class);
                        r.setResultObject(depositAccount);
                    }
                } catch (JSONException e) {
                    // A JSON error replaces the whole result, dropping any status or message
                    // already read.
                    r = ResponseResult.onParseError();
                }
                return r;
            }
        };
        wxRegTask.execute(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle;
        switch (id){
            // The action-bar submit id opens the bill history list.
            case R.id.simple_actionbar_submit :
                Intent intent = new Intent(this, UserwalletDepositListActivity.class);
                startActivity(intent);
                break;
            case R.id.user_wallet_deposit:
                // Withdrawal depends on the device's local day of the month. For example, on the
                // 15th with a bound account the withdrawal screen opens, and on the 10th only the
                // toast appears.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int day = calendar.get(Calendar.DATE);
                // account is null before the load finishes or after it fails, so this check comes
                // before the date check.
                if(account == null || account.getAccount() == null){
                    UiHelper.showShortToast(activity, "请先绑定提现账号");
                }else if(day == 1 || day == 15){
                    intent = new Intent(this, GuideDepositActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("account", account);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    UiHelper.showShortToast(activity,"每月1号和15号才能提现,尽请谅解");
                }
                break;
            case R.id.user_wallet_deposit_combine:
                intent = new Intent(this, UserWalletAddActivity.class);
                bundle = new Bundle();
                // Passes the current account, or null if none was loaded, under "account"; request
                // code 100 is matched in onActivityResult.
                bundle.putSerializable("account", account);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                break;
            case R.id.user_wallet_policy:
                Intent webIntent = new Intent(activity, WebViewActivity.class);
                webIntent.putExtra("url",ApiUrls.webviewGaranteeAltUrl);
                webIntent.putExtra("title","关于钱包和保证金");
                activity.startActivity(webIntent);
                break;
            default:
                break;
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100 :
                if(resultCode == Activity.RESULT_OK){
                    // Key written by UserWalletAddActivity when it finishes with RESULT_OK.
                    GuideDepositAccount gpAct = (GuideDepositAccount)data.getSerializableExtra("depositAccount");
                    if (gpAct != null){
                        accountRealname.setText(gpAct.getRealName());
                        accountInfo.setText(gpAct.getAccount());
                        accountPlatform.setText(getType(gpAct));
                        // Keeps the returned account in update mode so the next edit prefills from
                        // it.
                        gpAct.setAdd(false);
                        accountText.setText("提现账号(已绑定)");
                        combineBtnTx.setText(getResources().getString(R.string.user_wallet_account_update));
                    }
                    // Assigned outside the null check, so a result without the extra clears the
                    // stored account.
                    account = gpAct;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getType(GuideDepositAccount account){
        // Any type other than ALIPAY is shown with the WeChat Pay label.
        return account.getType().equals(GuideDepositAccount.ALIPAY)?"支付宝":"微信支付";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("向导－我的钱包"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－我的钱包");
        MobclickAgent.onPause(this);
    }
}
