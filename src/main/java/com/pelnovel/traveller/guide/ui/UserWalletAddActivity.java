/*
 * Lets a guide add or change the withdrawal account, starting from the GuideDepositAccount passed
 * in the "account" extra and posting the edited values to the deposit-account endpoint. onCreate
 * reads that extra before anything else, because both the action-bar title and initView's prefill
 * depend on its isAdd flag. A click on the action-bar submit id runs saveOrUpdateAccount. That
 * method checks the fields in a fixed order and then starts an AsyncTask: onPreExecute shows a
 * loading dialog, sendRequest runs off the UI thread, and onPostExecute either hands the saved
 * account back through setResult and finishes, or shows the server message.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuideDepositAccount;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletAddActivity extends Activity implements View.OnClickListener {
    /**
     * Explicit reference to this activity, needed inside the anonymous AsyncTask where this would
     * mean the task.
     */
    Activity activity = this;
    /**
     * Assigned by the background request just before each call and read only there.
     */
    String access_token;

    EditText password;
    EditText passwordCheck;
    EditText realName;
    EditText account;
    RadioButton ali;
    RadioButton wechat;
    /**
     * Account handed in by the caller. Its isAdd flag chooses add or update mode, and its id, when
     * non-null, is sent with the save.
     */
    GuideDepositAccount guideDepositAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before the action bar is set up, because the title below is picked from isAdd.
        guideDepositAccount = (GuideDepositAccount) intent.getSerializableExtra("account");

        ActionBarHelper.setupStyledActionBar(this, guideDepositAccount.isAdd()?getResources().getString(R.string.user_wallet_account_add):getResources().getString(R.string.user_wallet_account_update), this, null, R.mipmap.ic_arrow_back_white, R.color.bg_blue, R.color.color_white);
        setContentView(R.layout.user_wallet_add);
        initView();
    }


    private void initView() {
        password = (EditText) findViewById(R.id.user_wallet_password);
        passwordCheck = (EditText) findViewById(R.id.user_wallet_password_check);
        realName = (EditText) findViewById(R.id.user_wallet_realname);
        account = (EditText) findViewById(R.id.user_wallet_account);
        ali = (RadioButton) findViewById(R.id.user_wallet_ali);
        wechat = (RadioButton) findViewById(R.id.user_wallet_wechat);

        // In update mode the name, account and platform are prefilled. The two password fields
        // stay empty and must be typed again.
        if(!guideDepositAccount.isAdd()){
            realName.setText(guideDepositAccount.getRealName());
            account.setText(guideDepositAccount.getAccount());
            // A type that matches neither constant leaves both radio buttons unchecked, so the
            // user must pick one before the save passes validation.
            if (guideDepositAccount.getType().equals(GuideDepositAccount.ALIPAY)){
                ali.setChecked(true);
            }
            if (guideDepositAccount.getType().equals(GuideDepositAccount.WEIPAY)){
                wechat.setChecked(true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the action-bar submit id starts a save; any other id falls through the switch.
        int id = v.getId();
        switch (id) {
            case R.id.simple_actionbar_submit :
                saveOrUpdateAccount();
                break;
        }
    }

    /**
     * Validation stops at the first failure, in this order: both password fields non-empty, the
     * two passwords equal, real name non-empty, account non-empty, a platform chosen. For example,
     * "abc" and "abd" stop at the mismatch toast, and no request is sent.
     */
    void saveOrUpdateAccount(){
        if(password.length() > 0 && passwordCheck.length() > 0){
            String str_pwd = String.valueOf(password.getText());
            String str_pwdCheck = String.valueOf(passwordCheck.getText());
            if(!str_pwd.equals(str_pwdCheck)){
                UiHelper.showShortToast(this, "两次密码输入不一致");
            }else{

                if(realName.length() <= 0){
                    UiHelper.showShortToast(this, "请输入真实姓名");
                }else if(account.length() <= 0){
                    UiHelper.showShortToast(this, "请输入提现账号");
                }else if(ali.isChecked() || wechat.isChecked()){
                    // Request body built from the form. The map is final so the anonymous task
                    // below can read it on the background thread.
                    final Map params = new HashMap();
                    // A new account has no id, so the key is left out and only an existing
                    // record's id is sent.
                    if(guideDepositAccount.getId()!= null){
                        params.put("id", guideDepositAccount.getId());
                    }
                    params.put("password",password.getText());
                    params.put("realName",realName.getText());
                    params.put("account",account.getText());
                    // The value is 0 when Alipay is checked and 1 otherwise. This branch requires
                    // one of the two buttons to be checked, so 1 means WeChat.
                    params.put("platform",ali.isChecked()?0:1);
                    // The user id comes from preferences under "user_id", not from the passed
                    // account.
                    params.put("userId", PreferenceUtil.getString(activity, "user_id"));

                    // Task flow: onPreExecute shows the dialog, doInBackground calls sendRequest,
                    // and onPostExecute passes the result to handleResult on the UI thread.
                    AsyncTask wxRegTask = new AsyncTask<Void, Void, ResponseResult>() {
                        private Dialog dialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            dialog = UiHelper.showLoadingDialog(activity);
                        }

                        @Override
                        protected ResponseResult doInBackground(Void... params) {
                            // The Void arguments are forwarded but ignored; sendRequest reads the
                            // captured params map of the enclosing method.
                            return sendRequest(params);
                        }

                        // Runs on the UI thread through onPostExecute. The loading dialog is
                        // dismissed on both the success and the failure path.
                        protected void handleResult(ResponseResult r) {
                            super.onPostExecute(r);
                            if (r.isOK()) {
                                // The saved account goes back under "depositAccount", which
                                // UserWalletMainActivity reads in onActivityResult for request
                                // code 100.
                                Intent intent = new Intent(activity,UserWalletMainActivity.class);
                                Bundle bundle = new Bundle();
                                GuideDepositAccount gpAct = (GuideDepositAccount) r.getResultObject();
                                bundle.putSerializable("depositAccount", gpAct);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                UiHelper.showShortToast(activity, r.getMessage());
                            }
                            dialog.dismiss();
                        }

                        @Override
                        protected void onPostExecute(ResponseResult r) {
                            handleResult(r);
                        }

                        protected ResponseResult sendRequest(Void... voids) {
                            ResponseResult r = new ResponseResult();
                            // The token is read from preferences on every request rather than
                            // cached once.
                            access_token = PreferenceUtil.getAccessToken(activity);
                            try {
                                // Blocking POST; this runs inside doInBackground, so it stays off
                                // the UI thread.
                                JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideDepositAccountUrl, "POST", params, access_token, "UTF-8");
                                Integer status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                r.setStatus(status);
                                r.setMessage(message);
                                // The account object is parsed only when status is 200. Any other
                                // status leaves r with just the status and the server message,
                                // which handleResult shows.
                                if (status == 200) {
                                    JSONObject accountJSon = jsonObject.getJSONObject("depositAccount");
                                    GuideDepositAccount depositAccount = new Gson().fromJson(accountJSon.toString(), GuideDepositAccount.class);
                                    r.setResultObject(depositAccount);
                                }
                            } catch (JSONException e) {
                                // A JSON error replaces r entirely, so the status and message
                                // already copied from the response are dropped.
                                r = ResponseResult.onParseError();
                            }
                            return r;
                        }
                    };
                    wxRegTask.execute(new Void[0]);
                }else{
                    UiHelper.showShortToast(this, "请请选择提现账号对应的平台");
                }
            }
        }else{
            UiHelper.showShortToast(this, "请输入密码");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics start and end
        // events pair up.
        MobclickAgent.onPageStart("向导－我的钱包－提现账号"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－我的钱包－提现账号");
        MobclickAgent.onPause(this);
    }
}
