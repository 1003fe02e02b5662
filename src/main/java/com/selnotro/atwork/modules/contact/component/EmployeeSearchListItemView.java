/*
 * Row for employee search results. setEmployee stores the employee and the search key, then calls
 * refresh. refresh loads the avatar and name through ContactAvatarHelper. When the app setting
 * shows job titles and the employee has positions, it fills the job and organization lines from
 * the first position. It then colors the first match of the key in the name, job and organization.
 * The selection icon is hidden when the row is inflated.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.helper.ContactAvatarHelper;
import com.selnotro.atwork.utils.ViewUtils;

/**
 * 用户搜索结果的数据view
 */

public class EmployeeSearchListItemView extends RelativeLayout {

    private Employee employee;
    private View rootView;
    private ImageView avatarView;
    private TextView mTitleView;
    private TextView jobView;
    private TextView infoView;
    private ImageView selectView;

    private String mKey;

    private boolean selected = false;

    public void setSelectedMode(boolean selected) {
        this.selected = selected;
    }

    public EmployeeSearchListItemView(Context context) {
        super(context);
        initView();
        // The click effect is applied after initView because rootView is only assigned there.
        ViewUtils.setClickEffect(rootView);
    }

    public EmployeeSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewUtils.setClickEffect(rootView);
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_contact_list_item, this);

        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectView = (ImageView) view.findViewById(R.id.chat_list_select);
        jobView = (TextView) view.findViewById(R.id.contact_list_item_job);

        selectView.setVisibility(GONE);
    }

    public void refresh() {

        ContactAvatarHelper.loadItemAvatar(avatarView, mTitleView, employee, false, true);

        // Both the setting and a non-empty positions list are required. If either fails, the job
        // and organization lines are hidden and the row shows only avatar and name, with no
        // keyword highlight.
        if (AppConfig.settings.isShowJobTitle() && !CollectionUtils.isEmpty(employee.positions)) {
            Position position = employee.positions.get(0);
            String jobTitle = position.jobTitle;
            String orgName = position.orgName;

            //多个职位时追加提示
            if(1 < employee.positions.size()){
                jobTitle = jobTitle + getContext().getString(R.string.many_job_title);
            }

            jobView.setText(jobTitle);
            infoView.setText(orgName);

            // Highlighting runs after the job and organization texts are set because
            // highlightKeyword reads each view's current text. mTitleView was handed to
            // loadItemAvatar above.
            highlightKeyword(mTitleView);
            highlightKeyword(jobView);
            highlightKeyword(infoView);
            jobView.setVisibility(VISIBLE);
            infoView.setVisibility(VISIBLE);
        } else {
            jobView.setVisibility(GONE);
            infoView.setVisibility(GONE);
        }
    }

    /**
     * Replaces the view's text with a SpannableString that colors only the first occurrence of
     * mKey in the common_message_num_bg color. For example, the text "Sales Dept" with the key
     * "Dept" gives start 6 and end 10. Empty text or no match leaves the view unchanged.
     */
    private void highlightKeyword(TextView textView) {
        int highlightColor = getContext().getResources().getColor(R.color.common_message_num_bg);
        String textString = textView.getText().toString();
        if (!StringUtils.isEmpty(textString)) {
            int start = textString.indexOf(mKey);
            if (start != -1) {
                int end = start + mKey.length();
                SpannableString spannableString = new SpannableString(textString);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text later inserted at
                // either edge.
                spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            }
        }
    }

    /**
     * This is the binding entry point. refresh reads both employee and mKey, so those fields must
     * be set here before refresh runs.
     */
    public void setEmployee(Employee employee, String key) {
        this.employee = employee;
        this.mKey = key;
        refresh();
    }

}
