/*
 * Declares the HTTP endpoints the app calls, one Retrofit method per server action, each returning
 * a Call that the caller enqueues or executes. The icare methods take String-valued maps and are
 * driven by TJProtocolIHome, which puts the action name in the cmd field. Most ihuzhao methods
 * take Object-valued field maps, and all but login, registerUser and forgetPwd also take a header
 * map of per-call headers. Replies decode to ResponseInfo, except the three message calls and
 * getEducationList, which decode to their own response types.
 */
package com.selvezo.ipassport.ws;

import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoEducation;
import com.selvezo.ipassport.json.ResponseInfoMessage;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit declaration of the backend calls. Every path is relative to the base URL set in
 * TJProtocolIHome. Most calls are form-encoded. saveAnswer and saveVedioDetail send a JSON body
 * instead, and saveAnswer's params go into the query string. Map<String, Object> values are sent
 * as their toString(), and a null value makes Retrofit throw when the call is built.
 */
public interface WebService{

    /**
     * The only call on the icare/ecare path; the other icare calls all share icare/ihome.
     */
    @FormUrlEncoded
    @POST("icare/ecare")
    Call<ResponseInfo> getAppVersion(@FieldMap Map<String, String> params);

    /**
     * These five methods post to the same path, so what the server does depends on the cmd field
     * in the map, not on which of these methods is called.
     */
    @FormUrlEncoded
    @POST("icare/ihome")
    Call<ResponseInfo> getProvinceCityArea(@FieldMap Map<String, String> params);

    /**
     * Each returned Call can be executed or enqueued only once; sending the same request again
     * needs call.clone().
     */
    @FormUrlEncoded
    @POST("icare/ihome")
    Call<ResponseInfo> addUserAddress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("icare/ihome")
    Call<ResponseInfo> deleteUserAddress(@FieldMap Map<String, String> params);

    /**
     * Takes only the session fields, so when createBasicParams found no ticket the map passed here
     * is empty.
     */
    @FormUrlEncoded
    @POST("icare/ihome")
    Call<ResponseInfo> getUserAddress(@FieldMap Map<String, String> params);

    /**
     * Retrofit URL-encodes each form field, so the JSON payload string is sent with its quotes and
     * braces escaped and arrives intact.
     */
    @FormUrlEncoded
    @POST("icare/ihome")
    Call<ResponseInfo> updateUserAddress(@FieldMap Map<String, String> params);

    //用户接口

    //用户登录接口
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/login")
    Call<ResponseInfo> login(@FieldMap Map<String, Object> params);


    //用户注册接口
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/regist")
    Call<ResponseInfo> registerUser(@FieldMap Map<String, Object> params);


    //用户获取验证码
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/sendVerifyCode")
    Call<ResponseInfo> getAuthCode(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    //用户重置密码（修改密码）
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/resetPwd")
    Call<ResponseInfo> updateUserPwd(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    /**
     * Checks a verification code; its header map entries become request headers, and Retrofit
     * refuses to build the call if any header value is null.
     */
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/validateVCode")
    Call<ResponseInfo> checkAuthCode(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //验证用户是否存在: code 0 = registered, 30005 = not found
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/checkUser")
    Call<ResponseInfo> checkUser(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //忘记密码
    @FormUrlEncoded
    @POST("ihuzhao/api/pre/forgetPwd")
    Call<ResponseInfo> forgetPwd(@FieldMap Map<String, Object> params);

    //问题接口

    //用户获取测试问题答案
    @FormUrlEncoded
    @POST("ihuzhao/api/answer/getQuestionAnswer")
    Call<ResponseInfo> getAnswer(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //用户获取测试问题
    @FormUrlEncoded
    @POST("ihuzhao/api/answer/getQuestions")
    Call<ResponseInfo> getQuestions(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //查询模块信息
    @FormUrlEncoded
    @POST("ihuzhao/api/answer/getMoudle")
    Call<ResponseInfo> getMoudle(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


//签证接口
    //保存答题
    @Headers({"Content-Type: application/json;charset=UTF-8", "Accept: application/json"})
    @POST("ihuzhao/api/answer/saveQuestionAnswer")
    Call<ResponseInfo> saveAnswer(@HeaderMap Map<String, String> headerMap, @QueryMap Map<String, Object> params, @Body RequestBody body);

    //申请签证接口
    @FormUrlEncoded
    @POST("ihuzhao/api/apply/saveApply")
    Call<ResponseInfo> requestPassport(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //获取签证申请详情接口
    @FormUrlEncoded
    @POST("ihuzhao/api/apply/getApplyDetail")
    Call<ResponseInfo> getIpassportDetail(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

//个人中心
    //获取个人信息
    @FormUrlEncoded
    @POST("ihuzhao/api/personalCenter/getPersonalCenter")
    Call<ResponseInfo> getPersonalCenter(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //更新个人信息
    @FormUrlEncoded
    @POST("ihuzhao/api/personalCenter/updtePersonalCenter")
    Call<ResponseInfo> updateUserInfo(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    //更新用户手机
    @FormUrlEncoded
    @POST("ihuzhao/api/personalCenter/updateLoginPhone")
    Call<ResponseInfo> updateUserPhone(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    //更新推送Token
    @FormUrlEncoded
    @POST("ihuzhao/api/apnsToken/updateToken")
    Call<ResponseInfo> updateToken(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

//课程
    //获取课程列表
    @FormUrlEncoded
    @POST("ihuzhao/api/course/list")
    Call<ResponseInfo> getCourseList(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

    /**
     * Neither form-encoded nor given a fixed Content-Type header, so the request's media type is
     * whatever the caller's RequestBody declares.
     */
    @POST("ihuzhao/api/binaryFile/saveBinaryFile")
    Call<ResponseInfo> uploadImg(@HeaderMap Map<String, String> headerMap, @Body RequestBody body);

    //获取课程资料信息
    @FormUrlEncoded
    @POST("ihuzhao/api/courseContent/getCourseContent")
    Call<ResponseInfo> getCourseContent(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    //保存播放视频记录
    @Headers({"Content-Type: application/json;charset=UTF-8", "Accept: application/json"})
    @POST("ihuzhao/api/courseContent/saveVedioDetail")
    Call<ResponseInfo> saveVedioDetail(@HeaderMap Map<String, String> headerMap, @Body RequestBody body);


    //消息
    @FormUrlEncoded
    @POST("ihuzhao/api/JpushMessage/getMessageByType")
    Call<ResponseInfoMessage> getMessageByType(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    //获取消息
    @FormUrlEncoded
    @POST("ihuzhao/api/JpushMessage/getMessageByUserId")
    Call<ResponseInfoMessage> getMessageByUserId(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    //修改消息状态
    @FormUrlEncoded
    @POST("ihuzhao/api/JpushMessage/updateMessageStatus")
    Call<ResponseInfoMessage> updateMessageStatus(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


//工单
    //提交工单
    @FormUrlEncoded
    @POST("ihuzhao/api/advice/saveIhzAdvice")
    Call<ResponseInfo> saveIhzAdvice(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);


    //学历
    //获取学历
    @FormUrlEncoded
    @POST("ihuzhao/api/course/qualification")
    Call<ResponseInfoEducation> getEducationList(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, Object> params);

}
