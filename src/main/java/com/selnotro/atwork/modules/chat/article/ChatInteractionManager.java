/*
 * Turns chat text into a SpannableString in which phone numbers, email addresses, URLs, app-scheme
 * links and, optionally, @mentions are coloured, underlined and clickable, and handles taps on
 * them. linkifyText sets LinkMovementMethod on the TextView, and applyLinkSpans runs one regex per
 * kind over the text. Each match gets a LinkClickableSpan tagged with a type code that onClick
 * switches on. There are two shared instances: getMentionInstance turns on mention spans for its
 * own instance, and each instance has a one-shot ignoreNextClick flag read by all of its spans.
 * Standalone regex checks for URLs, phone numbers, emails, mobile numbers and emoji are also
 * provided.
 */
package com.selnotro.atwork.modules.chat.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatInteractionManager {
    private static String mentionPattern = "@[^\\s]{2,}";
    private static String emailPattern = "[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}";
    /**
     * Whole-string check for 3 to 20 digits with optional single dashes between them, for example
     * "12-34".
     */
    private static String phoneNumberPattern = "^\\d?(\\d-?){2,18}\\d$";
    /**
     * Digit runs bounded by non-digits or the ends of the text. The alternatives cover 0 plus 9–13
     * digits, dashed area-code forms such as "010-12345678", a 3-4-4 dashed form, and 7–10 bare
     * digits, so "12345" is not linked.
     */
    private static String telephonePattern =
            "((?<=\\D)|^)(0\\d{9,13}|\\d{2,5}-\\d{7,10}|\\d{3}-\\d{4}-\\d{4}|1+[3578]+\\d{9}|\\d{7,10})((?=\\D)|$)";
    private static String mobilePattern = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57]|17[678])[0-9]{8}$";
    private static String urlPattern = "(((file|gopher|news|nntp|telnet|(h|H)ttp|ftp|(h|H)ttps|ftps|sftp)://)|(www\\.))?"
            + "(([a-zA-Z0-9\\.,_-]+\\.[a-zA-Z]{2,6})(:[0-9]{1,5})?|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})(:[0-9]{1,5})?)"
            + "(/?[a-zA-Z0-9\\#&%_\\.,/-~-+()!]*)?\\s*";
    /**
     * Same host, port and path shape as urlPattern, but the scheme is required and limited to the
     * listed names; applyLinkSpans matches it case-insensitively.
     */
    private static String appLinkPattern = "(((workplus|Workplus|rfchina|Rfchina)://))" + "(([a-zA-Z0-9\\.,_-]+)(:[0-9]{1,5})?)"
            + "(/?[a-zA-Z0-9\\#&%_\\.,/-~-+()!]*)?\\s*";
    /**
     * Surrogate-pair ranges covering code points U+1F000–U+1F7FF, plus the range U+2600–U+27FF.
     */
    private static String emojiPattern = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";

    /**
     * The two instances keep separate ignoreNextClick and mentionEnabled values.
     */
    private static ChatInteractionManager defaultInstance = new ChatInteractionManager();

    private static ChatInteractionManager mentionInstance = new ChatInteractionManager();

    /**
     * One-shot: while true, the next click on any span from this instance is swallowed and the
     * flag is reset.
     */
    private boolean ignoreNextClick = false;

    private boolean mentionEnabled = false;

    private ChatInteractionManager() {
    }

    public static ChatInteractionManager getMentionInstance() {
        // Only this instance ever produces mention spans; the flag is set on each call and is not
        // cleared anywhere.
        mentionInstance.mentionEnabled = true;
        return mentionInstance;
    }

    public static ChatInteractionManager getDefaultInstance() {

        return defaultInstance;
    }

    public void setIgnoreNextClick(boolean ignoreNextClick) {
        this.ignoreNextClick = ignoreNextClick;
    }

    /**
     * 构造一个可点击的地址链接的SpannableString
     */
    public SpannableString linkifyText(Context context, TextView textview, String str) {
        // Any null argument yields null rather than an empty span.
        if (context == null || textview == null || str == null) {
            return null;
        }
        SpannableString sp = new SpannableString(str);
        // ClickableSpans receive taps only when the TextView uses LinkMovementMethod; the caller
        // still has to set the returned text on the view.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        applyLinkSpans(context, sp);
        return sp;
    }

    /**
     * Kinds are applied in the order mention, phone, email, URL, app link, and each matcher scans
     * the whole text on its own, so one stretch of text can carry spans of several kinds. Any
     * exception is logged, and spans already added stay in place.
     */
    private void applyLinkSpans(Context context, Spannable sp) {
        try {
            int linkColor = context.getResources().getColor(R.color.link);
            if (mentionEnabled) {
                Matcher mentionMatcher = Pattern.compile(mentionPattern, Pattern.CASE_INSENSITIVE).matcher(sp.toString());
                while (mentionMatcher.find()) {
                    String mentionStr = mentionMatcher.group();
                    sp.setSpan(new LinkClickableSpan(context, mentionStr, 4), mentionMatcher.start(), mentionMatcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(linkColor), mentionMatcher.start(), mentionMatcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            Matcher phoneMatcher = Pattern.compile(telephonePattern, Pattern.CASE_INSENSITIVE).matcher(sp.toString());
            Matcher matcherUrl = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE).matcher(sp.toString());
            Matcher appLinkMatcher = Pattern.compile(appLinkPattern, Pattern.CASE_INSENSITIVE).matcher(sp.toString());
            Matcher emailMatcher = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE).matcher(sp.toString());
            while (phoneMatcher.find()) {
                String phoneStr = phoneMatcher.group();
                sp.setSpan(new LinkClickableSpan(context, phoneStr, 2), phoneMatcher.start(), phoneMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(linkColor), phoneMatcher.start(), phoneMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new UnderlineSpan(), phoneMatcher.start(), phoneMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            while (emailMatcher.find()) {
                String emailStr = emailMatcher.group();
                sp.setSpan(new LinkClickableSpan(context, emailStr, 1), emailMatcher.start(), emailMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(linkColor), emailMatcher.start(), emailMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new UnderlineSpan(), emailMatcher.start(), emailMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            while (matcherUrl.find()) {
                String httpString = matcherUrl.group();
                sp.setSpan(new LinkClickableSpan(context, httpString, 0), matcherUrl.start(), matcherUrl.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(linkColor), matcherUrl.start(), matcherUrl.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new UnderlineSpan(), matcherUrl.start(), matcherUrl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            while (appLinkMatcher.find()) {
                String appLinkStr = appLinkMatcher.group();
                sp.setSpan(new LinkClickableSpan(context, appLinkStr, 5), appLinkMatcher.start(), appLinkMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(linkColor), appLinkMatcher.start(), appLinkMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new UnderlineSpan(), appLinkMatcher.start(), appLinkMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception ex) {
            Logger.e("AutoLinkHelper", ex.getMessage(), ex);
        }
    }

    class LinkClickableSpan extends ClickableSpan {

        /**
         * Type codes read by onClick: 0 web, 1 email, 2 phone, 4 mention, 5 app link.
         */
        private int linkType = 0;
        private String text;
        private Context context;

        public LinkClickableSpan(Context context, final String text, int type) {
            this.text = text;
            this.context = context;
            this.linkType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets a fixed RGB paint colour, while the ForegroundColorSpan applied alongside uses
            // R.color.link. Only type 0 underlines here, although applyLinkSpans also adds an
            // UnderlineSpan to phone, email, URL and app-link matches.
            ds.setColor(Color.rgb(51, 102, 205));// 设置链接颜色
            if (linkType == 0) {
                ds.setUnderlineText(true); // 设置是否有下划线
            } else {
                ds.setUnderlineText(false); // 设置是否有下划线
            }
        }

        // 覆盖此方法，可以点击后进行自己想要的操作
        @Override
        public void onClick(View arg0) {
            // Reads the owning manager's flag, which works because this is an inner class.
            if (ignoreNextClick) {
                ignoreNextClick = false;
                return;
            }
            Intent intent;
            switch (linkType) {
                case 2://电话号码
                    // The matched text, dashes included, goes straight into the tel: URI;
                    // ACTION_DIAL opens the dialer without placing the call.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                    launchIntent(intent, "拨打电话");
                    break;
                case 1:// 邮箱地址
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + text));
                    launchIntent(intent, "发送邮件");
                    break;
                case 4://@提及，不处理
                    break;
                case 5://自己的应用链接
                    LinkOpenHelper.openAppLink(context, text);
                    break;
                case 0: // 网页
                    // Opens the matched text, including any trailing whitespace the URL regex
                    // took, in the in-app WebViewActivity.
                    WebViewControlAction action = WebViewControlAction.newAction().setUrl(text);
                    context.startActivity(WebViewActivity.getIntent(context,action));
                    break;
                default:
                    break;
            }
        }

        private void launchIntent(Intent intent, String title) {
            Intent choose = Intent.createChooser(intent, title);
            // Checks that some activity handles the plain intent before showing the chooser; if
            // none does, a toast names the action instead.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(choose);
            } else {
                ToastUtil.showToast("手机中找不到合适的应用进行此操作:" + title);
            }
        }
    }

    /**
     * 判断是否为地址合法
     *
     * @param url
     * @return
     */
    public boolean isUrl(String url) {
        String urlReg = urlPattern;
        url = url.toLowerCase();
        return Pattern.matches(urlReg, url);
    }

    public boolean isPhoneNumber(String str) {
        // Whole-string match, unlike the bounded telephone regex used for linking.
        return Pattern.matches(phoneNumberPattern, str);
    }

    public boolean isEmail(String str) {
        // The call is case-sensitive, but the pattern itself lists both letter cases.
        return Pattern.matches(emailPattern, str);
    }


    public static boolean containsEmoji(String source) {
        // Compiled on every call; returns true as soon as any one character in the emoji ranges
        // appears anywhere in the string.
        Pattern emoji = Pattern.compile(emojiPattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            return true;
        }
        return false;
    }

    /** A mainland mobile number, optionally with a 0 / 86 / 17951 prefix. */
    public boolean isValidMobile(String str) {
        // Needs the whole string to match: "8613912345678" passes, while "12345678901" does not
        // because "12" is not an allowed prefix.
        return Pattern.matches(mobilePattern, str);
    }
}
