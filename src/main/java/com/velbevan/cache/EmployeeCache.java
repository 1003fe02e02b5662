package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.velbevan.db.service.dao.EmployeeDao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Employees by user and organization, kept in memory once read from the database.
 */
public class EmployeeCache {

    private static final EmployeeCache sInstance = new EmployeeCache();

    private final Map<String, Employee> mEmployees = new ConcurrentHashMap<>();

    public static EmployeeCache getInstance() {
        return sInstance;
    }

    /** The user's employee in the organization, or null when none is stored. */
    public Employee getEmployee(String userId, String orgCode) {
        String key = userId + "@" + orgCode;
        Employee employee = mEmployees.get(key);
        if (null == employee) {
            employee = EmployeeDao.getInstance().queryEmployee(userId, orgCode);
            if (null != employee) {
                mEmployees.put(key, employee);
            }
        }
        return employee;
    }

    public void clear() {
        mEmployees.clear();
    }
}
