/*
 * Turns an error thrown by the backend or the Ayla SDK into a localized message string. translate
 * first looks for a JSON object embedded in the error message and maps its "code" field to an
 * app-specific string. If that gives nothing, translateForAyla chooses by error type and, for
 * server and auth errors, maps the HTTP status or the error text to a string resource through two
 * lookup helpers. When every step fails, the generic unknown-error text is used.
 */
package com.dravitra.larkapp.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.ServerError;
import com.aylanetworks.aylasdk.error.TimeoutError;
import com.dravitra.larkapp.R;

import org.json.JSONObject;

public class ErrorTranslation {

    /**
     * HTTP statuses that translateForAyla maps directly, before any matching on message text.
     */
    private final static int SERVER_ERROR_NOT_FOUND = 404;
    private final static int SERVER_ERROR_TOKEN_EXPIRE = 403;
    private final static int SERVER_ERROR_TIMEOUT = 408;

    /**
     * Returns null only when the throwable or its message is null or empty; otherwise it returns
     * the result of the first of three steps that gives a non-empty string.
     */
    public static String translate(Context context, Throwable e) {
        String errorTips = null;
        if (e == null || TextUtils.isEmpty(e.getMessage())) {
            errorTips = null;
        } else {
            try {
                String error = e.getMessage();
                // 从错误信息中截取 JSON，读取其中的 code 字段
                int firstIndexOf = error.indexOf("{");
                int lastIndexOf = error.lastIndexOf("}");
                // Takes everything from the first '{' through the last '}', e.g. HTTP 400:
                // {"code":"1002"} gives {"code":"1002"}. If the message has no '{', the start
                // index is -1, substring throws, and the catch below leaves errorTips null.
                String substring = error.substring(firstIndexOf, lastIndexOf + 1);
                JSONObject jsonObject = new JSONObject(substring);
                // optString returns an empty string when "code" is absent, so the switch never
                // receives null and simply matches no case.
                String code = jsonObject.optString("code");

                // 1、 用户注册错误码
                String moduleTipMsg = null;
                // Codes not listed leave moduleTipMsg null, which sends control to the Ayla step
                // below.
                switch (code) {
                    case "1002": /** 用户已注册 */
                        moduleTipMsg = context.getString(R.string.phone_registered);
                        break;
                    case "1003": /** 手机号码格式验证错误 */
                        moduleTipMsg = context.getString(R.string.phone_not_valid);
                        break;
                    case "1011": /** 短信验证码错误 */
                        moduleTipMsg = context.getString(R.string.sms_is_wrong);
                        break;
                    case "1021": /** 密码格式错误*/
                        moduleTipMsg = context.getString(R.string.password_is_not_valid);
                        break;
                    case "1022": /** 邮箱或密码错误 */
                        moduleTipMsg = context.getString(R.string.invalid_email_password);
                        break;
                    case "1031": /** 注册的人数超过了限制 */
                        moduleTipMsg = context.getString(R.string.register_limit);
                        break;


                    // 2、 查询错误码
                    case "5001": /** 用户不存在 */
                        moduleTipMsg = context.getString(R.string.user_is_not_exists);
                        break;
                    case "5011": /** App不存在 */
                        moduleTipMsg = context.getString(R.string.app_is_not_exists);
                        break;
                    case "5012": /** App ID不存在 */
                        moduleTipMsg = context.getString(R.string.appid_is_not_exists);
                        break;
                    case "5021": /** 短信发送失败，请重试 */
                        moduleTipMsg = context.getString(R.string.sms_send_fail);
                        break;
                    case "5031": /** OEMID错误 */
                        moduleTipMsg = context.getString(R.string.oemid_wrong);
                        break;
                    case "5041": /** 通知Ayla失败 */
                        moduleTipMsg = context.getString(R.string.notice_ayla_fail);
                        break;
                    case "5051": /** 用户未绑定access_token */
                        moduleTipMsg = context.getString(R.string.accesstoken_not_exists);
                        break;
                    case "5052": /** access_token已过期 */
                        moduleTipMsg = context.getString(R.string.accesstoken_expired);
                        break;
                    case "5053": /** 用户未绑定refresh_token */
                        moduleTipMsg = context.getString(R.string.refreshtoken_not_exists);
                        break;


                    // 3. 客户端自定义错误
                    case "5101":  /* 未知错误，联系管理员 */
                        moduleTipMsg = context.getString(R.string.unknown_error);
                        break;
                    case "5102":  /* 与后台交互失败，请重试 */
                        moduleTipMsg = context.getString(R.string.network_exception);
                        break;
                    case "5103":  /* 后台返回的数据解析失败，请重试 */
                        moduleTipMsg = context.getString(R.string.io_exception);
                        break;
                }
                errorTips = moduleTipMsg;

            } catch (Exception ex) {
                // A parse or index failure only means the message carried no usable app code; it
                // is not reported.
                errorTips = null;
            }

            // Reached both for an unmatched code and for a failed parse.
            if (TextUtils.isEmpty(errorTips)) {
                errorTips = translateForAyla(e);
            }
            if (TextUtils.isEmpty(errorTips)) {
                // This last step reads the resource through the Ayla SDK's shared context, not the
                // context argument, so it relies on that SDK already holding a context.
                errorTips = AylaNetworks.sharedInstance().getContext().getResources().getString(R.string.unknown_error);
            }
        }
        return errorTips;
    }

    /**
     * 获取Ayla错误提示
     */
    private static String translateForAyla(Throwable e) {
        // Chooses the message by the runtime type of the error, checked in the order below so the
        // first matching type decides. A null result tells translate to use its generic fallback.
        String message = null;
        if (e instanceof ServerError) {
            ServerError serverError = (ServerError) e;
            String errorMessage = serverError.getMessage();
            Log.e("ServerError", "translateForAyla: " + errorMessage);

            // The HTTP status is checked before the body text, so a 404, 403 or 408 gets its fixed
            // message whatever the body says.
            int code = serverError.getServerResponseCode();
            switch (code) {
                case SERVER_ERROR_NOT_FOUND:
                    // 资源未找到
                    message = AylaNetworks.sharedInstance().getContext().getResources()
                            .getString(R.string.resource_not_found);
                    break;
                case SERVER_ERROR_TOKEN_EXPIRE:
                    message = AylaNetworks.sharedInstance().getContext().getResources()
                            .getString(R.string.token_expired);
                    break;
                case SERVER_ERROR_TIMEOUT:
                    message = AylaNetworks.sharedInstance().getContext().getResources()
                                .getString(R.string.server_time_out);
                    break;
                default:
                    try {
                        // A body that matches none of the known texts gives resource id 0;
                        // getString(0) then throws, the catch swallows it, and message stays null.
                        int stringRes = getLocalizedServerErrorString(errorMessage);
                        message = AylaNetworks.sharedInstance().getContext().getResources()
                                .getString(stringRes);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        } else if (e instanceof AuthError) {
            // 这个错误，是针对认证出问题，具体descriptor见AuthError
            try {
                AuthError err = (AuthError) e;
                String errorMessage = err.getDetailMessage();
                Log.e("AuthError", "translateForAyla: " + errorMessage);

                // The detail message must be a JSON object with an "error" string; getString
                // throws if the key is missing, and any failure here leaves message null.
                JSONObject respJSON = new JSONObject(errorMessage);
                String error = respJSON.getString("error");
                // An unknown error text gives id 0, which makes getString throw and lands in the
                // catch, again giving null.
                int stringRes = getLocalizedAuthErrorString(error);
                message = AylaNetworks.sharedInstance().getContext().getResources().getString(stringRes);
            } catch (Exception ex) {
                message = null;
            }

        } else if (e instanceof NetworkError) {
            // Network and timeout errors map to fixed messages without their content being
            // inspected.
            message = AylaNetworks.sharedInstance().getContext().getResources().getString(R.string.no_connectivity);
        } else if (e instanceof TimeoutError) {
            message = AylaNetworks.sharedInstance().getContext().getResources().getString(R.string.request_time_out);
        } else {
            message = null;
        }
        return message;
    }

    /**
     * Matches raw substrings of the server body, including its quotes, brackets and the lack of
     * spaces after colons, so any other formatting of the same text does not match. Checks run top
     * to bottom and the first hit wins. An empty or null body maps to unknown_error, and 0 means
     * no match.
     */
    private static int getLocalizedServerErrorString(String message) {
        if (TextUtils.isEmpty(message)) {
            return R.string.unknown_error;
        } else if (message.contains("\"msg\":\"password is wrong!\"")) {
            return R.string.password_is_wrong;
        } else if (message.contains("\"email\":[\"has already been taken\"]")) {
            return R.string.email_has_been_taken;
        } else if (message.contains("\"password\":[\"must be between 8 and 128 characters long, have at least one number or special character, one upper case letter, and one lower case letter\"]")) {
            return R.string.password_format;
        } else if (message.contains("\"current_password\":[\"is invalid\"]")) {
            // Several server texts share one resource, e.g. a wrong-password "msg" and an invalid
            // current_password both give password_is_wrong.
            return R.string.password_is_wrong;
        } else if (message.contains("\"confirmation_token\":[\"is invalid\"]")) {
            return R.string.Verification_code_is_invalid;
        } else if (message.contains("\"base\":[\"You have to confirm your account before continuing.\"")) {
            return R.string.you_have_to_confirm_your_account_before_continuing;
        } else if (message.contains("\"email\":[\"was already confirmed, please try signing in\"]")) {
            return R.string.email_has_been_taken;
        } else if (message.contains("\"reset_password_token\":[\"is invalid\"]")) {
            return R.string.Verification_code_is_invalid;
        } else if (message.contains("\"user_id\":[\"can't be the same as owner\"]")) {
            return R.string.can_not_same_owner;
        } else if (message.contains("\"user_id\":[\"User ID is already granted for that resource\"")) {
            return R.string.user_id_is_already_granted_for_that_resource;
        } else if (message.contains("\"user_email\":[\"doesn't exist for the current OEM\"]")) {
            return R.string.user_is_not_exists;
        } else if (message.contains("\"msg\":\"phone not exist!\"")) {
            return R.string.user_is_not_exists;
        } else if (message.contains("\"msg\":\"the daily frequency limitation of telephone number!\"")) {
            return R.string.sms_request_limited;
        }
        // Callers treat 0 as no match; it is not a valid resource id.
        return 0;
    }

    /**
     * Compares the whole error text against known Ayla auth messages, ignoring case, e.g. "invalid
     * email or password." still maps to invalid_email_password, while text with extra words or
     * other punctuation does not match. A null error matches nothing, because
     * equalsIgnoreCase(null) is false, and gives 0.
     */
    private static int getLocalizedAuthErrorString(String error) {
        if ("Invalid app_id".equalsIgnoreCase(error)) {
            // The app_id text and the email-or-password text share the same message.
            return R.string.invalid_email_password;
        } else if ("Your account is locked.".equalsIgnoreCase(error)) {
            return R.string.your_account_is_locked;
        } else if ("Your access token is invalid".equalsIgnoreCase(error)) {
            return R.string.your_access_token_is_invalid;
        } else if ("Your access token has expired".equalsIgnoreCase(error)) {
            return R.string.your_access_token_has_expired;
        } else if ("Your access token is not linked with this application".equalsIgnoreCase(error)) {
            return R.string.your_access_token_is_not_linked_with_this_application;
        } else if ("Could not find application".equalsIgnoreCase(error)) {
            return R.string.could_not_find_application;
        } else if ("Could not authenticate access code".equalsIgnoreCase(error)) {
            return R.string.could_not_authenticate_access_code;
        } else if ("You must provide a client object".equalsIgnoreCase(error)) {
            return R.string.you_must_provide_a_client_object;
        } else if ("Login fails.".equalsIgnoreCase(error)) {
            return R.string.login_failed;
        } else if ("This application is not approved by Ayla Networks.".equalsIgnoreCase(error)) {
            return R.string.this_application_is_not_approved_by_ayla;
        } else if ("The authentication token is invalid.".equalsIgnoreCase(error)) {
            return R.string.the_authentication_token_is_invalid;
        } else if ("The refresh token is invalid.".equalsIgnoreCase(error)) {
            return R.string.the_refresh_token_is_invalid;
        } else if ("Could not find this application for sign-up!".equalsIgnoreCase(error)) {
            return R.string.could_not_find_this_application_for_sign_up;
        } else if ("You are forbidden to perform this operation".equalsIgnoreCase(error)) {
            return R.string.you_are_forbidden_to_perform_this_operation;
        } else if ("Missing OEM parameter.".equalsIgnoreCase(error)) {
            return R.string.missing_oem_parameter;
        } else if ("Unauthorized".equalsIgnoreCase(error)) {
            return R.string.unauthorized;
        } else if ("Invalid Json format".equalsIgnoreCase(error)) {
            return R.string.invalid_json_format;
        } else if ("An unexpected error. Please try again later".equalsIgnoreCase(error)) {
            return R.string.an_unexpected_error_please_try_again_later;
        } else if ("You are already signed in.".equalsIgnoreCase(error)) {
            return R.string.you_are_already_sign_in;
        } else if ("You need to sign in or sign up before continuing.".equalsIgnoreCase(error)) {
            return R.string.you_need_to_sign_in_or_sign_up_before_continuing;
        } else if ("You have to confirm your account before continuing.".equalsIgnoreCase(error)) {
            return R.string.you_have_to_confirm_your_account_before_continuing;
        } else if ("Invalid email or password.".equalsIgnoreCase(error)) {
            return R.string.invalid_email_password;
        } else if ("Invalid authentication token.".equalsIgnoreCase(error)) {
            return R.string.invalid_authentication_token;
        } else if ("Your account was not activated yet.".equalsIgnoreCase(error)) {
            return R.string.your_account_was_not_activated_yet;
        } else if ("Your session expired, please sign in again to continue.".equalsIgnoreCase(error)) {
            return R.string.your_session_expired_please_sign_in_again_to_continue;
        } else if ("Your account has note been approved by an administrator yet.".equalsIgnoreCase(error)) {
            return R.string.your_account_has_not_been_approved_by_an_administrator_yet;
        } else if ("The email address has not signed up for an account.".equalsIgnoreCase(error)) {
            return R.string.the_email_address_has_not_signed_up_for_an_account;
        }
        // 0 signals no match, which the caller turns into a null message.
        return 0;
    }
}
