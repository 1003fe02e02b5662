/*
 * Singleton that moves employee reads and writes onto the shared BaseDao executor. Queries deliver
 * their list to a callback on the main thread. Both save paths insert through EmployeeDao in the
 * background. Only when the insert reports success do they call EmployeeWriter from the main
 * thread, which queues a second task for the schemas. saveEmployeesWithSchemas first fills missing
 * schema lists from SchemaDao by org code. updateEmployeeName reads the current record
 * synchronously and writes it back only when the name differs.
 */
package com.selnotro.atwork.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.EmployeeDao;
import com.velbevan.db.service.dao.SchemaDao;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmployeeStore extends BaseDao {
    private static final String TAG = "c";

    private static EmployeeStore INSTANCE = new EmployeeStore();

    private EmployeeStore() {
    }

    public static EmployeeStore getInstance() {
        return INSTANCE;
    }


    @SuppressLint("StaticFieldLeak")
    public void queryEmployees(final String orgId, final List<String> employeeIds, final EmployeeListCallback callback) {
        AsyncTask<Void, Void, List<Employee>> task = new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... params) {
                List<Employee> employees = new ArrayList<>();
                // employeeIds must not be null; an empty list returns a new empty ArrayList
                // without a database call.
                if (employeeIds.isEmpty()) {
                    return employees;
                }

                return EmployeeDao.getInstance().queryEmployees(orgId, employeeIds);
            }


            @Override
            protected void onPostExecute(List<Employee> employees) {
                deliverResult(employees);
            }

            private void deliverResult(List<Employee> employees) {
                // A null callback is allowed; the query still runs and the result is dropped.
                if (callback == null) {
                    return;
                }
                callback.onEmployeeListCallback(employees);
            }
        };

        task.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveEmployeesToDb(final List<Employee> employees) {

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return EmployeeDao.getInstance().insertEmployees(employees);
            }


            @Override
            protected void onPostExecute(Boolean isSuccess) {
                deliverResult(isSuccess);
            }


            private void deliverResult(Boolean isSuccess) {
                // Schemas are saved only after the employee insert succeeded; on failure nothing
                // more is written and no one is told.
                if (!isSuccess) {
                    return;
                }

                // EmployeeWriter queues its own task, so schema saving finishes later and is not
                // awaited here.
                EmployeeWriter.getInstance().saveEmployees(employees);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveEmployeesWithSchemas(final List<Employee> employees) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Gathers each distinct org code whose employees arrive without a schema list.
                // Example: three employees of org A and one of org B, all lacking schemas, give
                // the set {A, B}, so the lookup is done per organization rather than per employee.
                Set<String> hasNoDataSchemaOrgSet = new HashSet<>();
                for (Employee employee : employees) {
                    if (employee.dataSchemaList == null) {
                        hasNoDataSchemaOrgSet.add(employee.orgCode);
                    }
                }

                HashMap<String, List<DataSchema>> schemaMap = SchemaDao.getInstance().querySchemasByOrgs(hasNoDataSchemaOrgSet);

                for (Employee employee : employees) {
                    if (employee.dataSchemaList == null) {
                        // Only null lists are filled, so an empty list is kept as given. If the
                        // map has no entry for that org, get returns null and the field stays
                        // null.
                        employee.dataSchemaList = schemaMap.get(employee.orgCode);
                    }
                }

                return EmployeeDao.getInstance().insertEmployees(employees);
            }


            @Override
            protected void onPostExecute(Boolean isSuccess) {
                deliverResult(isSuccess);
            }


            private void deliverResult(Boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }

                EmployeeWriter.getInstance().saveEmployees(employees);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public void updateEmployeeName(Context context, final String orgCode, final String userId, final String name, String avatar) {
        // Empty name or org code returns before any task is created; userId is not checked here.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(orgCode)) {
            return;
        }

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A synchronous read, which is why it sits inside doInBackground rather than on
                // the caller's thread.
                Employee employee = EmployeeManager.getInstance().queryEmpInSync(context, orgCode, userId);
                if (isNameChanged(employee, name)) {
                    employee.name = name;
                    EmployeeDao.getInstance().updateEmployee(employee);
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    /**
     * A null employee means nothing to update. An empty stored name counts as changed; otherwise
     * plain equals decides. Example: stored "Ann", new "Ann" gives false; stored "", new "Ann"
     * gives true.
     */
    private boolean isNameChanged(@Nullable Employee employee, String name) {
        if (null == employee) {
            return false;
        }

        if (StringUtils.isEmpty(employee.name)) {
            return true;
        }

        return !employee.name.equals(name);
    }

    public interface EmployeeListCallback {
        void onEmployeeListCallback(List<Employee> employeeList);
    }
}
