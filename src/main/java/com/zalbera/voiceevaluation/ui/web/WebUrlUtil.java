/*
 * Builds the login URL for the web main page. It first asks the server for its current time and a
 * log id, then uses the time to set a shared 3DES transport key. With that key it encrypts the
 * stored login name, password and log id, and appends them with the user's token to the main URL.
 * The result reaches the caller only through BaseToPageListener. A failed request, a missing
 * current user or any exception leads to onFailed.
 */
package com.zalbera.voiceevaluation.ui.web;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.voiceevaluation.logic.common.GlobalParameterManager;
import com.zalbera.voiceevaluation.logic.common.http.AischoolHttpUtil;
import com.zalbera.voiceevaluation.logic.common.http.ISimpleJsonCallable;
import com.zalbera.voiceevaluation.logic.login.model.UserInfo;
import com.zalbera.voiceevaluation.logic.login.rsp.GetCurrentTimeRsp;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;


public class WebUrlUtil {
    private final static String TAG="WebUrlUtil";
    /**
     * The only type gotoPage builds a URL for.
     */
    public final  static int  GOTO_MAINPAGE=0x2;

    public void  gotoPage(final  BaseToPageListener baseGotoPageListenner,final  int type)  {
        AischoolHttpUtil.callInterface(null, "/ClientApi/getLoginLogId", GetCurrentTimeRsp.class, new ISimpleJsonCallable<GetCurrentTimeRsp>() {
            @Override
            public void onSuccess(GetCurrentTimeRsp result) {

                try{
                    // The key is derived from the HH:mm:ss part of the server time and stored
                    // statically, so it must be set before the three encryptions below.
                    ThreeDESUtil.setTransportKey(DateUtil.getHHmmssByDateTime(result.getCurrentTime()));
                    UserInfo userInfo=   GlobalParameterManager.getInstance().getCurrentUser();
                    if(userInfo!=null){
                        String token=   GlobalParameterManager.getInstance().getCurrentUser().getToken();
                        String mainUrl=   GlobalParameterManager.getInstance().getMainUrl();
                        String usercode=  ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(),
                                SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getLoginName());
                        String userpass=  ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(),
                                SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getPassword());
                        String logId=ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(),result.getLogId());


                        String url="";
                        // Only GOTO_MAINPAGE (2) fills url. Any other type still calls onSuccess,
                        // with an empty string.
                        switch(type) {
                            case  GOTO_MAINPAGE:
                                url=mainUrl+"loginIF/ssi?token="+token+"&loginId="+usercode+"&staticPassword="+userpass+"&logId="+logId;
                            break;


                        }
                        // the url carries the token and credentials, so only its base is logged
                        Logger.i(TAG,"gotoPage-->url="+mainUrl, false );
                        baseGotoPageListenner.onSuccess(url);
                    }else{
                        Logger.i(TAG,"gotoPage-->current UserInfo is null", false );
                        // With no logged-in user, no URL can be built, and the caller gets
                        // onFailed.
                        baseGotoPageListenner.onFailed();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    baseGotoPageListenner.onFailed();
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // An HTTP failure is passed on without its error code or message.
                baseGotoPageListenner.onFailed();

            }
        });
    }

}
