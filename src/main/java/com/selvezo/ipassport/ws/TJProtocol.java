/*
 * Builds one shared Retrofit client and exposes one method per server call. Each method builds a
 * parameter map, enqueues the request asynchronously and reports the outcome only by posting an
 * event on the default EventBus; nothing is returned to the caller. The constructor sets up OkHttp
 * with 20-second timeouts, the platform trust store, the URL and logging interceptors, and the
 * base URL read from Prefs at that moment. Calls made without a session start from newBasicParams,
 * whose header values are all "0"; session calls start from createBasicParams, which reads ticket,
 * Authorization and user id from Prefs and broadcasts a logout when any is missing. Each callback
 * tags its event with a cmd string so subscribers can tell replies apart, and onDestroy drops the
 * instance so the next getInstance builds a fresh client.
 */
package com.selvezo.ipassport.ws;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoEducation;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.utils.Logger;
import com.selvezo.ipassport.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Final with a private constructor, so getInstance is the only way to obtain an instance; all
 * fields except instance and GSON belong to that one object.
 */
public final class TJProtocol {
    /**
     * Tags copied into events through setCmd. Only AUTH is applied inside this class, by auth; the
     * other four are not referenced here.
     */
    public static final String FORGET_PASSWORD = "FORGET_PASSWORD";
    public static final String REGISTER_USER = "REGISTER_USER";
    public static final String GET_AUTH_CODE = "GET_AUTH_CODE";
    public static final String CHECK_AUTH_CODE = "CHECK_AUTH_CODE";
    public static final String AUTH = "AUTH";
    /**
     * Written as whole header lines in "Name: value" form rather than bare media types; neither
     * constant is referenced in this class.
     */
    public static final String MediaType_JSON = "Content-Type: application/json;charset=UTF-8";
    public static final String MediaType_ACCEPT = "Accept: application/json";
    /**
     * Held statically and reset to null by onDestroy; getInstance recreates it lazily on the next
     * call.
     */
    private static TJProtocol instance;
    /**
     * Retrofit-generated implementation of WebService, bound to the base URL and client chosen in
     * the constructor; it is public, so callers can also issue calls on it directly.
     */
    public WebService apiService;
    /**
     * The pattern ends with a numeric zone offset (Z). The converter built in the constructor uses
     * GsonConverterFactory.create(), which makes its own default Gson, so this instance does not
     * govern how apiService parses responses.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ")
            .create();
    /**
     * Null only until the constructor assigns one of the two built clients; after construction it
     * always holds a client.
     */
    OkHttpClient client = null;
    private Context context;
    private Retrofit retrofit;

    private TJProtocol(Context ctx) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to whichever Activity first called getInstance. It is later used for Prefs
        // and for string resources inside callbacks.
        this.context = ctx.getApplicationContext();
        // Sends each line that OkHttp's logging interceptor produces to Log.e, so logged request
        // and response lines appear at error level.
        HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor(message -> Log
                .e("RetrofitLog", "retrofitBack = " + message));
        // BASIC level writes only each request line and response status to logcat under the tag
        // "RetrofitLog": no headers or bodies, so no ticket, Authorization value or password.
        httpLogging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // If any step of the TLS setup throws, for example because the first trust manager is not
        // an X509TrustManager and the cast fails, the catch block builds an otherwise identical
        // client that keeps OkHttp's default TLS configuration.
        try {
            // platform default trust store
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default CA certificates, so
            // server certificates are checked against the device trust store.
            trustFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs the trust manager alongside the factory.
            // This is the same manager array used to initialise the context below, so the two stay
            // consistent.
            final X509TrustManager xtm = (X509TrustManager) trustManagers[0];
            // The context is initialised with no key managers, so no client certificate is
            // offered, and with a fresh SecureRandom.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslFactory = sslContext.getSocketFactory();
            // Interceptors run in the order they are added. UrlInterceptor sees each request
            // before the logging interceptor, so the log shows the request as UrlInterceptor left
            // it.
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .sslSocketFactory(sslFactory, xtm)
                    .addInterceptor(new UrlInterceptor())
                    .addInterceptor(httpLogging)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            // Only the exception message is logged, at verbose level under the tag "tina";
            // construction continues with the fallback client.
            Log.v("tina", e.getMessage());
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new UrlInterceptor())
                    .addInterceptor(httpLogging)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        // The base URL is read once, here. A later change in Prefs only takes effect after
        // onDestroy clears the instance and getInstance builds a new object.
        retrofit = new Retrofit.Builder().baseUrl(Prefs.getInstance(ctx).getServerUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(client).build();
        apiService = retrofit.create(WebService.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two clients.
     * The context argument matters only on the first call, or the first after onDestroy; later
     * calls ignore it.
     */
    public static synchronized TJProtocol getInstance(Context context) {
        if (instance == null) {
            instance = new TJProtocol(context);
        }
        return instance;
    }

    /**
     * Starting point for every call that needs a logged-in user. It returns a mutable map that
     * callers extend with their own fields and then pass whole to WebService, so the "header"
     * entry travels in the same map as the request fields.
     */
    public Map<String, Object> createBasicParams() {
        String ticket = Prefs.getInstance(context).getIhzTicket();
        int userId = Prefs.getInstance(context).getUserId();
        String Authorization = Prefs.getInstance(context).getAuthorization();
        Map<String, Object> params = new HashMap<>();
        // A null or empty ticket or Authorization, or a user id of 0, counts as logged out. In
        // that case the returned map has no "header" entry, so a caller's params.get("header")
        // yields null, and the caller still enqueues its request.
        if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(Authorization) || userId == 0) {
            // 退出登录
            Intent intent = new Intent();
            intent.setAction(WatchDogReceiver.ACTION_LOGOUT);
            intent.setComponent(new ComponentName(App.getCtx().getPackageName(),
                    App.getCtx().getPackageName() + ".receiver.WatchDogReceiver"));
            App.getCtx().sendBroadcast(intent);
        } else {
            // All header values are strings; the int user id is converted with String.valueOf, so
            // 42 becomes "42".
            Map<String, String> mapHeader = new HashMap<>();
            mapHeader.put("ticket", ticket);
            mapHeader.put("Authorization", Authorization);
            mapHeader.put("userId", String.valueOf(userId));
            params.put("header", mapHeader);
        }
        return params;
    }

    /**
     * Used by getAuthCode, checkAuthCode, auth, checkUser, forgetPwd and registerUser. Every
     * header value is the literal "0" and Prefs is never consulted, so these calls can never
     * trigger the logout broadcast.
     */
    public Map<String, Object> newBasicParams() {
        Map<String, Object> params = new HashMap<>();
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("ticket", "0");
        mapHeader.put("Authorization", "0");
        mapHeader.put("userId", "0");
        params.put("header", mapHeader);
        return params;
    }

    /**
     * 获取验证码
     */
    public void getAuthCode(String mobile, final String cmd) {
        // The map sent with the request still contains the "header" entry next to "mobile". The
        // unchecked cast back to Map<String, String> holds because newBasicParams stored exactly
        // that type under "header".
        Map<String, Object> params = newBasicParams();
        params.put("mobile", mobile);
        // Every callback in this class follows one pattern. HTTP 200 posts the parsed body tagged
        // with cmd, any other status posts a new event built from that status with the generic
        // error_request_data text, and a transport failure posts one built from an error code.
        // Subscribers must match on both cmd and event class.
        apiService.getAuthCode((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                // Only 200 counts as success. A 201 or 204 reply goes down the error branch and
                // posts ResponseInfo(201) or ResponseInfo(204) carrying the error text.
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    // EventBus delivers on the posting thread unless a subscriber asks for another
                    // thread mode, and Retrofit on Android runs onResponse on the main thread by
                    // default.
                    EventBus.getDefault().post(responseInfo);
                } else {
                    // The HTTP status becomes the event's code, so a 500 reply yields
                    // ResponseInfo(500); the server's error body is not read.
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                // onFailure covers cases with no usable response, such as a timeout after the
                // 20-second limits, DNS or TLS errors, or a body the converter could not parse.
                // The Throwable itself is discarded.
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 验证获取的验证码是否正确
     *
     * @param vcode
     * @param phone
     * @param cmd
     */
    public void checkAuthCode(String vcode, String phone, final String cmd) {
        // Sends the number under "phone", while getAuthCode sends it under "mobile"; the code goes
        // under "vcode".
        Map<String, Object> params = newBasicParams();
        params.put("vcode", vcode);
        params.put("phone", phone);
        apiService.checkAuthCode((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setError(context.getString(R.string.error_request_data));
                responseInfo.setCmd(cmd);
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 登录
     */
    public void auth(String phone, String password) {
        // Login passes only the map to WebService.login, with no separate header argument, though
        // the map still holds the "header" entry of "0" values. The password goes into the map
        // exactly as given; nothing here transforms it.
        Map<String, Object> params = newBasicParams();
        params.put("phone", phone);
        params.put("password", password);
        apiService.login(params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    // The tag is always the AUTH constant here, because auth takes no cmd
                    // parameter.
                    responseInfo.setCmd(AUTH);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    responseInfo.setCmd(AUTH);
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setError(context.getString(R.string.error_request_data));
                responseInfo.setCmd(AUTH);
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 验证用户是否存在
     */
    public void checkUser(String phone, final String cmd) {
        // Same pre-session pattern as getAuthCode, with only "phone" added to the map.
        Map<String, Object> params = newBasicParams();
        params.put("phone", phone);
        apiService.checkUser((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 忘记密码
     */
    public void forgetPwd(String phone, String vcode, String password, final String cmd) {
        // Like auth, the whole map, including its "header" entry, goes to WebService.forgetPwd
        // with no separate header argument. The phone, code and new password travel together in
        // one request.
        Map<String, Object> params = newBasicParams();
        params.put("phone", phone);
        params.put("vcode", vcode);
        params.put("password", password);
        apiService.forgetPwd(params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 注册用户
     */
    public void registerUser(String phone, String vcode, String password, final String cmd) {
        Map<String, Object> params = newBasicParams();
        params.put("phone", phone);
        params.put("vcode", vcode);
        params.put("password", password);
        // "type" is stored as an Integer, unlike the String values beside it.
        params.put("type", 3);
        apiService.registerUser(params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 个人中心
     */
    public void getPersonCenter(int userId, final String cmd) {
        // The first of the session calls: if the stored session is incomplete, createBasicParams
        // sends the logout broadcast and this request goes out without a "header" entry.
        Map<String, Object> params = createBasicParams();
        // The user id comes from the caller rather than from Prefs, so it can differ from the
        // userId placed in the header.
        params.put("user_id", userId);
        apiService.getPersonalCenter((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 申请护照
     *
     * @param cmd
     */
    public void requestPassport(int userId, int addressId, int status, final String cmd) {
        // All three ints are stored as Integer values and passed through without range checks.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        params.put("address_id", addressId);
        params.put("status", status);
        apiService.requestPassport((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取教育机构列表
     *
     * @param cmd
     */
    public void getEducationList(final String cmd) {
        // Sends only the session map, with no extra fields. The reply class is
        // ResponseInfoEducation, which carries its text through setMsg rather than setError, so
        // subscribers for this cmd must listen for that class.
        Map<String, Object> params = createBasicParams();
        apiService.getEducationList((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfoEducation>() {
            @Override
            public void onResponse(Call<ResponseInfoEducation> call, Response<ResponseInfoEducation> response) {
                if (response.code() == 200) {
                    ResponseInfoEducation responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfoEducation responseInfo = new ResponseInfoEducation(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setMsg(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfoEducation> call, Throwable t) {
                // The failure code is the literal 1 rather than ResponseInfo.ERROR. It cannot
                // clash with the HTTP status used in the other branch, which is always at least
                // 100.
                ResponseInfoEducation responseInfo = new ResponseInfoEducation(1);
                responseInfo.setCmd(cmd);
                responseInfo.setMsg(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);

            }
        });
    }

    /**
     * 更新用户个人信息
     *
     * @param cmd
     */
    public void updateUserInfo(int userId, String ihzName, String gender, int qualification, String identityNumber, String fullName, final String cmd) {
        // Only user_id is always sent; each other field is added only when present. For example,
        // ihzName "x", gender null and qualification 0 leave the map holding just header, user_id
        // and ihzName.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        if (!TextUtils.isEmpty(ihzName))
            params.put("ihzName", ihzName);
        if (!TextUtils.isEmpty(gender))
            params.put("gender", gender);
        // qualification is sent only when positive, so a caller cannot send 0 or a negative value
        // through this method.
        if (qualification > 0)
            params.put("qualification", qualification);
        if (!TextUtils.isEmpty(identityNumber))
            params.put("identity_number", identityNumber);
        if (!TextUtils.isEmpty(fullName))
            params.put("fullName", fullName);
        apiService.updateUserInfo((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 更改手机号
     *
     * @param userId
     * @param password
     * @param newPhone
     * @param vcode
     * @param cmd
     */
    public void updateUserPhone(int userId, String password, String newPhone, String vcode, final String cmd) {
        // The current password is sent as given, alongside newPhone and vcode, under the session
        // header.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        params.put("password", password);
        params.put("newPhone", newPhone);
        params.put("vcode", vcode);
        apiService.updateUserPhone((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 修改用户密码
     *
     * @param userId
     * @param newPassword
     * @param oldPassword
     * @param cmd
     */
    public void updateUserPwd(int userId, String newPassword, String oldPassword, final String cmd) {
        // Both old and new passwords go into the same map; nothing here compares them or checks
        // their length.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        params.put("newPassword", newPassword);
        params.put("oldPassword", oldPassword);
        apiService.updateUserPwd((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取用户护照详情
     *
     * @param userId
     * @param cmd
     */
    public void getIpassportDetail(int userId, final String cmd) {
        // Same session pattern, with user_id as the only added field.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        apiService.getIpassportDetail((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取课程列表
     *
     * @param userId
     * @param cmd
     */
    public void getCourseList(int userId, final String cmd) {
        // Same shape as getIpassportDetail; only the endpoint differs.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        apiService.getCourseList((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取题目
     *
     * @param userId
     * @param moudleId
     * @param cmd
     */
    public void getQuestions(int userId, int moudleId, final String cmd) {
        // The "moudleId" key is shared with getMoudle, saveAnswer and getCourseContent, so
        // renaming it means changing all four.
        Map<String, Object> params = createBasicParams();
        params.put("user_id", userId);
        params.put("moudleId", moudleId);
        apiService.getQuestions((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取模块详情
     *
     * @param moudleId
     * @param cmd
     */
    public void getMoudle(int moudleId, final String cmd) {
        // No user id field is added; the only user information sent is the session header.
        Map<String, Object> params = createBasicParams();
        params.put("moudleId", moudleId);
        apiService.getMoudle((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 保存答案
     *
     * @param userId
     * @param moudleId
     * @param jsonBody
     * @param cmd
     */
    public void saveAnswer(int userId, int moudleId, String jsonBody, final String cmd) {
        // jsonBody becomes the request body unchanged. This method does not parse or validate it,
        // so the caller must pass well-formed JSON.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("Content-Type: application/json;charset=UTF-8"), jsonBody);
        // A fresh map rather than createBasicParams(), so user_id and moudleId are passed apart
        // from the body and carry no "header" entry.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("moudleId", moudleId);
        // createBasicParams() is called only for its header, but its session check, and the logout
        // broadcast when that check fails, still run, after the body has already been built.
        apiService.saveAnswer((Map<String, String>) (createBasicParams().get("header")), params, requestBody).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 上传图片
     *
     * @param filePath
     * @param userId
     * @param type
     * @param cmd
     */
    public void uploadImg(String filePath, int userId, int type, final String cmd) {
        // Builds a multipart/form-data body with three parts: the file under "content", then
        // "type" and "user_id" as text. For example, type 2 and userId 42 become the strings "2"
        // and "42".
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The full filePath, not just its last segment, is used as the part's filename.
        builder.addFormDataPart("content", filePath, imageBody).
                addFormDataPart("type", String.valueOf(type)).addFormDataPart("user_id",
                String.valueOf(userId));
        // Only the header map and the finished multipart body are passed, with no separate
        // parameter map.
        apiService.uploadImg((Map<String, String>) (createBasicParams().get("header")),
                builder.build()).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取课程内容
     *
     * @param userId
     * @param moduleId
     * @param cmd
     */
    public void getCourseContent(int userId, int moduleId, final String cmd) {
        // Sends the user under "userId" in camel case, unlike "user_id" in getCourseList and
        // getQuestions, and the module under "moudleId".
        Map<String, Object> params = createBasicParams();
        params.put("userId", userId);
        params.put("moudleId", moduleId);
        apiService.getCourseContent((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 上传视频播放多少时间
     *
     * @param userId
     * @param moduleId
     * @param contentId
     * @param studyTime
     * @param cmd
     */
    public void saveVedioDetail(int userId, int moduleId, int contentId, int studyTime, final String cmd) {
        // JSONStringer writes the four values as JSON numbers in this order. For example, userId
        // 7, moduleId 3, contentId 12 and studyTime 90 give
        // {"userId":7,"moduleId":3,"contentId":12,"studyTime":90}. This body uses "moduleId", not
        // the "moudleId" key of the map-based calls.
        JSONStringer bodyJson = null;
        try {
            bodyJson = new JSONStringer().object().key("userId").value(userId).
                    key("moduleId").value(moduleId).key("contentId").value(contentId).
                    key("studyTime").value(studyTime).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonBody = bodyJson.toString();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("Content-Type: application/json;charset=UTF-8"), jsonBody);
        // Only the header map and the JSON body are passed; this call has no parameter map.
        apiService.saveVedioDetail((Map<String, String>) (createBasicParams().get("header")), requestBody).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 保存意见建议
     *
     * @param userId
     * @param typeContent
     * @param type
     * @param cmd
     */
    public void saveIhzAdvice(int userId, String typeContent, String type, final String cmd) {
        // "type" is a String here, unlike the int type in uploadImg; typeContent is sent as given,
        // with no length check.
        Map<String, Object> params = createBasicParams();
        params.put("userId", userId);
        params.put("typeContent", typeContent);
        params.put("type", type);
        apiService.saveIhzAdvice((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取消息列表
     *
     * @param userId
     * @param cmd
     */
    public void getMessageByUserId(int userId, final String cmd) {
        // The message calls reply with ResponseInfoMessage, built with code 1 on transport failure
        // and carrying text through setMsg, the same shape as the education list.
        Map<String, Object> params = createBasicParams();
        params.put("userId", userId);
        apiService.getMessageByUserId((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfoMessage>() {
            @Override
            public void onResponse(Call<ResponseInfoMessage> call, Response<ResponseInfoMessage> response) {
                if (response.code() == 200) {
                    ResponseInfoMessage responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfoMessage responseInfo = new ResponseInfoMessage(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setMsg(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfoMessage> call, Throwable t) {
                ResponseInfoMessage responseInfo = new ResponseInfoMessage(1);
                responseInfo.setCmd(cmd);
                responseInfo.setMsg(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 获取消息列表
     *
     * @param userId
     * @param messageType
     * @param cmd
     */
    public void getMessageByType(int userId, int messageType, final String cmd) {
        // The same request as getMessageByUserId, plus messageType stored as an Integer.
        Map<String, Object> params = createBasicParams();
        params.put("userId", userId);
        params.put("messageType", messageType);
        apiService.getMessageByType((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfoMessage>() {
            @Override
            public void onResponse(Call<ResponseInfoMessage> call, Response<ResponseInfoMessage> response) {
                if (response.code() == 200) {
                    ResponseInfoMessage responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfoMessage responseInfo = new ResponseInfoMessage(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setMsg(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfoMessage> call, Throwable t) {
                ResponseInfoMessage responseInfo = new ResponseInfoMessage(1);
                responseInfo.setCmd(cmd);
                responseInfo.setMsg(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 更新消息状态
     *
     * @param userId
     * @param mesgId
     * @param lastModified
     * @param cmd
     */
    public void updateMessageStatus(int userId, int mesgId, String lastModified, final String cmd) {
        // lastModified is passed through as the caller's string, unchanged; the reply is parsed as
        // ResponseInfoMessage, like the two message queries.
        Map<String, Object> params = createBasicParams();
        params.put("userId", userId);
        params.put("mesgId", mesgId);
        params.put("lastModified", lastModified);
        apiService.updateMessageStatus((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfoMessage>() {
            @Override
            public void onResponse(Call<ResponseInfoMessage> call, Response<ResponseInfoMessage> response) {
                if (response.code() == 200) {
                    ResponseInfoMessage responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfoMessage responseInfo = new ResponseInfoMessage(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setMsg(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfoMessage> call, Throwable t) {
                ResponseInfoMessage responseInfo = new ResponseInfoMessage(1);
                responseInfo.setCmd(cmd);
                responseInfo.setMsg(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 刷新token
     *
     * @param cmd
     */
    public void updateToken(int userId, final String cmd) {
        // Sends device details together with the session header: appVersion from
        // Prefs.getVersionName, model and manufacturer from Build, and deviceId from
        // Logger.getDeviceId.
        Map<String, Object> params = createBasicParams();
        params.put("userId", userId);
        // appId, apnsToken and deviceType are fixed values: the Integer 1, an empty string and the
        // String "2"; none depends on the arguments.
        params.put("appId", 1);
        params.put("apnsToken", "");
        params.put("appVersion", Prefs.getVersionName(context));
        // SDK_INT is the numeric API level, turned into a string such as "30"; no release name is
        // sent.
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("deviceType", String.valueOf(2));
        params.put("model", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("deviceId", Logger.getDeviceId(context));
        apiService.updateToken((Map<String, String>) params.get("header"), params).enqueue(new Callback<ResponseInfo>() {
            @Override
            public void onResponse(Call<ResponseInfo> call, Response<ResponseInfo> response) {
                if (response.code() == 200) {
                    ResponseInfo responseInfo = response.body();
                    responseInfo.setCmd(cmd);
                    EventBus.getDefault().post(responseInfo);
                } else {
                    ResponseInfo responseInfo = new ResponseInfo(response.code());
                    responseInfo.setCmd(cmd);
                    responseInfo.setError(context.getString(R.string.error_request_data));
                    EventBus.getDefault().post(responseInfo);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfo> call, Throwable t) {
                ResponseInfo responseInfo = new ResponseInfo(ResponseInfo.ERROR);
                responseInfo.setCmd(cmd);
                responseInfo.setError(context.getString(R.string.error_request_data));
                EventBus.getDefault().post(responseInfo);
            }
        });
    }

    /**
     * 处理onDestroy
     */
    public void onDestroy() {
        // Only clears the static reference. The existing client and calls already enqueued are
        // left running, and their callbacks still post events; the next getInstance builds a new
        // client and re-reads the base URL from Prefs.
        instance = null;
    }
}
