/*
 * Runs the app's main screen: a four-tab bottom bar switches between fragments, and a few
 * background flows run alongside it. On resume with a stored member_id, it reloads the member's
 * authorization flags from the server, saves them to preferences and tells attached fragments to
 * refresh. At start it also checks the server version and requests permissions. If the server
 * version is newer, the user can download the APK. A progress dialog tracks the download on a
 * background task. Afterwards the APK's package name and signatures are compared with the
 * installed app before installing is offered. The preference key "version", saved by the version
 * check, names the APK file at each step of that flow.
 */
package com.torvidex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvidex.FileUtil;
import com.torvidex.HomeFragment;
import com.torvidex.InviteFriends2Fragment;
import com.torvidex.MineFragment;
import com.torvidex.RepayplanFragment;
import com.torvidex.base.BaseActivity;
import com.torvidex.base.Log;
import com.torvidex.base.QuanXian;
import com.torvidex.bean.AuthBean;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.FragmentUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.StringUtils;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.MessageDialog;
import com.torvidex.view.PermissionDialog;
import com.torvidex.view.TextProgressDialog;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseActivity implements QuanXian.OnPermission {

    @ViewInject(R.id.tab)
    private PageBottomTabLayout tab;

    /**
     * Built in onInitData; its item indexes match fragmentList: 0 home, 1 repayment plan, 2
     * invite, 3 mine.
     */
    private NavigationController navigationController;

    /**
     * Indexed by tab position, so the listener maps a selected index straight to its fragment.
     */
    private List<Fragment> fragmentList;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;

    private RepayplanFragment repayplanFragment;
    private InviteFriends2Fragment inviteFragment;
    /**
     * Fragment currently shown; changFragment receives it as the one being replaced, then it is
     * moved to the new selection.
     */
    private Fragment lastFrag;
    /**
     * Set only when the server reports a newer version; the upgrade dialog's yes button downloads
     * from it.
     */
    private String updataUrl;

    private MessageDialog messageDialog;


    private ProgressDialog dialog;
    /**
     * Recreated by each downLoadApk call before the task starts, because doInBackground calls
     * setMax on it.
     */
    private TextProgressDialog progressDialog;
    private boolean isloaded = true;
    private DownloadTask mDownloadTask;

    private boolean is_but = false;
    /**
     * Checked by the download loop on the background thread after every chunk; the cancel button
     * sets it, which ends the copy early.
     */
    private boolean isCancel = false;
    private MessageDialog installDialog;

    /**
     * Comes from the intent extra "type"; the default is 3 in onInitData and 0 in onNewIntent.
     */
    private int type;
    private List<String> titleList;

    /**
     * This field is static, so a value set elsewhere is shared by every instance; the next resume
     * selects that tab once and sets it back.
     */
    public static int code;
    /**
     * Created lazily and only once, so repeated "never ask again" refusals open the settings
     * prompt a single time.
     */
    private PermissionDialog permissionDialog; //权限dialog


    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_main;
    }




    /**
     * Steps run in order: fragments first, because the tab listener reads fragmentList; then the
     * tab bar; then the dialogs; and last the version check and permission request.
     */
    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.app_name));
        titleList.add(getResources().getString(R.string.repay_plan));
        titleList.add(getResources().getString(R.string.Bill));
        titleList.add(getResources().getString(R.string.invite_friends));
        titleList.add(getResources().getString(R.string.Mine));

        // A launch intent with no "type" extra gives 3.
        type = getIntent().getIntExtra("type",3);

        homeFragment = new HomeFragment();
        inviteFragment = new InviteFriends2Fragment();
        repayplanFragment = new RepayplanFragment();
        mineFragment = new MineFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(repayplanFragment);
        fragmentList.add(inviteFragment);
        fragmentList.add(mineFragment);

        // The order of these four items fixes the indexes that setSelect, code and
        // onActivityResult use.
        navigationController = tab.material()
                .addItem(R.drawable.home, R.drawable.home_checked, getResources().getString(R.string.Home), getResColor(R.color.mainColor))
                .addItem(R.drawable.replan, R.drawable.replan_checked, "账单", getResColor(R.color.mainColor))
                .addItem(R.drawable.invite, R.drawable.invite_checked,  "分享", getResColor(R.color.mainColor))
                .addItem(R.drawable.mine, R.drawable.mine_checked, getResources().getString(R.string.Mine), getResColor(R.color.mainColor))
                .setDefaultColor(getResColor(R.color.white))
                .setMode(2)
                .setMessageBackgroundColor(getResColor(R.color.mainColor))
                .build();
        navigationController.addTabItemSelectedListener(selectorListener);

        // No previous fragment exists yet, so null is passed; lastFrag then holds home, so the
        // first tab switch replaces it.
        FragmentUtils.changFragment(MainActivity.this,null,fragmentList.get(0));
        lastFrag = fragmentList.get(0);

        messageDialog = new MessageDialog(MainActivity.this, R.style.selectDialog);

        installDialog = new MessageDialog(MainActivity.this, R.style.selectDialog);
        installDialog.setMessage(" 安装文件已经下载完成,是否现在进行安装?");
        // The file is checked again when the user confirms, not only after the download. Whatever
        // is on disk at that moment must exist and match the installed package and signatures, or
        // it is deleted and nothing opens.
        installDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.cancel();
                File file = new File(UrlContant.DOWNLOAD_PATH + "zhidaihuan_" + PreferencesHelper.getString(MainActivity.this, "version") + ".apk");
                if (!file.exists()) return;
                if (!hasMatchingSignature(file)) {
                    file.delete();
                    return;
                }
                FileUtil.openFile(MainActivity.this, UrlContant.DOWNLOAD_PATH + "zhidaihuan_" + PreferencesHelper.getString(MainActivity.this, "version") + ".apk");
                // Once the file goes to the installer, the activity closes.
                finish();
            }
        });
        // Declining the install also closes the activity.
        installDialog.setNoLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.cancel();
                finish();
            }
        });

        //升级
        getNewVersion();
        // Both this call and the version check are asynchronous, so the permission request does
        // not wait for the server.
        requestBasicPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored member_id the method returns here. That also skips the analytics resume
        // and the pending tab selection.
        if("".equals(PreferencesHelper.getString(this, "member_id"))){
            return;
        }
        login_information();
        //友盟
        MobclickAgent.onResume(this);
        // Only 3, the mine tab, is acted on; after selection it is cleared to 0 so later resumes
        // stay on the current tab.
        if(code == 3){
            navigationController.setSelect(code);
            code = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private long lastTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; every other key goes there.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        long time = System.currentTimeMillis();
        // A second back press within 2000 ms sends the user to the home screen, and the activity
        // stays alive. A single press only shows the hint.
        if (time - lastTime < 2000) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        ToastUtils.info(this, "再按一次，返回桌面");
        // Example: a press at 10000 ms shows the hint; a press at 11500 ms differs by 1500, which
        // is under 2000, so it goes home. A press at 12500 ms would instead show the hint again
        // and restart the window.
        lastTime = time;
        return false;
    }

    /**
     * 权限判断
     */
    public void login_information() {
        LogUtil.i("msg", "login_information()");
        // Posts member_id to the auth endpoint. On success, every returned flag is copied into
        // preferences under fixed keys for other screens to read. A failure changes nothing.
        final JsonCreator creator = new JsonCreator(UrlContant.auth);
        creator.put("member_id", PreferencesHelper.getString(MainActivity.this, "member_id"));
        HttpRequester.post(this, creator, false, false, AuthBean.class, new HttpRequester.HttpCallback<AuthBean>() {
            @Override
            public void onSuccess(AuthBean authBean) {
                PreferencesHelper.putInt(MainActivity.this, "grade", authBean.getGrade());//用户等级类型
                PreferencesHelper.putBoolean(MainActivity.this, "isFace", authBean.getFace());//是否刷脸认证
                PreferencesHelper.putBoolean(MainActivity.this, "isDepositCard", authBean.getDepositCard());//是否储蓄卡认证
                PreferencesHelper.putBoolean(MainActivity.this, "isCreditCard", authBean.getCreditCard());//是否信用卡认证
                PreferencesHelper.putBoolean(MainActivity.this, "isPayPassword", authBean.getPayPassword());//是否设置支付密码认证
                PreferencesHelper.putBoolean(MainActivity.this, "isAgent", authBean.getAgent());//是否允许代理
                PreferencesHelper.putBoolean(MainActivity.this, "isAgentIn", authBean.isAgentIn());//是否允许入代权限
                PreferencesHelper.putBoolean(MainActivity.this, "isActive", authBean.isActive());//是否激活
                PreferencesHelper.putBoolean(MainActivity.this, "isApplyingVip", authBean.isApplyingVip());//是否申请会员认证
                PreferencesHelper.putBoolean(MainActivity.this, "isApplyingAgent", authBean.isApplyingAgent());//是否申请代理认证
                PreferencesHelper.putBoolean(MainActivity.this, "isMemberWithdrawals", authBean.isMemberWithdrawals());//是否申请会员自动结账认证
                PreferencesHelper.putBoolean(MainActivity.this, "isAgentWithdrawals", authBean.isAgentWithdrawals());//是否申请代理自动结账认证
                // agent_id and agentType are written only for agents; otherwise whatever values
                // were stored before stay in place.
                if (authBean.getAgent()) {
                    PreferencesHelper.putString(MainActivity.this, "agent_id", authBean.getAgentId());//代理id值
                    PreferencesHelper.putInt(MainActivity.this, "agentType", authBean.getAgentType());//代理类型
                    LogUtil.i("msg", "AGENT_TYPE = " + authBean.getAgentType());
                }
                // Each fragment is refreshed only while attached, so one that was never shown is
                // not called.
                if (mineFragment.isAdded()) {
                    mineFragment.onUpdateData();
                }
                if (homeFragment.isAdded()) {
                    homeFragment.onUpdateData();
                }
                if (inviteFragment.isAdded()) {
                    inviteFragment.onUpdateData();
                }
            }

            @Override
            public void onFailure(int resultCode) {
            }
        });
    }


    public void getNewVersion() {
        // Sends app_type "android". The server's integer version is compared with the installed
        // version code, and a prompt is shown only when the server's is greater.
        final JsonCreator versionCreator = new JsonCreator(UrlContant.version);
        versionCreator.put("app_type", "android");
        HttpRequester.post(MainActivity.this, versionCreator, true, false, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    //当前版本号
                    int currentVersion = StringUtils.getVersion(getApplicationContext());
                    String version = jsonObject.getString("version");
                    // Saved before the comparison, so later download and install steps build the
                    // file name from the server's version.
                    PreferencesHelper.putString(MainActivity.this, "version", version);
                    String version_des = jsonObject.getString("version_des");
                    LogUtil.i("msg", "当前版本号：" + currentVersion + "最新版本号：" + version);
                    // Example: with an installed version of 11, a server version of "12" shows the
                    // prompt, while "11" or "10" shows nothing.
                    if (Integer.parseInt(version) > currentVersion) {
                        MyApp.VERSION = true;
                        // For example, a downUrl of "/apk/" with version "12" yields
                        // ".../repayapp/apk/zhidaihuan_12.apk".
                        updataUrl = UrlContant.head + jsonObject.getString("downUrl") + "zhidaihuan_" + version + ".apk";
                        LogUtil.i("msg", "更新的地址是updataUrl = " + updataUrl);
                        messageDialog.setTitle("升级提示");
                        messageDialog.setMessage(version_des);
                        messageDialog.setYesLister(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accepting sets is_but, closes the prompt and starts the download
                                // from the URL built above.
                                is_but = true;
                                messageDialog.cancel();
                                downLoadApk(updataUrl);
                            }
                        });
                        messageDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int resultCode) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i("msg", "onSaveInstanceState");
    }


    /**
     * 激活邀请码
     */
    private void activeInviteCode(String code) {
        // Sends member_id and the scanned invite code. On success the auth flags are reloaded, so
        // preferences and the attached fragments show the account after activation.
        final JsonCreator creator = new JsonCreator(UrlContant.active_code);
        creator.put("member_id", PreferencesHelper.getString(MainActivity.this, "member_id"));
        creator.put("inviteCode", code);
        HttpRequester.post(MainActivity.this, creator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                login_information();
            }

            @Override
            public void onFailure(int resultCode) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks are separate ifs, not else-if, so one result can trigger more than one
        // branch.
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed plan refreshes the repayment plan if it is attached, then switches to tab 1,
        // which shows that fragment.
        if (resultCode == RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN) {
            if (repayplanFragment.isAdded()) {
                repayplanFragment.onUpdateData();
            }
            navigationController.setSelect(1);
        }
        // Request 10 returns a scan; with RESULT_OK its "result" extra is used as the invite code
        // to activate.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                activeInviteCode(scanResult);
            }
        }
        // A logout replaces this activity with a fresh instance, rebuilding all fragments and
        // tabs.
        if(resultCode == SettingActivity.RESULT_LOGOUT){
            startActivity(new Intent(MainActivity.this,MainActivity.class));
            finish();
        }
    }

    /**
     * point is a tab index in bar order, 0 home through 3 mine.
     */
    public void setSelect(int point) {
        LogUtil.i("msg", "GoToBill!!");
        navigationController.setSelect(point);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here a missing "type" extra gives 0, which leads to the click below; onInitData uses 3
        // instead.
        type = intent.getIntExtra("type",0);
        if(type == 0){
            tab.performClick();
        }
    }

    private void requestBasicPermission() {
        // This activity is registered as the callback, so each permission's outcome arrives at the
        // three methods below.
        QuanXian qx = new QuanXian(getApplicationContext(), MainActivity.this);
        qx.setOnPermission_isok(MainActivity.this);
        qx.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void one_permission_isok(String permission) {
        Log.log("用户同意");
    }

    @Override
    public void one_permission_is_refuse(String permission) {
        Log.log("用户拒绝");
        // A plain refusal asks for the whole set again, and this repeats until each is granted or
        // refused with "don't ask again".
        requestBasicPermission();
    }

    @Override
    public void one_permission_is_refuse_no_prompt(String permission) {
        Log.log("用户拒绝1111");
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(getApplicationContext(), MainActivity.this);
            permissionDialog.openSettingActivity("为保证APP正常运行，需要您授予部分权限，是否前往设置页面设置？");
        }
    }




    /**
     * 下载apk文件
     *
     * @param url
     */
    public void downLoadApk(String url) {
        // createProgressDialog runs before execute, because the task writes the dialog's maximum
        // as soon as the connection opens.
        isloaded = true;
        createProgressDialog();
        mDownloadTask = new DownloadTask();
        if (url == null && !"".equals(url)) return;
        mDownloadTask.execute(url);
        // Cleared after execute, so a cancel left over from an earlier download does not stop the
        // new loop.
        isCancel = false;
    }

    /**
     * Fetches the APK with a GET request using 40-second connect and read timeouts. It copies the
     * body in 1 KB chunks into the file named after the stored version, and reports progress in
     * KiB. The result is "sucess" only when a positive content length was fully received;
     * otherwise it is null.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            int current = 0;
            int total = 0;
            try {
                HttpURLConnection con = null;
                URL url = new URL(arg0[0]);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(40 * 1000);
                con.setReadTimeout(40 * 1000);
                con.setRequestProperty("Accept", "*");
                InputStream inputStream = con.getInputStream();
                total = con.getContentLength();
                // Bytes shift down by 10 to give KiB; a 5,242,880-byte body gives a maximum of
                // 5120.
                progressDialog.setMax(total >> 10);

                //文件存储路径应该是存在的，例如：SD卡根目录路径
                if (!FileUtil.isHasSdcard()) {
                    if (total > 0 && current >= total) {
                        return "sucess";
                    }
                    return null;
                }
                //存储空间可用
                if (!FileUtil.isAvaiableSpace(con.getContentLength() / 1024 / 1024 + 1)) {
                    if (total > 0 && current >= total) {
                        return "sucess";
                    }
                    return null;
                }
                if (!new File(UrlContant.DOWNLOAD_PATH).exists()) {
                    FileUtil.createSDDir("repayapp/download");//第一次使用创建目录
                }
                File file = new File(UrlContant.DOWNLOAD_PATH, "zhidaihuan_" + PreferencesHelper.getString(MainActivity.this, "version") + ".apk");
                if (!file.exists()) {
                    file.createNewFile();
                }
                OutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;

                // The copy stops at end of stream, when isCancel is set, or when the file
                // disappears after writing has begun.
                while ((length = inputStream.read(buffer)) != -1 && !isCancel && !(current > 0 && !file.exists())) {
                    fileOutputStream.write(buffer, 0, length);
                    current += length;
                    // Progress is reported in whole KiB; after 3000 bytes, 3000 >> 10 is 2.
                    publishProgress((current >> 10));
                }
                inputStream.close();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This check sits in finally, so it also runs after an exception. A transfer that
                // reached the full length still counts as "sucess", and a partial one gives null.
                if (total > 0 && current >= total) {
                    return "sucess";
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && (result.equals("sucess"))) {
                File apk = new File(UrlContant.DOWNLOAD_PATH, "zhidaihuan_" + PreferencesHelper.getString(MainActivity.this, "version") + ".apk");
                progressDialog.cancel();
                if (!hasMatchingSignature(apk)) {
                    apk.delete();
                    return;
                }
                installDialog.show();
            }
        }
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void createProgressDialog() {
        // A new dialog is made on every call; it starts at 0 and cannot be dismissed with back,
        // only with its button.
        progressDialog = new TextProgressDialog(MainActivity.this);
        progressDialog.setTitle("正在下载软件中...");
        progressDialog.setProgress(0);

        progressDialog.setButton2("取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling stops the task with an interrupt, sets isCancel so the copy loop
                // exits at its next check, and closes the activity.
                dialog.cancel();
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(true);
                }
                isCancel = true;
                finish();
            }
        });
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * fragment被替换
     */
    private OnTabItemSelectedListener selectorListener = new OnTabItemSelectedListener() {
        @Override
        public void onSelected(int index, int old) {
            // Replaces the fragment currently shown with the one at the selected index; lastFrag
            // then tracks the new one for the next switch.
            FragmentUtils.changFragment(MainActivity.this, lastFrag, fragmentList.get(index));
            lastFrag = fragmentList.get(index);
        }

        @Override
        public void onRepeat(int index) {
        }
    };

}
