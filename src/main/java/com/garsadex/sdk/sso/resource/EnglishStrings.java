/*
 * Fills the shared Localization.current object with English display text, one field per message,
 * through the single static method initStrings. Each run overwrites every field it names and
 * builds new instances of the permission-name map and both message arrays, replacing the objects
 * written by any earlier run. Localization.current must be non-null before the call, or the first
 * assignment throws NullPointerException. Most values are plain labels, while some are format
 * templates with %s or %d placeholders and a few carry Chinese text. Two fields copy values set
 * earlier in the same method, so statement order matters there.
 */
package com.garsadex.sdk.sso.resource;

import java.util.HashMap;

/**
 * Resource of English
 */
public class EnglishStrings
{

    /**
     * Runs straight-line assignments with no branching, so it either sets every listed field or
     * stops at the first exception. Calling it twice writes the same text again and swaps in fresh
     * map and array objects. It keeps no state of its own, and everything lands on the object
     * Localization.current points to at call time.
     */
    public static void initStrings()
    {
        // Short button and label texts such as this one carry no trailing space, while many
        // sentence messages further down end in a space.
        Localization.current.account = "Account";
        Localization.current.certificate = "Certificate";
        Localization.current.username = "Username";
        Localization.current.password = "Password";
        Localization.current.verification = "Verification";
        Localization.current.logIn = "Log In";
        Localization.current.logInRecording = "Log in in recording mode";
        Localization.current.rememberMe = "Remember me";
        Localization.current.autoLogin = "Auto login";
        Localization.current.pleaseWait = "Please Wait";
        Localization.current.connecting = "Connecting...";
        Localization.current.creatingTunnel = "Creating VPN tunnel...";
        Localization.current.disconnecting = "Disconnecting...";
        Localization.current.failure = "Failure";
        // Ends with a space, like unknownError and checkNetwork below, so text placed directly
        // after it stays separated by one space.
        Localization.current.unableToConnect = "Unable to connect to server. Please check network connect or the VPN address. ";
        Localization.current.loginFailure = "Login Failure";
        Localization.current.unknownError = "Error is unknown. ";
        Localization.current.checkNetwork = "Please check network connection. ";
        Localization.current.notSupported = "This is not supported. ";
        Localization.current.tryAgain = "Try Again";
        Localization.current.back = "Back";
        Localization.current.exit = "Exit";
        Localization.current.ok = "OK";
        Localization.current.cancel = "Cancel";
        Localization.current.update = "Update";
        Localization.current.finish = "Finish";
        Localization.current.iKnown = "I Known";
        Localization.current.uninstall = "Uninstall";
        Localization.current.appUnavailable =  "App Unavailable";
        // From here through reload the values are Chinese text inside this English resource.
        // installPrompt and dependencyMissing each hold one %s that a String.format call would
        // fill with a single argument.
        Localization.current.mainApp ="主应用";
        Localization.current.installPrompt ="请安装%s";
        Localization.current.dependencyMissing ="使用该应用依赖%s，请先联系管理员获取安装包";
        // The embedded \n splits the message into two lines wherever line breaks are honored when
        // it is shown.
        Localization.current.loginPageLoadFailed ="无法打开登录页\n请检查网络连接情况";
        Localization.current.reload ="重新加载";
        Localization.current.passwordMustChange ="Password must be changed now!";
        Localization.current.loginSuccessful ="Login successful! ";
        Localization.current.logoutSuccessful ="Logout successful! ";
        Localization.current.credentialsRequired ="Username or password is required.";
        Localization.current.sdCardNotFound ="Failed to import certificate, for SD card is not found. ";
        Localization.current.certificateRequired ="Certificate is required. ";
        Localization.current.replaceExisting ="It already exists. Do you want to replace the existing one? ";
        Localization.current.certPasswordInvalid ="Certificate password is invalid. ";
        Localization.current.certPasswordRequired ="Certificate password is required. ";
        // The certificate dialogs get their own fields even where the text repeats an earlier one
        // (certFinish matches finish, certBack matches back), so each screen's wording can change
        // without touching the others.
        Localization.current.selectCertificate ="Select Certificate";
        Localization.current.importCertificate ="Import";
        Localization.current.certFinish ="Finish";
        Localization.current.certBack ="Back";
        Localization.current.certPassword ="Password";
        Localization.current.certPasswordBack ="Back";
        Localization.current.certPasswordOk ="OK";
        Localization.current.certPasswordCancel ="Cancel";
        Localization.current.certPasswordTitle ="Password";
        Localization.current.selectPassword ="Please select a password.";
        Localization.current.certificateLabel ="Certificate";
        Localization.current.passwordLabel ="Password: ";
        Localization.current.verificationTitle ="Verification";
        Localization.current.verificationOk ="OK";
        Localization.current.verificationBack ="Back";
        Localization.current.typeTextInPicture ="Type the text you see in picture";
        Localization.current.changePicture ="Change";
        Localization.current.wordRequired ="Word is required.";
        Localization.current.credentialsInvalid ="Username or password is invalid. ";
        Localization.current.trialExpired ="Trial period for the application has expired!";
        Localization.current.smsTitle ="SMS";
        // Holds one %s: String.format(otpSentType, "X") gives "OTP was sent to X. Type: ", and the
        // trailing space keeps typed input apart from the prompt.
        Localization.current.otpSentType ="OTP was sent to %s. Type: ";
        Localization.current.sendAgain ="Send Again";
        Localization.current.smsBack ="Back";
        Localization.current.smsOk ="OK";
        Localization.current.smsError ="Error";
        Localization.current.otpRequired ="OTP is required. ";
        Localization.current.sendingRequest ="Sending request...";
        Localization.current.otpSent ="OTP was sent to %s";
        Localization.current.primaryAuthRequired ="Primary authentication is not performed yet. Please log in again. ";
        Localization.current.otpResendError ="Error sending OTP again";
        Localization.current.accountLocked ="You are trying brute-force login. Account is locked. ";
        Localization.current.ipLocked ="You are trying brute-force login. IP address is locked. ";
        Localization.current.networkError = "Network connection error";
        Localization.current.otpStillValid = "The previous OTP is still valid. ";
        Localization.current.publicAccountUnsuitable = "This is not suitable for public account. ";
        Localization.current.tokenTitle = "Token";
        // Reads back and ok as they stand at this point, which is the text set earlier in this
        // method. Moving these two lines above those assignments would copy whatever the fields
        // held before the call.
        Localization.current.tokenBack = Localization.current.back;
        Localization.current.tokenOk = Localization.current.ok;
        Localization.current.passcodeLabel = "Passcode: ";
        Localization.current.chapTitle = "CHAP";
        Localization.current.tipsLabel = "Tips: ";
        Localization.current.credentialTitle = "Credential";
        Localization.current.credentialPassword = "Password";
        Localization.current.patternPassword = "Pattern Password";
        Localization.current.drawPattern = "Draw Pattern";
        Localization.current.leaveScreenHint = "Leave the screen when you finish drawing";
        Localization.current.tooFewDots = "At least 4 dots must be connected.";
        Localization.current.patternSaved = "The pattern is saved. ";
        Localization.current.reset = "Reset";
        Localization.current.patternMismatch = "It must be the same with the pattern you drawn just now.";
        Localization.current.drawPatternAgain = "Draw pattern again";
        // The placeholder is %s rather than %d, so String.format accepts either a number or a
        // string here. For example, 3 yields "Password is incorrect. 3 attempts remaining".
        Localization.current.passwordIncorrectAttempts = "Password is incorrect. %s attempts remaining";
        Localization.current.forgetPassword = "Forget password";
        Localization.current.logoutChangeUser = "Logout/Change user";
        Localization.current.patternPasswordSaved = "The pattern password is saved. ";
        Localization.current.forgetPatternPassword = "Forget password";
        Localization.current.forgetPatternHint = "If pattern password is forgotten, re-login is required.";
        Localization.current.patternPasswordCleared = "Pattern Password Cleared";
        Localization.current.loginToSetPattern = "Log in again to set pattern password. ";
        Localization.current.reLogin = "Re-Login";
        Localization.current.sessionTimeoutTitle = "Session Times Out";
        Localization.current.sessionTimeoutMessage = "Session times out. Please log in again. ";
        Localization.current.sessionExpiredReconnecting = "Session has expired. Reconnecting, please wait...";

        Localization.current.checkingNetwork = "Checking network environment...";
        Localization.current.ssoRecordingTitle = "SSO Recording";
        Localization.current.startSsoRecording = "Start sso recording now?";
        Localization.current.yes = "Yes";
        Localization.current.no = "No";
        Localization.current.ssoConfigInitFailed = "Fail to initialize SSO config, unable to start recording mode";

        Localization.current.verificationCodeRequired = "Verification code is required";
        Localization.current.ssoOk = "OK";
        Localization.current.ssoExit = "Exit";
        Localization.current.ssoTitle = "SSO";
        Localization.current.submittingCode = "Submiting verification code...";
        // Formatted once, right here, so the field stores finished text with no placeholder left:
        // %d becomes 4, giving "Verification code should contain 4 digits, please enter a valid
        // one!". Changing the digit count means changing the literal 4.
        Localization.current.codeDigitsInvalid = String.format("Verification code should contain %d digits, please enter a valid one!", 4);

        Localization.current.ssoUnableToConnect = "Unable to connect to server!";
        Localization.current.verificationFailure = "Verification Failure";

        // These values are Chinese text. serverErrorCode holds one %s for the error code, which is
        // supplied when the string is formatted.
        Localization.current.ssoNetworkError = "网络异常，请检查网络后重试";
        Localization.current.recordingNotEnabled = "应用在控制台未开启录制，请进入录制界面后重试";
        Localization.current.notAuthorized = "管理员未授权，您无权访问此应用";
        Localization.current.verificationCodeWrong = "验证码错误，请检查后重试";
        Localization.current.serverErrorCode = "服务器异常（错误码：%s）";
        // The retry and retrying titles repeat the text of ssoTitle but are separate fields, so
        // each dialog title can be reworded on its own.
        Localization.current.retryTitle = "SSO";
        Localization.current.retryPrompt = "Unable to connect to server, do you want to try again?";
        Localization.current.retryTryAgain = "Try Again";
        Localization.current.retryingTitle = "SSO";
        Localization.current.retrying = "Retrying...";
        Localization.current.retryUnableToConnect = "Unable to connect to server!";

        Localization.current.verificationSuccess = "Verification Success.";
        Localization.current.verificationCodeError = "Verification Code Error.";
        Localization.current.startRecordingPrompt = "Unable to connect to server, please start recording.";
        Localization.current.recordingTimedOut = "Recording timed out! Please restart recording!";
        Localization.current.ssoUnknownError = "Unknown Error.";
        Localization.current.recordingUnableToConnect = "Unable to connect to server!";

        Localization.current.recordingEnded = "控制台已退出录制界面，录制已结束";
        Localization.current.submit = "Submit";
        Localization.current.randcode = "Randcode";
        Localization.current.requirePermission = "Require Permission";
        // One %s is filled with a single argument placed before "need following permissions:".
        Localization.current.permissionsNeeded = "%s need following permissions:";
        Localization.current.request = "Request";
        Localization.current.permissionRequestFailed = "Request permissions failed, can not start application，please launch permissions page to grant them";
        Localization.current.launch = "Launch";


        Localization.current.hardwareIdPermissions = "Hardware Id Authentication need following permissions:";
        // Each call creates a new HashMap and replaces the previous map object. Code that kept a
        // reference to the old map still sees the old entries.
        Localization.current.permissionNames = new HashMap<String, String>();
        // Keys are Android permission name strings and values are their display labels.
        // HashMap.get returns null for any permission not put here, so only these two permissions
        // have labels.
        Localization.current.permissionNames.put("android.permission.READ_PHONE_STATE", "Read Device Identifier");
        Localization.current.permissionNames.put("android.permission.CAMERA", "use camera");

        Localization.current.authCheckFailed ="you authorization check failed, you account will be force lagout" ;
        Localization.current.authFrozen ="you authorization is freize, you account will be force lagout" ;
        Localization.current.authResultUnknown ="you authorization check result unkonw, you account will be force lagout" ;
        Localization.current.authParamError ="you authorization check para error, you account will be force lagout" ;
        // The two literals are joined at compile time into one string. The second part begins with
        // a space, placed after the comma that ends the first.
        Localization.current.authRankTooLow ="you connect device need more high authorization rank, " +
                                     " you account will be force lagout" ;
        Localization.current.authResultIllegal ="you authorization check reslut is illegal, you account will be force lagout" ;
        Localization.current.deviceNotAuthorized ="you device is not authorizationed, you account will be force lagout" ;
        Localization.current.authRandomError ="you authorization check random error, you account will be force lagout" ;
        Localization.current.authNetError ="author check net error，but server can connect, you account will be force lagout" ;
        Localization.current.errorExiting = "An error occurred, please contact administrator. Exiting...";

        Localization.current.completeActionUsing = "Complete action using";
        Localization.current.completeActionUsingApp = "Complete action using %s";
        Localization.current.openWith = "Open with";
        Localization.current.openWithApp = "Open with %s";
        Localization.current.editWith = "Edit with";
        Localization.current.editWithApp = "Edit with %s";
        Localization.current.shareWith = "Share with";
        Localization.current.shareWithApp = "Share with %s";
        Localization.current.noApps = "No apps can perform this action.";
        Localization.current.chooseAction = "Choose an action";
        Localization.current.justOnce = "Just once";
        Localization.current.always = "Always";
        Localization.current.useDifferentApp = "Use a different app";

        // Ends with a space, like other sentence messages here, so appended text stays separated.
        Localization.current.shareToSecureAppDisallowed = "Disallow share to secure application ";
        Localization.current.chooseApplication = "Choose an application";

        Localization.current.aWorkLoggedOutTitle = "aWork Loggedout";
        Localization.current.aWorkLoggedOutMessage = "aWork loggedout, please launch aWork and do authorization";
        Localization.current.launchAWork = "Launch aWork";
        Localization.current.aWorkLaunchFailed = "Cannot launch aWork, please check whether aWork installed correcttly";

        // A %d placeholder means String.format needs an integer argument. For example, 5 yields
        // "Too many attempts. Try again after 5 minutes.", while a String argument would throw
        // IllegalFormatConversionException.
        Localization.current.tooManyAttempts = "Too many attempts. Try again after %d minutes.";
        // Also takes an integer through %d. The escaped \" sequences put literal quote marks
        // around the button name inside the message.
        Localization.current.patternAccountLocked = "Account locked due to too many attempts. Click \"Forgot pattern password\" to set it again or try after %d minutes";

        Localization.current.errorTitle = "Error";
        Localization.current.personalAreaDisallowed = "NOT allow use secure application int personal area.";
        Localization.current.enterWorkArea = "Enter work area";
        Localization.current.enterPattern = "Please enter pattern";

        Localization.current.changePassword = "Change Password";
        Localization.current.newPassword = "New Password";
        Localization.current.confirmNewPassword = "Confrim New Password";
        Localization.current.changePasswordOk = "OK";
        Localization.current.modifyingPassword = "Modifying Password...";
        Localization.current.modifyPasswordError = "Modify password request error";
        Localization.current.passwordPolicyViolated = "The password does not comply with the following password security options: ";
        Localization.current.passwordsMismatch ="Two new passwords not match each other";
        // Carries no trailing space and no number, so any length appended to it must bring its own
        // separating space.
        Localization.current.passwordTooShortPrefix ="The length of password cannot be less than";
        Localization.current.passwordPolicyRequired ="The password need comply with the following password security options:";
        // Position is the only key into this array. It holds 15 entries at indices 0 to 14: index
        // 0 is the success message and index 14 is the user-description permission message.
        // Inserting or removing an entry shifts every later index.
        Localization.current.modifyResultMessages = new String[]{
                "Save changes successfully",
                "Session timed out",
                "You have not passed SMS authentication and cannot modify mobile number",
                "Failed to obtain user information",
                "The current password is invalid. Please enter again",
                "Failed to modify user information, likely because server is busy",
                "You have not passed local password based authentication and cannot modify password",
                "Password is too short",
                "Password must not contain username",
                "Password must contain digit",
                "Password must contain letter",
                "Password must contain special character",
                "New password must be different from the current password",
                "You have no permission to modify password. Please contact the admin",
                "You have no permission to modify user description. Please contact the admin"
        };

        // Ten entries at indices 0 to 9, with empty strings at positions 2 and 5 that hold the
        // later entries in place. For example, "Password must contain digit" stays at index 6, and
        // removing either empty entry would move it and all later entries down by one.
        Localization.current.passwordPolicyMessages = new String[]{
                "Password_length_illegal",
                "Password has expired",
                "",
                "Password must not contain username",
                "Initial password must be changed on first login",
                "", "Password must contain digit",
                "Password must contain letter",
                "Password must contain special character",
                "New password must be different from the current password"
        };

        // These three messages share one sentence pattern and differ only in the component named
        // at the start.
        Localization.current.safeComponentMissing = "Safe Component not installed yet, this feature is disabled";
        Localization.current.safeMediaKitMissing = "Safe Media kit not installed yet, this feature is disabled";
        Localization.current.safeDownloadManagerMissing = "Safe Download Manager not installed yet, this feature is disabled";

        Localization.current.loadingConfiguration = "Loading Configuration...";
        Localization.current.initializationFailed = "Initialization Failed";
        Localization.current.confirmExternalStorage = "Please confirm whether this app can access external storage";
        Localization.current.confirmPermissions = "Confirm Permissions";
        Localization.current.recordingModeUnavailable = "This application cannot be launched in recording mode currently.";
        Localization.current.notice = "Notice";
        Localization.current.installFirst = "Please install %s first";
        // Three literals are joined into one string. The \n breaks give a heading line followed by
        // two numbered lines.
        Localization.current.unavailableCauses = "Possible Causes and Solution:\n" +
                                        "1. It has not been published to App Store. Please contact network administrator.\n" +
                                        "2. App signature is different from that in App Store. Please reinstall it from App Store.";
        Localization.current.html5AppUnavailable = "This HTML5 app is not available.";
        Localization.current.pasteBlocked = "The contents cannot be pasted because they come from secure app.";
        Localization.current.noProgramToOpen = "No program is found to open this file. ";
        Localization.current.openedInContainer = "For the sake of security, the file has been copied to and opened in secure container.";
        Localization.current.externalSdkReadOnly = "Contents from external SDK cannot be changed.";

        Localization.current.updateApp = "Update app";
        // The %s is wrapped in escaped quotes, so formatting with an app name N yields "N" in
        // quotes followed by the update question. downloadNewVersion and updateRequired quote
        // their argument the same way.
        Localization.current.newVersionPrompt = "\"%s\" has new version，update?";
        Localization.current.downloadNewVersion = "download \"%s\" new version";
        Localization.current.notUpdated = "Not updated";
        Localization.current.updateRequired = "A new version of \"%s\" is available. Please update first.";
        Localization.current.proceedWithUpdate = "Proceed with update";
        // Holds the same text as proceedWithUpdate but is a separate field, so either can be
        // reworded without changing the other.
        Localization.current.forceProceedWithUpdate = "Proceed with update";
        Localization.current.diskSpaceLow = "Disk space not enough";
        Localization.current.updateCompleted = "Update completed.";
        // The %s sits inside the parentheses, directly followed by "...Do not exit.", so the
        // formatted argument appears in brackets.
        Localization.current.updatingConfiguration = "Updating configuration(%s)...Do not exit.";
        Localization.current.restartNow = "Restart now";

        // These values are Chinese text. ticketFailed ends with a colon and a space, so text
        // appended after it stays separated.
        Localization.current.ticketFailed = "获取票据失败: ";
        Localization.current.refuse = "拒绝";
        // Two %s placeholders are filled left to right by String.format: the first argument goes
        // into the first quoted slot and the second into the second. Swapping the arguments swaps
        // the two names in the message.
        Localization.current.gatewayInfoRequest = "'%s'申请获取'%s'的网关登录信息，是否同意？";
        Localization.current.agree = "同意";
        // The single %s is shown between escaped quotes. packageMismatch below uses the same
        // quoting for its one argument.
        Localization.current.installFailed = "Install \"%s\" fail";
        Localization.current.packageMismatch = "The \"%s\" installation package you downloaded is inconsistent with the one released by the administrator, please contact the administrator";
    }


}
