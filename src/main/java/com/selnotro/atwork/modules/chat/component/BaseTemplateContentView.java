/*
 * Renders a template string into a TextView. Each "{{key.DATA}}" placeholder is replaced with the
 * matching item's value, and each inserted value is styled with that item's colour, size and
 * weight. bindData recurses and replaces one placeholder per pass through findMatchItem, which
 * records each matched item in pendingItems. The dataIndex counter limits how many passes run
 * before a placeholder with no matching item is stripped. applySpans then turns pendingItems into
 * spans, and setContent empties the list so the next bind starts clean.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplateContentView extends LinearLayout {

    public Context mContext;

    private List<TemplateMessage.TemplateItem> pendingItems = new ArrayList<TemplateMessage.TemplateItem>();
    public BaseTemplateContentView(Context context) {
        super(context);
        mContext = context;
        // initViews runs inside the constructor, before subclass field initializers have run, so
        // subclasses should not rely on their own initialized fields there.
        initViews(context);
    }
    public abstract void initViews(Context context);

    /**
     * Empty or "left" aligns left and centres vertically, while "right" and "center" are matched
     * ignoring case; any other value leaves the gravity unchanged.
     */
    public void setViewAlign(TextView textView, String alignText) {
        if ("left".equalsIgnoreCase(alignText) || TextUtils.isEmpty(alignText)) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        if("right".equalsIgnoreCase(alignText)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if ("center".equalsIgnoreCase(alignText)) {
            textView.setGravity(Gravity.CENTER);
        }
    }


    /**
     * Counts recursive passes for the bind in progress and is reset to 0 when it finishes; it is
     * instance state shared by every bindData call on this view.
     */
    int dataIndex = 0;
    public void bindData(TextView textView,String template, List<TemplateMessage.TemplateItem> templateItems) {


        // With no items, the placeholders are left in place and the TextView is not updated at
        // all.
        if (CollectionUtils.isEmpty(templateItems)) {
            return;
        }

        template = findMatchItem(template, templateItems);
        //处理多个值的情况
        if(template.contains(".DATA}}") && dataIndex <= templateItems.size()){
            dataIndex++;
            bindData(textView, template, templateItems);
            return;
        }else if( dataIndex > templateItems.size() && template.contains(".DATA}}")){
            // Cuts the text from the first "{{" through the first ".DATA}}", which is the
            // placeholder no item matched, then restarts the pass count for any placeholders that
            // remain.
            template = template.replace(template.substring(template.indexOf("{{"), template.indexOf(".DATA}}") + ".DATA}}".length()), "");
            dataIndex = 0;
            if(template.contains(".DATA}}")){
                bindData(textView, template, templateItems);
                return;
            }
        }

        applySpans(textView, template);
        dataIndex = 0;
    }

    // 替换第一个匹配的占位符, 返回替换后的文本
    private String findMatchItem(String template, List<TemplateMessage.TemplateItem> templateItems) {
        for (TemplateMessage.TemplateItem templateItem : templateItems) {
            // Builds the exact placeholder text; for example, key "amount" becomes
            // "{{amount.DATA}}".
            String dataTemplate = String.format("{{%s.DATA}}", templateItem.mKey);

            if (!template.contains(dataTemplate)) {
                continue;
            }

            pendingItems.add(templateItem);
            // String.replace substitutes every occurrence of this placeholder, and a null value
            // inserts nothing.
            template = template.replace(dataTemplate, templateItem.mValue == null ? "" : templateItem.mValue);
            return template;
        }
        return template;
    }

    private void applySpans(TextView textView, String template) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(template);
        if (CollectionUtils.isEmpty(pendingItems)) {
            setContent(textView, ssb);
            return;
        }

        for (TemplateMessage.TemplateItem pendingItem : pendingItems) {

            int pendingColor;
            try{
                pendingColor = Color.parseColor(pendingItem.mColor);
            }catch (Exception e){
                pendingColor = mContext.getResources().getColor(R.color.light_black);
            }
            ColorStateList pendingColorList = ColorStateList.valueOf(pendingColor);

            // Falls back to 14 sp when mFontSize is missing or not an integer.
            int size = 14;
            try {
                size = Integer.valueOf(pendingItem.mFontSize);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any style other than empty or "normal" renders bold.
            int textStyle = ("normal".equalsIgnoreCase(pendingItem.mFontStyle) || TextUtils.isEmpty(pendingItem.mFontStyle)) ?  Typeface.NORMAL : Typeface.BOLD;
            TextAppearanceSpan pendingSpan = new TextAppearanceSpan(null, textStyle, DensityUtil.spToPx(mContext, size), pendingColorList, null);

            if(!TextUtils.isEmpty(pendingItem.mValue)) {
                // indexOf finds the first occurrence of the value in the final text, so identical
                // text appearing earlier in the template receives the span instead.
                int pendingStartIndex = template.indexOf(pendingItem.mValue);

                ssb.setSpan(pendingSpan, pendingStartIndex, pendingStartIndex + pendingItem.mValue.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        setContent(textView, ssb);
    }

    private void setContent(TextView textView, SpannableStringBuilder ssb) {
        textView.setText(ssb);
        // Clearing here stops items from one bind from styling the next bind's text.
        pendingItems.clear();
    }

}
