/*
 * Singleton that saves the schema data of a batch of employees as a fire-and-forget task on the
 * shared BaseDao executor.
 */
package com.selnotro.atwork.store;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.SchemaDao;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

public class EmployeeWriter extends BaseDao {
    private static EmployeeWriter INSTANCE = new EmployeeWriter();

    private EmployeeWriter() {
    }

    public static EmployeeWriter getInstance() {
        return INSTANCE;
    }


    /**
     * 此方法异步进行，不阻塞后续流程
     */
    public void saveEmployees(List<Employee> employees) {
        // Lists that CollectionUtils treats as empty return before any task is queued.
        if (CollectionUtils.isEmpty(employees)) {
            return;
        }

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // No onPostExecute reads this Boolean, so the caller never learns whether the
                // schema save succeeded.
                return SchemaDao.getInstance().saveEmployeeSchemas(employees);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }
}
