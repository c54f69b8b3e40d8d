/*
 * Loads Simplified Chinese interface texts into the process-wide string table by writing directly
 * into the fields of the object held in LocalizedStrings.current, rather than building a new
 * table. All the work is in the static initStrings method, which reads current three times into
 * table, recordTable and licenseTable. Nothing in between reassigns current, so all three name one
 * object and the split only groups the assignments. Fields not assigned here keep whatever value
 * the table already had, and a later call writing the same object overwrites these values.
 */
package com.garsadex.sdk.sso.strings;

import java.util.HashMap;

/** Fills the shared string table with Simplified Chinese texts. */
public class ChineseStrings {
    /**
     * Stores values and returns nothing, so code reading LocalizedStrings.current sees the Chinese
     * texts only after this has run. Running it twice gives the same end state, because every step
     * is a plain assignment or a fresh object, so nothing piles up.
     */
    public static void initStrings() {
        // table is an alias of the shared object, not a copy, so each assignment below is at once
        // visible through LocalizedStrings.current. If current is null, this line still succeeds
        // but the next one throws NullPointerException.
        LocalizedStrings.StringTable table = LocalizedStrings.current;
        table.account = "\u8d26\u53f7";
        table.certificate = "\u8bc1\u4e66";
        table.username = "\u7528\u6237\u540d";
        table.password = "\u5bc6\u7801";
        table.checkCode = "\u6821\u9a8c\u7801";
        table.login = "\u767b\u5f55";
        table.loginInRecordMode = "\u4ee5\u5f55\u5236\u6a21\u5f0f\u767b\u5f55";
        table.savePassword = "\u4fdd\u5b58\u5bc6\u7801";
        table.autoLogin = "\u81ea\u52a8\u767b\u5f55";
        table.pleaseWait = "\u8bf7\u7a0d\u7b49";
        table.loggingInVpn = "\u6b63\u5728\u767b\u5f55VPN\u2026\u2026";
        table.establishingTunnel = "\u6b63\u5728\u5efa\u7acb\u52a0\u5bc6\u7f51\u7edc\u2026\u2026";
        table.loggingOutVpn = "\u6b63\u5728\u6ce8\u9500VPN\u2026\u2026";
        table.connectVpnFailed = "\u8fde\u63a5VPN\u5931\u8d25";
        table.cannotConnectServerHint = "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff0c\u6216\u8054\u7cfb\u7ba1\u7406\u5458\u68c0\u67e5VPN\u5730\u5740\u662f\u5426\u6b63\u786e";
        table.loginVpnFailed = "\u767b\u5f55VPN\u5931\u8d25";
        table.unknownError = "\u672a\u77e5\u9519\u8bef";
        table.checkNetworkConnection = "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5";
        table.combinedAuthUnsupported = "\u6682\u4e0d\u652f\u6301\u6b64\u79cd\u7ec4\u5408\u8ba4\u8bc1";
        table.retry = "\u91cd\u8bd5";
        table.back = "\u8fd4\u56de";
        table.exit = "\u9000\u51fa";
        table.ok = "\u786e\u5b9a";
        table.cancel = "\u53d6\u6d88";
        table.update = "\u66f4\u65b0";
        table.done = "\u5b8c\u6210";
        table.gotIt = "\u6211\u77e5\u9053\u4e86";
        table.uninstall = "\u5378\u8f7d";
        table.appUnavailable = "\u65e0\u6cd5\u4f7f\u7528\u8be5\u5e94\u7528";
        table.mainApp = "\u4e3b\u5e94\u7528";
        // pleaseInstallFormat and dependencyRequiredFormat on the next line each hold one %s. When
        // passed through String.format without an argument, they throw
        // MissingFormatArgumentException. Shown without formatting, the raw placeholder appears in
        // the text.
        table.pleaseInstallFormat = "\u8bf7\u5b89\u88c5%s";
        table.dependencyRequiredFormat = "\u4f7f\u7528\u8be5\u5e94\u7528\u4f9d\u8d56%s\uff0c\u8bf7\u5148\u8054\u7cfb\u7ba1\u7406\u5458\u83b7\u53d6\u5b89\u88c5\u5305\u3002";
        // Contains an embedded newline, so the message shows as two lines wherever the widget
        // honours line breaks.
        table.loginPageLoadFailed = "\u65e0\u6cd5\u6253\u5f00\u767b\u5f55\u9875\n\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u60c5\u51b5";
        table.reload = "\u91cd\u65b0\u52a0\u8f7d";
        table.passwordPolicyChangeRequired = "\u7ba1\u7406\u5458\u542f\u7528\u4e86\u5bc6\u7801\u5b89\u5168\u7b56\u7565\uff0c\u60a8\u9700\u8981\u4fee\u6539\u5bc6\u7801\u624d\u80fd\u6b63\u5e38\u767b\u5f55\uff0c\u8bf7\u70b9\u51fb\u786e\u5b9a\u4fee\u6539!";
        table.loginVpnSucceeded = "\u767b\u5f55VPN\u6210\u529f\uff01";
        table.logoutVpnSucceeded = "\u6ce8\u9500VPN\u6210\u529f\uff01";
        table.credentialsEmpty = "\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a";
        table.certImportNoStorage = "\u5bfc\u5165\u8bc1\u4e66\u5931\u8d25\uff0c\u627e\u4e0d\u5230\u5b58\u50a8\u8bbe\u5907";
        table.certEmpty = "\u8bc1\u4e66\u4e0d\u80fd\u4e3a\u7a7a";
        table.certReplaceConfirm = "\u8bc1\u4e66\u5217\u8868\u4e2d\u5df2\u7ecf\u5b58\u5728\u8be5\u8bc1\u4e66\uff0c\u662f\u5426\u66ff\u6362\uff1f";
        table.certPasswordWrong = "\u8bc1\u4e66\u5bc6\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165";
        table.certPasswordEmpty = "\u8f93\u5165\u7684\u8bc1\u4e66\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u91cd\u65b0\u8f93\u5165";
        table.chooseCredential = "\u9009\u62e9\u767b\u5f55\u51ed\u8bc1";
        table.importCertificate = "\u5bfc\u5165\u8bc1\u4e66";
        table.certDone = "\u5b8c\u6210";
        table.certBack = "\u8fd4\u56de";
        table.certEnterPassword = "\u8f93\u5165\u5bc6\u7801";
        table.certPasswordBack = "\u8fd4\u56de";
        table.certPasswordOk = "\u786e\u5b9a";
        table.certPasswordCancel = "\u53d6\u6d88";
        table.certPasswordLabel = "\u5bc6\u7801";
        table.certSelectPrompt = "\u8bf7\u9009\u62e9\u4e00\u5f20\u8bc1\u4e66\u51ed\u8bc1";
        table.certLogin = "\u8bc1\u4e66\u767b\u5f55";
        table.certPasswordPrompt = "\u8f93\u5165\u8bc1\u4e66\u5bc6\u7801:";
        table.captchaTitle = "\u56fe\u5f62\u6821\u9a8c\u7801";
        table.captchaOk = "\u786e\u5b9a";
        table.captchaBack = "\u8fd4\u56de";
        table.captchaHint = "\u8bf7\u8f93\u5165\u56fe\u4e2d\u7684\u5b57\u7b26\u540e\u70b9\u51fb\u786e\u5b9a";
        table.captchaRefresh = "\u91cd\u65b0\u83b7\u53d6";
        table.captchaEmpty = "\u56fe\u5f62\u6821\u9a8c\u7801\u4e0d\u80fd\u4e3a\u7a7a";
        table.wrongCredentials = "\u7528\u6237\u540d\u6216\u8005\u5bc6\u7801\u9519\u8bef";
        table.trialExpired = "\u5bf9\u4e0d\u8d77\uff0c\u5e94\u7528\u8bd5\u7528\u671f\u5df2\u8fc7\uff01";
        table.smsAuthTitle = "\u77ed\u4fe1\u8ba4\u8bc1";
        // This prompt and smsSentFormat below both take one %s. Keep the placeholder when editing
        // either text, so the same single argument still fits both.
        table.smsSentPromptFormat = "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u60a8\u7684\u624b\u673a\uff08%s\uff09\uff0c\u8bf7\u8f93\u5165\uff1a";
        table.smsResend = "\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801";
        table.smsBack = "\u8fd4\u56de";
        table.smsOk = "\u786e\u5b9a";
        table.errorTitle = "\u9519\u8bef\u63d0\u793a";
        table.smsCodeEmpty = "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a";
        table.sendingRequest = "\u6b63\u5728\u53d1\u9001\u8bf7\u6c42\u2026\u2026";
        table.smsSentFormat = "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u60a8\u7684\u624b\u673a\uff08%s\uff09";
        table.primaryAuthNotPassed = "\u7528\u6237\u672a\u901a\u8fc7\u4e3b\u8ba4\u8bc1\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55";
        table.smsResendFailed = "\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1\u9a8c\u8bc1\u7801\u51fa\u9519";
        table.userLockedBruteForce = "\u7528\u6237\u5c1d\u8bd5\u7206\u7834\u767b\u5f55\uff0c\u5df2\u88ab\u7cfb\u7edf\u9501\u5b9a";
        table.ipLockedBruteForce = "IP\u5730\u5740\u5c1d\u8bd5\u7206\u7834\u767b\u5f55\uff0c\u5df2\u88ab\u7cfb\u7edf\u9501\u5b9a";
        table.networkError = "\u7f51\u7edc\u9519\u8bef";
        table.smsCodeStillValid = "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4ecd\u7136\u5728\u6709\u6548\u671f\u4e4b\u5185";
        table.publicUserCombinedAuthUnsupported = "\u516c\u6709\u7528\u6237\u4e0d\u652f\u6301\u6b64\u7c7b\u7ec4\u5408\u8ba4\u8bc1";
        table.tokenAuthTitle = "\u4ee4\u724c\u8ba4\u8bc1";
        // These two lines read table.back and table.ok as already set above instead of repeating
        // the literals, so they must stay after those assignments. Moved earlier, they would pick
        // up whatever the table held before. Only the current reference is copied, so a later
        // reassignment of back or ok would not reach these fields.
        table.tokenAuthBack = table.back;
        table.tokenAuthOk = table.ok;
        table.tokenPrompt = "\u8bf7\u8f93\u5165\u52a8\u6001\u5bc6\u7801:";
        table.challengeAuthTitle = "\u6311\u6218\u8ba4\u8bc1";
        table.hintLabel = "\u63d0\u793a\uff1a";
        table.userVerificationRequired = "\u9700\u8981\u9a8c\u8bc1\u7528\u6237\u4fe1\u606f";
        table.enterPassword = "\u8bf7\u8f93\u5165\u5bc6\u7801";
        table.setGesturePassword = "\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801";
        table.drawGesturePassword = "\u8bf7\u7ed8\u5236\u624b\u52bf\u5bc6\u7801";
        table.releaseFingerWhenDone = "\u5b8c\u6210\u540e\u677e\u5f00\u624b\u6307";
        // The count in this message is a literal digit inside the text, not a placeholder, so it
        // must be edited by hand if the number it states changes.
        table.gestureTooShort = "\u81f3\u5c11\u8fde\u63a54\u4e2a\u70b9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";
        table.gestureRecorded = "\u624b\u52bf\u5bc6\u7801\u5df2\u8bb0\u5f55";
        table.resetGesture = "\u91cd\u8bbe";
        table.gestureMismatch = "\u4e0e\u4e0a\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u7ed8\u5236";
        table.drawGestureAgain = "\u518d\u6b21\u7ed8\u5236\u624b\u52bf\u5bc6\u7801";
        // The placeholder is %s rather than %d, so an Integer or a String both format without
        // error, unlike the %d templates further down.
        table.gestureAttemptsLeftFormat = "\u5bc6\u7801\u9519\u8bef\uff0c\u8fd8\u53ef\u4ee5\u518d\u8f93\u5165%s\u6b21";
        table.forgotGesture = "\u5fd8\u8bb0\u624b\u52bf\u5bc6\u7801";
        table.logoutOrSwitchAccount = "\u6ce8\u9500/\u5207\u6362\u5e10\u53f7";
        table.gestureSaved = "\u624b\u52bf\u5bc6\u7801\u5df2\u8bb0\u5f55";
        table.forgotGestureTitle = "\u5fd8\u8bb0\u624b\u52bf\u5bc6\u7801";
        table.forgotGestureRelogin = "\u5fd8\u8bb0\u624b\u52bf\u5bc6\u7801\uff0c\u9700\u91cd\u65b0\u767b\u5f55\u3002";
        table.gestureExpired = "\u624b\u52bf\u5bc6\u7801\u5df2\u5931\u6548";
        table.gestureExpiredHint = "\u8bf7\u91cd\u65b0\u767b\u5f55\uff0c\u767b\u5f55\u540e\u53ef\u91cd\u65b0\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801\u3002";
        table.relogin = "\u91cd\u65b0\u767b\u5f55";
        table.sessionExpiredTitle = "\u4f1a\u8bdd\u8fc7\u671f";
        table.sessionExpiredRelogin = "VPN\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002";
        table.sessionExpiredReconnecting = "VPN\u4f1a\u8bdd\u5df2\u8fc7\u671f\uff0c\u6b63\u5728\u91cd\u65b0\u8fde\u63a5\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
        table.checkingNetwork = "\u6b63\u5728\u68c0\u6d4b\u7f51\u7edc\u73af\u5883\u2026\u2026";
        table.ssoRecordTitle = "\u5355\u70b9\u767b\u5f55\u5f55\u5236";
        table.ssoRecordConfirm = "\u786e\u8ba4\u5f00\u542f\u5355\u70b9\u767b\u5f55\u5f55\u5236\u6a21\u5f0f?";
        table.yes = "\u662f";
        table.no = "\u5426";
        table.ssoRecordInitFailed = "\u5355\u70b9\u767b\u5f55\u914d\u7f6e\u521d\u59cb\u5316\u5931\u8d25\uff0c\u65e0\u6cd5\u5f00\u542f\u5f55\u5236\u6a21\u5f0f";
        table.enterConsoleCode = "\u8bf7\u8f93\u5165\u63a7\u5236\u53f0\u4e2d\u7684\u9a8c\u8bc1\u7801";
        table.confirm = "\u786e\u8ba4";
        table.recordExit = "\u9000\u51fa";
        table.ssoRecordDialogTitle = "\u5355\u70b9\u767b\u5f55\u5f55\u5236";
        table.submittingCode = "\u6b63\u5728\u63d0\u4ea4\u6821\u9a8c\u7801...";
        // Formatted once here, so the stored text already contains the number and has no
        // placeholder left: the argument 4 replaces %d in the middle of the message. If the
        // required code length changes, this argument must change with it. String.format uses the
        // default locale, so the digit's form follows that locale.
        table.codeDigitsRequired = String.format("\u9a8c\u8bc1\u7801\u9700\u8981%d\u4e2a\u6570\u5b57,\u8bf7\u91cd\u65b0\u8f93\u5165",
                Integer.valueOf(4));
        // Reads the same static field again, so recordTable and table refer to one object unless
        // another thread replaces current in the meantime.
        LocalizedStrings.StringTable recordTable = LocalizedStrings.current;
        recordTable.connectServerFailed = "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25";
        recordTable.verifyFailed = "\u9a8c\u8bc1\u5931\u8d25";
        recordTable.networkAbnormal = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5";
        recordTable.recordNotStartedInConsole = "\u5e94\u7528\u5728\u63a7\u5236\u53f0\u672a\u5f00\u542f\u5f55\u5236\uff0c\u8bf7\u8fdb\u5165\u5f55\u5236\u754c\u9762\u540e\u91cd\u8bd5";
        recordTable.notAuthorized = "\u7ba1\u7406\u5458\u672a\u6388\u6743\uff0c\u60a8\u65e0\u6743\u8bbf\u95ee\u6b64\u5e94\u7528";
        recordTable.wrongCodeRetry = "\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5";
        // Takes one %s. An int code can be passed as well, since %s formats any object through its
        // string form.
        recordTable.serverErrorFormat = "\u670d\u52a1\u5668\u5f02\u5e38\uff08\u9519\u8bef\u7801\uff1a%s\uff09";
        recordTable.ssoRecordRetryTitle = "\u5355\u70b9\u767b\u5f55\u5f55\u5236";
        recordTable.communicationFailedRetry = "\u4e0e\u670d\u52a1\u7aef\u901a\u4fe1\u5931\u8d25\uff0c\u662f\u5426\u91cd\u8bd5?";
        recordTable.recordRetry = "\u91cd\u8bd5";
        recordTable.ssoRecordRetryingTitle = "\u5355\u70b9\u767b\u5f55\u5f55\u5236";
        recordTable.retrying = "\u6b63\u5728\u91cd\u8bd5...";
        recordTable.communicationFailed = "\u4e0e\u670d\u52a1\u7aef\u901a\u4fe1\u5931\u8d25";
        recordTable.checkPassed = "\u6821\u9a8c\u901a\u8fc7";
        recordTable.wrongCheckCode = "\u6821\u9a8c\u7801\u9519\u8bef";
        recordTable.appRecordingNotEnabled = "app\u6ca1\u5f00\u542f\u5f55\u5236";
        recordTable.recordTimeout = "\u5f55\u5236\u8d85\u65f6\u9700\u8981\u63a7\u5236\u53f0\u91cd\u65b0\u5f00\u542f";
        recordTable.recordUnknownError = "\u672a\u77e5\u9519\u8bef";
        recordTable.cannotConnectServer = "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668";
        recordTable.consoleLeftRecording = "\u63a7\u5236\u53f0\u5df2\u9000\u51fa\u5f55\u5236\u754c\u9762\uff0c\u5f55\u5236\u5df2\u7ed3\u675f";
        recordTable.submit = "\u63d0\u4ea4";
        recordTable.verificationCode = "\u9a8c\u8bc1\u7801";
        recordTable.permissionRequired = "\u9700\u8981\u6388\u6743";
        // The %s sits at the very start, followed by a space, so the argument comes before the
        // Chinese text.
        recordTable.appNeedsPermissionsFormat = "%s \u9700\u8981\u4ee5\u4e0b\u6743\u9650\uff1a";
        recordTable.requestPermission = "\u7533\u8bf7\u6743\u9650";
        recordTable.permissionRequestFailed = "\u7533\u8bf7\u6743\u9650\u5931\u8d25\uff0c\u65e0\u6cd5\u542f\u52a8\u5e94\u7528\uff0c\u8bf7\u524d\u5f80\u7cfb\u7edf\u8bbe\u7f6e\u7684\u201c\u6743\u9650\u201d\u9875\u9762\u8fdb\u884c\u6388\u6743";
        recordTable.openPermissionSettings = "\u524d\u5f80\u6743\u9650\u9875\u9762";
        recordTable.hardwareIdPermissions = "\u786c\u4ef6\u7279\u5f81\u7801\u8ba4\u8bc1\u9700\u8981\u83b7\u53d6\u4ee5\u4e0b\u6743\u9650\uff1a";
        // A new map replaces any earlier one, so entries from a previous call do not survive.
        // Without this line, the puts below would write into whatever map was already there, or
        // throw NullPointerException if the field was null.
        recordTable.permissionDescriptions = new HashMap<>();
        // Keys are the platform's full permission name strings, so a lookup must use that exact
        // form. HashMap.get returns null for any other permission, leaving only these two with a
        // description. Writing through LocalizedStrings.current instead of recordTable reaches the
        // same map created just above.
        LocalizedStrings.current.permissionDescriptions.put("android.permission.READ_PHONE_STATE",
                "\u8bfb\u53d6\u8bbe\u5907\u552f\u4e00\u8bc6\u522b\u7801");
        LocalizedStrings.current.permissionDescriptions.put("android.permission.CAMERA", "\u4f7f\u7528\u76f8\u673a");
        // A third alias of the same shared table; the fields below still land on that one object.
        LocalizedStrings.StringTable licenseTable = LocalizedStrings.current;
        licenseTable.licenseCheckFailed = "\u60a8\u7684\u6388\u6743\u68c0\u67e5\u672a\u901a\u8fc7, \u8d26\u53f7\u5c06\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseFrozen = "\u60a8\u7684\u6388\u6743\u88ab\u51bb\u7ed3, \u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseUnknownError = "\u60a8\u7684\u6388\u6743\u68c0\u67e5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseParseError = "\u60a8\u7684\u6388\u6743\u68c0\u67e5\u9047\u5230\u53c2\u6570\u89e3\u6790\u9519\u8bef, \u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseLevelTooLow = "\u60a8\u6240\u8fde\u63a5\u7684\u8bbe\u5907\u9700\u8981\u66f4\u9ad8\u7684\u6388\u6743\u7b49\u7ea7, \u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseResultInvalid = "\u60a8\u7684\u6388\u6743\u68c0\u67e5\u7ed3\u679c\u6821\u9a8c\u5931\u8d25, \u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.deviceUnauthorized = "\u60a8\u7684\u8bbe\u5907\u672a\u7ecf\u8fc7\u6388\u6743\u8ba4\u8bc1, \u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseNonceInvalid = "\u60a8\u6388\u6743\u6821\u9a8c\u968f\u673a\u6570\u6821\u9a8c\u5931\u8d25\uff0c\u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.licenseNetworkFailed = "\u6388\u6743\u6821\u9a8c\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u4f46\u670d\u52a1\u7aef\u53ef\u4ee5\u8fde\u63a5\uff0c\u8d26\u53f7\u88ab\u5f3a\u5236\u6ce8\u9500";
        licenseTable.emmLicenseFailed = "EMM\u6388\u6743\u4e0d\u901a\u8fc7,\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u66f4\u65b0\u6388\u6743";
        licenseTable.fatalErrorExiting = "\u7a0b\u5e8f\u53d1\u751f\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002\u6b63\u5728\u9000\u51fa\u2026\u2026";
        licenseTable.chooseAppTitle = "\u9009\u62e9\u8981\u4f7f\u7528\u7684\u5e94\u7528\uff1a";
        // completeWithFormat, openWithFormat, editWithFormat and shareWithFormat each hold a
        // single %s between fixed text. Their Title neighbours and chooseAction are plain strings
        // without placeholders.
        licenseTable.completeWithFormat = "\u4f7f\u7528%s\u5b8c\u6210\u64cd\u4f5c";
        licenseTable.openWithTitle = "\u6253\u5f00\u65b9\u5f0f";
        licenseTable.openWithFormat = "\u4f7f\u7528%s\u6253\u5f00";
        licenseTable.editWithTitle = "\u7f16\u8f91\u65b9\u5f0f";
        licenseTable.editWithFormat = "\u4f7f\u7528%s\u7f16\u8f91";
        licenseTable.shareWithTitle = "\u5206\u4eab\u65b9\u5f0f";
        licenseTable.shareWithFormat = "\u4f7f\u7528%s\u5206\u4eab";
        licenseTable.noAppForAction = "\u6ca1\u6709\u5e94\u7528\u53ef\u6267\u884c\u6b64\u64cd\u4f5c\u3002";
        licenseTable.chooseAction = "\u9009\u62e9\u64cd\u4f5c";
        licenseTable.justOnce = "\u4ec5\u6b64\u4e00\u6b21";
        licenseTable.always = "\u59cb\u7ec8";
        licenseTable.useOtherApp = "\u4f7f\u7528\u5176\u4ed6\u5e94\u7528";
        // The literal ends with a space, and the stored value keeps it. Text appended by a caller
        // follows that space, and trimming it would join the two parts.
        licenseTable.shareToSecureAppDenied = "\u4e0d\u5141\u8bb8\u5206\u4eab\u5230\u5b89\u5168\u5e94\u7528 ";
        licenseTable.multipleAppsAvailable = "\u591a\u4e2a\u5e94\u7528\u53ef\u5b8c\u6210\u6b64\u64cd\u4f5c";
        licenseTable.portalNotLoggedIn = "aWork\u5c1a\u672a\u767b\u5f55";
        licenseTable.portalLoginRequired = "aWork\u5c1a\u672a\u767b\u5f55\uff0c\u8bf7\u524d\u5f80aWork\u8fdb\u884c\u767b\u5f55";
        licenseTable.goToPortalLogin = "\u53bbaWork\u767b\u5f55";
        licenseTable.portalLaunchFailed = "\u65e0\u6cd5\u542f\u52a8aWork\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u6b63\u786e\u5b89\u88c5\u4e86aWork\u5e94\u7528";
        // Uses %d, so the argument must be an integral type such as Integer or Long. A String
        // argument makes String.format throw IllegalFormatConversionException. gestureLockedFormat
        // on the next line has the same requirement.
        licenseTable.tooManyAttemptsFormat = "\u591a\u6b21\u8f93\u5165\u9519\u8bef\uff0c\u8bf7%d\u5206\u949f\u540e\u518d\u8bd5";
        licenseTable.gestureLockedFormat = "\u624b\u52bf\u5bc6\u7801\u8f93\u5165\u9519\u8bef\u6b21\u6570\u8fc7\u591a\uff0c\u8d26\u6237\u5df2\u88ab\u9501\u5b9a\uff0c\u4f60\u53ef\u4ee5\u70b9\u51fb\u5fd8\u8bb0\u624b\u52bf\u5bc6\u7801\u91cd\u65b0\u8bbe\u5b9a\u6216%d\u5206\u949f\u540e\u518d\u8bd5";
        licenseTable.error = "\u9519\u8bef";
        licenseTable.personalSpaceDenied = "\u4e2a\u4eba\u57df\u65e0\u6cd5\u4f7f\u7528\u5b89\u5168\u5e94\u7528";
        licenseTable.enterSecureSpace = "\u8fdb\u5165\u5b89\u5168\u57df";
        licenseTable.enterGesturePassword = "\u8bf7\u8f93\u5165\u624b\u52bf\u5bc6\u7801";
        licenseTable.changePasswordTitle = "\u4fee\u6539\u5bc6\u7801";
        licenseTable.newPassword = "\u65b0\u7684\u5bc6\u7801";
        licenseTable.confirmNewPassword = "\u786e\u8ba4\u65b0\u7684\u5bc6\u7801";
        licenseTable.change = "\u4fee\u6539";
        licenseTable.changingPassword = "\u6b63\u5728\u4fee\u6539\u5bc6\u7801\u2026\u2026";
        licenseTable.passwordPolicyViolated = "\u5bf9\u4e0d\u8d77,\u6309\u7167\u5f53\u524d\u7684\u5bc6\u7801\u7b56\u7565,\u60a8\u7684\u5bc6\u7801\u4e0d\u7b26\u5408\u4ee5\u4e0b\u5bc6\u7801\u7b56\u7565\uff1a";
        licenseTable.changePasswordFailed = "\u8bf7\u6c42\u4fee\u6539\u5bc6\u7801\u5931\u8d25";
        licenseTable.passwordsDoNotMatch = "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4";
        // Holds no placeholder, so any length number has to be appended by the caller rather than
        // formatted in.
        licenseTable.passwordMinLengthPrefix = "\u5bc6\u7801\u957f\u5ea6\u4e0d\u5f97\u5c0f\u4e8e";
        licenseTable.passwordPolicyChangeHint = "\u5bf9\u4e0d\u8d77,\u6309\u7167\u5f53\u524d\u7684\u5bc6\u7801\u7b56\u7565,\u60a8\u9700\u8981\u6309\u7167\u4ee5\u4e0b\u7b56\u7565\u4fee\u6539\u5bc6\u7801";
        // Entries are told apart only by position: there are 15 texts at indices 0 to 14.
        // Inserting, removing or reordering one shifts every later index. The array is created
        // anew on each call, replacing any earlier one.
        licenseTable.changePasswordResults = new String[]{"\u4fee\u6539\u6210\u529f", "\u7528\u6237\u5728\u7ebf\u8d85\u65f6",
                "\u60a8\u7684\u5e10\u53f7\u6ca1\u6709\u901a\u8fc7\u77ed\u4fe1\u8ba4\u8bc1,\u4e0d\u80fd\u4fee\u6539\u624b\u673a\u53f7\u7801",
                "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25",
                "\u5bc6\u7801\u8f93\u5165\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165",
                "\u66f4\u65b0\u7528\u6237\u4fe1\u606f\u5931\u8d25,\u53ef\u80fd\u670d\u52a1\u5668\u5fd9",
                "\u60a8\u7684\u5e10\u53f7\u6ca1\u6709\u901a\u8fc7\u5bc6\u7801\u8ba4\u8bc1,\u4e0d\u80fd\u4fee\u6539\u5bc6\u7801",
                "\u5bc6\u7801\u957f\u5ea6\u8fc7\u77ed", "\u5bc6\u7801\u4e0d\u80fd\u5305\u542b\u7528\u6237\u540d",
                "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u6570\u5b57", "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u5b57\u6bcd",
                "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u7279\u6b8a\u5b57\u7b26",
                "\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e0e\u65e7\u5bc6\u7801\u5b8c\u5168\u76f8\u540c",
                "\u5bf9\u4e0d\u8d77,\u60a8\u4e0d\u5177\u6709\u66f4\u6539\u5bc6\u7801\u7684\u6743\u9650,\u8bf7\u4e0e\u7ba1\u7406\u5458\u8054\u7cfb",
                "\u5bf9\u4e0d\u8d77,\u60a8\u4e0d\u5177\u6709\u66f4\u6539\u7528\u6237\u63cf\u8ff0\u7684\u6743\u9650,\u8bf7\u4e0e\u7ba1\u7406\u5458\u8054\u7cfb"};
        // Ten entries at indices 0 to 9, again addressed only by position. The empty strings at
        // indices 2 and 5 hold those slots, so the following entries keep their indices. Deleting
        // either would move every later note down by one.
        licenseTable.passwordPolicyNotes = new String[]{"\u5bc6\u7801\u957f\u5ea6\u592a\u77ed", "\u5bc6\u7801\u5df2\u8fc7\u671f", "",
                "\u5bc6\u7801\u4e0d\u80fd\u5305\u542b\u7528\u6237\u540d",
                "\u7528\u6237\u5fc5\u987b\u4fee\u6539\u521d\u59cb\u5bc6\u7801", "",
                "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u6570\u5b57", "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u5b57\u6bcd",
                "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u7279\u6b8a\u5b57\u7b26",
                "\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e0e\u65e7\u5bc6\u7801\u5b8c\u5168\u76f8\u540c"};
        licenseTable.securityComponentMissing = "\u5b89\u5168\u7ec4\u4ef6\u5c1a\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd";
        licenseTable.secureCameraMissing = "\u5b89\u5168\u76f8\u673a\u76f8\u518c\u5c1a\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd";
        licenseTable.secureDownloadMissing = "\u5b89\u5168\u4e0b\u8f7d\u670d\u52a1\u5c1a\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd";
        licenseTable.loadingConfig = "\u6b63\u5728\u52a0\u8f7d\u914d\u7f6e\u2026\u2026";
        licenseTable.initFailed = "\u521d\u59cb\u5316\u5931\u8d25";
        licenseTable.storagePermissionPrompt = "\u8bf7\u786e\u8ba4\u662f\u5426\u6388\u4e88\u672c\u5e94\u7528\u8bbf\u95ee\u5916\u7f6e\u5b58\u50a8\u7684\u6743\u9650";
        licenseTable.confirmPermission = "\u786e\u8ba4\u6743\u9650";
        licenseTable.recordModeUnsupported = "\u5f53\u524d\u5e94\u7528\u6b64\u65f6\u4e0d\u652f\u6301\u4ee5\u5f55\u5236\u6a21\u5f0f\u542f\u52a8";
        licenseTable.tip = "\u63d0\u793a";
        licenseTable.installRequiredFormat = "\u4f7f\u7528\u6b64\u5e94\u7528\u9700\u8981\u5148\u5b89\u88c5%s";
        // Embedded newlines split this text into an opening line followed by two numbered lines.
        licenseTable.installRequiredReasons = "\u53ef\u80fd\u539f\u56e0\u53ca\u5904\u7406\u65b9\u6cd5\uff1a\n1.\u8be5\u5e94\u7528\u672a\u5728\u5e94\u7528\u5546\u5e97\u53d1\u5e03\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff1b\n2.\u8be5\u5e94\u7528\u7b7e\u540d\u4e0e\u5e94\u7528\u5546\u5e97\u5904\u7684\u4e0d\u4e00\u81f4\uff0c\u8bf7\u5378\u8f7d\u540e\u5728\u5e94\u7528\u5546\u5e97\u91cd\u65b0\u5b89\u88c5\u3002";
        licenseTable.h5AppRemoved = "\u6b64H5\u5e94\u7528\u5df2\u7ecf\u4e0b\u67b6\uff0c\u7981\u6b62\u4f7f\u7528";
        licenseTable.pasteBlocked = "\u590d\u5236\u5185\u5bb9\u6765\u6e90\u4e8e\u9ad8\u5b89\u5168\u7ea7\u522b\u5e94\u7528\uff0c\u65e0\u6cd5\u7c98\u8d34";
        licenseTable.noAppToOpenFile = "\u672a\u68c0\u6d4b\u5230\u53ef\u4ee5\u6253\u5f00\u8be5\u6587\u4ef6\u7684\u5e94\u7528";
        licenseTable.fileCopiedToSecureSpace = "\u7531\u4e8e\u6587\u4ef6\u5b89\u5168\u9650\u5236\uff0c\u6587\u4ef6\u5df2\u62f7\u8d1d\u5230\u5b89\u5168\u57df\u5185\u6253\u5f00";
        licenseTable.externalSdkReadOnly = "\u65e0\u6cd5\u5bf9\u5916\u7f6eSDK\u7684\u5185\u5bb9\u8fdb\u884c\u66f4\u6539";
        licenseTable.updateAppTitle = "\u66f4\u65b0\u5e94\u7528";
        // The escaped double quotes surround %s, so the inserted argument appears in quotation
        // marks. downloadingVersionFormat, updateRequiredFormat, installFailedFormat and
        // packageMismatchFormat follow the same pattern.
        licenseTable.newVersionPromptFormat = "\"%s\"\u6709\u65b0\u7248\u672c\uff0c\u662f\u5426\u66f4\u65b0";
        licenseTable.downloadingVersionFormat = "\u6b63\u5728\u4e0b\u8f7d\u6700\u65b0\u7248\"%s\"";
        licenseTable.notNow = "\u6682\u4e0d\u66f4\u65b0";
        licenseTable.updateRequiredFormat = "\"%s\"\u5e94\u7528\u7248\u672c\u6709\u66f4\u65b0\uff0c\u8bf7\u53ca\u65f6\u66f4\u65b0\u5e94\u7528\u3002";
        licenseTable.goUpdate = "\u524d\u5f80\u66f4\u65b0";
        // Same literal as goUpdate, but assigned separately, so either can be retranslated without
        // touching the other. The same holds for other repeated texts, such as done and certDone
        // or gestureRecorded and gestureSaved. tokenAuthBack, by contrast, copies its value from
        // back.
        licenseTable.goInstall = "\u524d\u5f80\u66f4\u65b0";
        licenseTable.insufficientStorage = "\u8bbe\u5907\u50a8\u5b58\u7a7a\u95f4\u4e0d\u8db3";
        licenseTable.configUpdated = "\u914d\u7f6e\u66f4\u65b0\u5b8c\u6210";
        // Takes one %s argument, placed inside the parenthesised part of the message.
        licenseTable.updatingConfigFormat = "\u6b63\u5728\u4e3a\u60a8\u66f4\u65b0\u914d\u7f6e\uff08%s\uff09\uff0c\u8bf7\u52ff\u9000\u51fa...";
        licenseTable.restartNow = "\u7acb\u5373\u91cd\u542f";
        // Ends with a colon and a space and has no placeholder, so detail text is added by
        // concatenation after it.
        licenseTable.ticketFetchFailed = "\u83b7\u53d6\u7968\u636e\u5931\u8d25: ";
        licenseTable.deny = "\u62d2\u7edd";
        // Two %s placeholders are filled in argument order, the first argument into the first
        // quoted slot and the second into the second. Passing only one makes String.format throw
        // MissingFormatArgumentException. The single quotes are literal characters here, since
        // String.format gives them no special meaning.
        licenseTable.gatewayLoginRequestFormat = "'%s'\u7533\u8bf7\u83b7\u53d6'%s'\u7684\u7f51\u5173\u767b\u5f55\u4fe1\u606f\uff0c\u662f\u5426\u540c\u610f\uff1f";
        licenseTable.agree = "\u540c\u610f";
        licenseTable.installFailedFormat = "\u5b89\u88c5\"%s\"\u5931\u8d25";
        licenseTable.packageMismatchFormat = "\u60a8\u4e0b\u8f7d\u7684\"%s\"\u5b89\u88c5\u5305\u4e0e\u7ba1\u7406\u5458\u53d1\u5e03\u7684\u4e0d\u4e00\u81f4\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u5904\u7406";
    }
}
