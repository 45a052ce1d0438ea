/*
 * Sends the home-address and app-version requests through one lazily built Retrofit client and
 * reports each outcome on the default EventBus instead of returning it. Each public request method
 * first asks createBasicParams for the session fields (cmd, user name, ticket, device id), adds a
 * Gson-encoded Request as the payload field where it has arguments, and enqueues the call on
 * WebService. Every callback, whether success, non-200 status or transport failure, posts a
 * ResponseInfo tagged with a cmd string so subscribers can match replies to requests. The
 * singleton keeps the application context and the service, and onDestroy drops it so the next
 * getInstance rebuilds it from the stored server URL.
 */
package com.selvezo.ipassport.ws;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.Request;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.utils.Logger;
import com.selvezo.ipassport.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class TJProtocolIHome {

	/**
	 * Action names sent as the cmd form field; the methods that tag replies with a fixed value
	 * also copy them into the posted ResponseInfo.
	 */
	public static final String GET_PROVINCE_CITY_AREA = "GET_PROVINCE_CITY_AREA";
	public static final String ADD_USER_ADDRESS = "ADD_USER_ADDRESS";
	public static final String GET_APP_VERSION = "GET_APP_VERSION";
	public static final String UPDATE_USER_ADDRESS = "UPDATE_USER_ADDRESS";
	public static final String DELETE_USER_ADDRESS = "DELETE_USER_ADDRESS";
	public static final String GET_USER_ADDRESS = "GET_USER_ADDRESS";
	/**
	 * Serializes only outgoing payloads; responses are parsed by the default Gson inside
	 * GsonConverterFactory.create(), so this date pattern does not apply to them.
	 */
	public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create();

	/**
	 * Created by getInstance and cleared by onDestroy; it holds the Retrofit and service built
	 * from the server URL read at construction, so a changed URL takes effect only after
	 * onDestroy.
	 */
	private static TJProtocolIHome instance;
	private Context context;

	private Retrofit retrofit;
	public  WebService apiService;

	/**
	 * Writes each HTTP log line to Logcat at error level under the RetrofitLog tag; no level is
	 * set here, so the interceptor keeps its library default.
	 */
	private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
		@Override
		public void log(String message) {
			Log.e("RetrofitLog", "retrofitBack = " + message);
		}
	});
	/**
	 * Static, so a recreated singleton reuses the same connection pool, the 20-second connect,
	 * read and write limits, and the interceptor order in which the logger sees each request as
	 * UrlInterceptor passes it on.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
	.connectTimeout(20, TimeUnit.SECONDS)
	.readTimeout(20, TimeUnit.SECONDS)
	.writeTimeout(20, TimeUnit.SECONDS)
	.addInterceptor(new UrlInterceptor())
	.addInterceptor(loggingInterceptor)
	.build();

	/**
	 * Private so only getInstance constructs it; only the application context is kept, so the
	 * singleton does not hold on to an Activity.
	 */
	private TJProtocolIHome(Context context) {
		this.context = context.getApplicationContext();
		String baseurl = Prefs.getInstance(context).getServerUrl();
		// A stored URL containing this host is replaced by a fixed base URL before Retrofit is
		// built; any other stored value is used as is, and Retrofit rejects a base URL whose path
		// does not end in a slash.
		if(baseurl.contains("admin.backend.example")){
			baseurl = "https://www.backend.example/";
		}

		retrofit = new Retrofit.Builder()
				.baseUrl(baseurl)
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				.build();
		// Each proxy method maps to one WebService endpoint, and every call goes through the
		// static client.
		apiService = retrofit.create(WebService.class);
		
	}

	/**
	 * Synchronized so concurrent first calls build one instance; once an instance exists the
	 * context argument is ignored.
	 */
	public static synchronized TJProtocolIHome getInstance(Context context) {
		if (instance == null) instance = new TJProtocolIHome(context);
		return instance;
	}

	/**
	 * Builds the session fields every request starts with, read fresh from Prefs on each call.
	 * When no ticket is stored it broadcasts the logout action and returns an empty map, and the
	 * caller still adds its payload and sends the request without cmd or ticket fields.
	 */
	public Map<String, String> createBasicParams(String action) {
		String userName = Prefs.getInstance(context).getUserName();
		String ticket = Prefs.getInstance(context).getTicket();
		Map<String, String> params = new HashMap<>();
		if(ticket == null) {
			//退出登录
			Intent intent = new Intent();
			intent.setAction(WatchDogReceiver.ACTION_LOGOUT) ;
			App.getCtx().sendBroadcast(intent);
		}else{
			params.put("cmd", action);
			params.put("user_name", userName);
			params.put("ticket", ticket);
			params.put("udid", Logger.getDeviceId(context));
		}

		return params;
	}

	/**
	 * Asks for the version of the app named by Prefs.KEY_APP_NAME; the request carries
	 * GET_APP_VERSION as its cmd field, but the posted reply is tagged with the caller's cmd, so
	 * one request type can feed different subscribers.
	 */
	public void getAppVersion(final String cmd) {
		Map<String, String> params = createBasicParams(GET_APP_VERSION);
		Request r = new Request();
		r.setParameter("appName", Prefs.KEY_APP_NAME);
		params.put("payload", GSON.toJson(r));

		apiService.getAppVersion(params).enqueue(new Callback<ResponseInfo>() {
			@Override
			public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
				// Only status 200 counts as success; any other code, including other 2xx codes,
				// becomes an ERROR ResponseInfo with the generic request-data message.
				if (response.code() == 200) {
					ResponseInfo tjr = response.body();
					tjr.setCmd(cmd);
					EventBus.getDefault().post(tjr);
				} else {
					ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
					tjr.setCmd(cmd);
					tjr.setError(context.getString(R.string.error_request_data));
					EventBus.getDefault().post(tjr);
				}
			}

			@Override
			public void onFailure(Call<ResponseInfo> call, Throwable t) {
				// Transport failures and bodies that cannot be converted land here and are
				// reported the same way as a bad status, so subscribers cannot tell the two apart.
				ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
				tjr.setCmd(cmd);
				tjr.setError(context.getString(R.string.error_request_data));
				EventBus.getDefault().post(tjr);
			}
		});
	}

	/**
	 * Sends no payload, only the session fields; the region data comes back in the posted
	 * ResponseInfo tagged GET_PROVINCE_CITY_AREA.
	 */
	public void getProvinceCityArea(){
		Map<String, String> params = createBasicParams(GET_PROVINCE_CITY_AREA);
		apiService.getProvinceCityArea(params).enqueue(new Callback<ResponseInfo>() {
			@Override
			public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
				if (response.code() == 200) {
					ResponseInfo tjr = response.body();
					tjr.setCmd(GET_PROVINCE_CITY_AREA);
					EventBus.getDefault().post(tjr);
				} else {
					ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
					tjr.setError(context.getString(R.string.error_request_data));
					tjr.setCmd(GET_PROVINCE_CITY_AREA);
					EventBus.getDefault().post(tjr);
				}
			}

			@Override
			public void onFailure(Call<ResponseInfo> call, Throwable t) {
				ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
				tjr.setError(context.getString(R.string.error_request_data));
				tjr.setCmd(GET_PROVINCE_CITY_AREA);
				EventBus.getDefault().post(tjr);
			}

		});
	}

	/**
	 * The address fields travel as one JSON string in the payload form field, not as separate form
	 * fields, and the reply is tagged ADD_USER_ADDRESS.
	 */
	public void addUserAddress(int userId, String userName, String phone, int areaId, int cityId, int provinceId, String street, boolean defaultFlag) {
		Map<String, String> params = createBasicParams(ADD_USER_ADDRESS);
		Request r = new Request();
		r.setParameter("userId", userId);
		r.setParameter("userName", userName);
		r.setParameter("phone",phone);
		r.setParameter("areaId", areaId);
		r.setParameter("cityId", cityId);
		r.setParameter("provinceId", provinceId);
		r.setParameter("street", street);
		r.setParameter("defaultFlag",defaultFlag);
		params.put("payload",GSON.toJson(r));

		apiService.addUserAddress(params).enqueue(new Callback<ResponseInfo>() {
			@Override
			public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
				if (response.code() == 200) {
					ResponseInfo tjr = response.body();
					tjr.setCmd(ADD_USER_ADDRESS);
					EventBus.getDefault().post(tjr);
				} else {
					ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
					tjr.setError(context.getString(R.string.error_request_data));
					tjr.setCmd(ADD_USER_ADDRESS);
					EventBus.getDefault().post(tjr);
				}
			}

			@Override
			public void onFailure(Call<ResponseInfo> call, Throwable t) {
				ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
				tjr.setError(context.getString(R.string.error_request_data));
				tjr.setCmd(ADD_USER_ADDRESS);
				EventBus.getDefault().post(tjr);
			}

		});
	}

	/**
	 * Identifies the address by its id alone; the user is known only through the session fields
	 * added by createBasicParams.
	 */
	public void deleteUserAddress(int id){
		Map<String, String> params = createBasicParams(DELETE_USER_ADDRESS);
		Request r = new Request();
		r.setParameter("id", id);
		params.put("payload",GSON.toJson(r));

		apiService.deleteUserAddress(params).enqueue(new Callback<ResponseInfo>(){
			@Override
			public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
				if (response.code() == 200) {
					ResponseInfo tjr = response.body();
					tjr.setCmd(DELETE_USER_ADDRESS);
					EventBus.getDefault().post(tjr);
				} else {
					ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
					tjr.setError(context.getString(R.string.error_request_data));
					tjr.setCmd(DELETE_USER_ADDRESS);
					EventBus.getDefault().post(tjr);
				}
			}

			@Override
			public void onFailure(Call<ResponseInfo> call, Throwable t) {
				ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
				tjr.setError(context.getString(R.string.error_request_data));
				tjr.setCmd(DELETE_USER_ADDRESS);
				EventBus.getDefault().post(tjr);
			}

		});
	}

	/**
	 * Like getAppVersion, tags the reply with the caller's cmd, so several screens can request the
	 * address list and each pick out its own reply.
	 */
	public void getUserAddress(final String cmd){
		Map<String,String> params = createBasicParams(GET_USER_ADDRESS);
		apiService.getUserAddress(params).enqueue(new Callback<ResponseInfo>() {
			@Override
			public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
				if (response.code() == 200) {
					ResponseInfo tjr = response.body();
					tjr.setCmd(cmd);
					EventBus.getDefault().post(tjr);
				} else {
					ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
					tjr.setError(context.getString(R.string.error_request_data));
					tjr.setCmd(cmd);
					EventBus.getDefault().post(tjr);
				}
			}

			@Override
			public void onFailure(Call<ResponseInfo> call, Throwable t) {
				ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
				tjr.setError(context.getString(R.string.error_request_data));
				tjr.setCmd(cmd);
				EventBus.getDefault().post(tjr);
			}

		});
	}

	/**
	 * Builds the same payload as addUserAddress plus the address id, and differs from it otherwise
	 * only in the action name used for cmd and for the reply tag.
	 */
	public void updateUserAddress(int userId, String userName, String phone, int id, int areaId, int cityId, int provinceId, String street, boolean defaultFlag){
		Map<String,String> params = createBasicParams(UPDATE_USER_ADDRESS);
		Request r = new Request();
		r.setParameter("userId",userId);
		r.setParameter("id",id);
		r.setParameter("areaId",areaId);
		r.setParameter("cityId",cityId);
		r.setParameter("provinceId",provinceId);
		r.setParameter("userName", userName);
		r.setParameter("phone", phone);
		r.setParameter("street", street);
		r.setParameter("defaultFlag", defaultFlag);
		params.put("payload",GSON.toJson(r));

		apiService.updateUserAddress(params).enqueue(new Callback<ResponseInfo>() {
			@Override
			public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
				if (response.code() == 200) {
					ResponseInfo tjr = response.body();
					tjr.setCmd(UPDATE_USER_ADDRESS);
					EventBus.getDefault().post(tjr);
				} else {
					ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
					tjr.setError(context.getString(R.string.error_request_data));
					tjr.setCmd(UPDATE_USER_ADDRESS);
					EventBus.getDefault().post(tjr);
				}
			}

			@Override
			public void onFailure(Call<ResponseInfo> call, Throwable t) {
				ResponseInfo tjr = new ResponseInfo(ResponseInfo.ERROR);
				tjr.setError(context.getString(R.string.error_request_data));
				tjr.setCmd(UPDATE_USER_ADDRESS);
				EventBus.getDefault().post(tjr);
			}


		});
	}

	/**
	 * Only clears the static reference; the shared OkHttpClient survives, and calls already
	 * enqueued still post their results to EventBus.
	 */
	public void onDestroy(){
		instance = null;
	}
}
