/*
 * Drives a SingEngine scoring session. initEngine builds and configures the engine on a pool
 * thread. start points the engine at a timestamp-named wav file and sends a request built from the
 * AudioTestReq type and content. stop ends the session, and getScore reads the overall score from
 * a result JSON. The engine field is the shared state, so initEngine must finish before start,
 * stop or getWavLocalPath use it. Results arrive through the ResultListener passed to initEngine,
 * and releaseEngine deletes the engine when one exists.
 */
package com.zalbera.voiceevaluation.logic.media;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.core.RunnableTask;
import com.zalbera.voiceevaluation.logic.common.GlobalParameterManager;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;
import com.xs.SingEngine;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingEngineServer {
	private static final String TAG = SingEngineServer.class.getSimpleName();
	private static SingEngineServer instance = null;
	private static final String RECORD_FILE_PATH = InternalStorageFileDirectory.recorder.getValue();
	/**
	 * Static, and overwritten by each start that finds storage mounted.
	 */
	private static String RECORD_FILE_NAME = "";
	private File mRecAudioFile;
	private SingEngine engine;
	
	public static SingEngineServer getInstance() {
		if (instance == null) {
			instance = new SingEngineServer();
		}
		return instance;
	}
	
	public void initEngine(final Context cxt,final SingEngine.ResultListener listener){
		// Built on a pool thread, so initEngine returns before the engine exists. A failure is
		// printed and leaves no engine, so later calls fail instead of using a half-built one.
		ThreadUtil.execute(new RunnableTask() {
			@Override
			public void run() {
				try {
					engine= SingEngine.newInstance(cxt);
					engine.setListener(listener);
					engine.setServerType("cloud");
					engine.setOpenVad(false,null);
					engine.setNativeZip("resource.zip");
					engine.setFrontVadTime(3000);//首点静音检测
					engine.setBackVadTime(1000);//末点静音检测
					// Defaults, each replaced by the current user's key or secret when a user
					// exists and that value is non-empty.
					String key = "YOUR_APP_KEY";
					String secret = "YOUR_SECRET_KEY";
					if(GlobalParameterManager.getInstance().getCurrentUser()!=null){
						if(!TextUtils.isEmpty(GlobalParameterManager.getInstance().getCurrentUser().getBJXS_appKey())){
							key = GlobalParameterManager.getInstance().getCurrentUser().getBJXS_appKey() ;
						}
						if(!TextUtils.isEmpty(GlobalParameterManager.getInstance().getCurrentUser().getBJXS_secretKey())){
							secret = GlobalParameterManager.getInstance().getCurrentUser().getBJXS_secretKey();
						}
					}
					JSONObject initCfg = engine.buildInitJson(key, secret);
					engine.setNewCfg(initCfg);
					engine.newEngine();
				} catch (Exception e) {
					e.printStackTrace();
					engine = null;
				}
			}
		});
	}

	public void start(AudioTestReq req) throws Exception{
		try{
			// Without mounted storage no wav path is set, but the request is still built and the
			// evaluation still started.
			if(isSdcardExists()){//已有的数据暂不删除
				RECORD_FILE_NAME = getTempFileName();
				mRecAudioFile = new File(RECORD_FILE_PATH, RECORD_FILE_NAME);
				if (!mRecAudioFile.exists()) {
					mRecAudioFile.getParentFile().mkdir();
				}
				Logger.i(TAG, "start record: path = "+mRecAudioFile.getAbsolutePath(), false);
				// Tells the engine where to write the recording; getWavLocalPath reads this path
				// back.
				engine.setWavPath(mRecAudioFile.getAbsolutePath());
			}
			// buildStartParam returns an object for every type, empty for an unrecognised one, and
			// that object is what gets sent.
			JSONObject request = buildStartParam(req);
			if(request!=null){
				Logger.i(TAG, "start request: request = "+request.toString(), false);
				JSONObject startCfg = engine.buildStartJson(req.getUserId(), request);
				engine.setStartCfg(startCfg);
				engine.start();
			}
		}catch(Exception e){
			// The engine, where there is one, is cancelled before the error reaches the caller.
			if (engine != null) {
				engine.cancel();
			}
			throw e;
		}
	}
	
	public void stop(){
		engine.stop();
	}
	
	public void releaseEngine(){
		if(engine!=null){
			engine.delete();
		}
	}

	public String getWavLocalPath() {
		return engine != null ? engine.getWavPath() : "";
	}
	
	private static String getTempFileName() {
		return String.valueOf(System.currentTimeMillis()) + ".wav";
	}
	
	/**
	 * Maps the request type to an engine coreType. Every known type sends rank 100, and the
	 * paragraph, picture and pqan types also send precision 1. An unknown type, or a put that
	 * throws, returns the object empty or partly filled.
	 */
	private JSONObject buildStartParam(AudioTestReq req){
		Logger.i(TAG, "buildStartParam-->type="+req.getSingType()+";content="+req.getContent(), false);
		JSONObject jsonObject = new JSONObject();
		try {
			switch (req.getSingType()) {
			case SingType.TYPE_WORD:
				jsonObject.put("coreType", "en.word.score");
				jsonObject.put("refText", req.getContent());
				jsonObject.put("rank", 100);
				break;
			case SingType.TYPE_SENTENCE:
				jsonObject.put("coreType", "en.sent.score");
				jsonObject.put("refText", req.getContent());
				jsonObject.put("rank", 100);
				break;
			case SingType.TYPE_PARAGRAPH:
				jsonObject.put("coreType", "en.pred.score");
				jsonObject.put("refText", req.getContent());
				jsonObject.put("rank", 100);
				jsonObject.put("precision", 1);
				break;
				case SingType.TYPE_PICT_QAN:
					// Content holds alternatives separated by '|'. The regex escape is needed
					// because a bare | would split at every position. Example: "a cat|the cat"
					// gives [{"text":"a cat"},{"text":"the cat"}]. Null content gives an empty
					// array.
					String pictLmStr = req.getContent();
					JSONArray pictJsonArrayLm = new JSONArray();
					if (pictLmStr != null) {
						String[] lmStrArr = pictLmStr.split("\\|");
						if (lmStrArr != null) {
							for (int i = 0; i < lmStrArr.length; i++) {
								JSONObject text = new JSONObject();
								text.put("text",
										lmStrArr[i]);
								pictJsonArrayLm.put(i, text);
							}
						}
					}
					jsonObject.put("coreType", "en.pict.score");
					jsonObject.put("rank", 100);
					jsonObject.put("quest_ans",req.getQuest_ans());
					jsonObject.put("precision", 1);
					jsonObject.put("lm", pictJsonArrayLm);
					break;
			case SingType.TYPE_ENPQAN:
				// Uses the same '|' splitting as the picture case, applied to both the content
				// (lm) and the key string. A null string gives an empty array.
				String lmStr = req.getContent();
				JSONArray jsonArrayLm = new JSONArray();
				if(lmStr!=null){
					String[] lmStrArr =lmStr.split("\\|");
					if(lmStrArr!=null){
						for(int i=0;i < lmStrArr.length;i++){
							JSONObject text = new JSONObject();
							text.put("text", lmStrArr[i]);
							jsonArrayLm.put(i, text);
						}
					}
				}
				String keyStr = req.getKey();
				JSONArray jsonArraykey = new JSONArray();
				if(keyStr!=null){
					String[] keyStrArr =keyStr.split("\\|");
					if(keyStrArr!=null){
						for(int i=0;i < keyStrArr.length;i++){
							JSONObject text = new JSONObject();
							text.put("text", keyStrArr[i]);
							jsonArraykey.put(i, text);
						}
					}
				}
				jsonObject.put("coreType", "en.pqan.score");
				jsonObject.put("rank", 100);
				jsonObject.put("precision", 1);
				jsonObject.put("quest_ans",req.getQuest_ans());
				jsonObject.put("key", jsonArraykey);
				jsonObject.put("lm", jsonArrayLm);
				jsonObject.put("para", "");
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Reads result.overall for any of the five known types and returns 0 for any other type or a
	 * null JSON. In org.json, getJSONObject and getInt throw when a key is missing or not
	 * convertible, and the catch then leaves score at 0. Example: {"result":{"overall":85}} with
	 * TYPE_WORD gives 85.
	 */
	public int getScore(int type,JSONObject resultJson){
		int score = 0;
		if(resultJson!=null){ 
				try {
				switch (type) {
				case SingType.TYPE_PARAGRAPH:
				case SingType.TYPE_PICT_QAN:
				case SingType.TYPE_WORD:
				case SingType.TYPE_SENTENCE:
				case SingType.TYPE_ENPQAN:
					Logger.i(TAG,"result result= "+resultJson,false);
					JSONObject result = resultJson.getJSONObject("result");
					if(result!=null){
						score = result.getInt("overall");
					}
				break;
				default:
					break;
				}
				Logger.i(TAG, "getScore score="+score,false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return score;
	}
	
	private boolean isSdcardExists() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
