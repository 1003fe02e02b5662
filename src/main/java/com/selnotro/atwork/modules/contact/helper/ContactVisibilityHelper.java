/*
 * Decides whether contacts under submitterId may be shown to the logged-in user. A forced result
 * on the builder wins. Otherwise it returns null when the user's employee record is missing, false
 * for senior employees, and false for restricted organisations unless the builder allows them.
 * Every other case returns true.
 */
package com.selnotro.atwork.modules.contact.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;

public class ContactVisibilityHelper {

    /**
     * builder 中已有结果时直接返回;
     * 查不到当前登录用户的雇员信息时返回 null
     */
    @Nullable
    public static Boolean isContactVisible(Context context, @NonNull SearchOptionsBuilder builder, String submitterId) {
        if(builder.forcedResult != null) {
            return builder.forcedResult;
        }

        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        Employee employee = EmployeeManager.getInstance().queryEmpInSync(context, userId, submitterId);

        if(null == employee) {
            return null;

        } else if(employee.senior) {
            return false;
        }

        if(OrgRegistryManager.getInstance().isRestricted(context, submitterId)) {
            if(builder.allowRestricted) {
                return true;
            }

            return false;

        }

        return true;
    }
}
